/*
 * Exercises DetailActivity and OrdersActivity against StubServer, using goods seeded in
 * StubServer.state. The checks cover the detail request each goods sends and the texts and banner
 * pages it shows. They also cover the seller row's action, and the share request and WebActivity
 * URL the buy button produces. The static detail helper opens a goods by its tb_id and is shared
 * with LinksTest. ShopRun.login sets up the signed-in session; without it, buy goes to
 * Reg2Activity. AppRun.close runs after each test.
 */
package little.elephant.DakaShop;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.DakaShop.DakaUi.activity.OrdersActivity;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail per platform with its seller row, and buying through the platform's share link, from the detail or an order. */
@RunWith(RobolectricTestRunner.class)
public class DetailBuyTest {

    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void close() {
        AppRun.close();
    }

    /** Opens the detail of a seeded goods as a list row does. */
    static DetailActivity detail(String tbId) throws Exception {
        org.json.JSONArray goods = StubServer.state.getJSONObject("shop").getJSONArray("goods");
        // The loop has no upper bound, so the tb_id must be seeded: an unknown id runs past the
        // end and getJSONObject throws a JSONException.
        for (int i = 0; ; i++) {
            if (goods.getJSONObject(i).getString("tb_id").equals(tbId)) {
                // Only the goods JSON goes in, under "data"; the activity then sends its own
                // detail request, which the tests read back through StubServer.lastRequest.
                return AppRun.open(DetailActivity.class, new Intent().putExtra("data", goods.getJSONObject(i).toString()));
            }
        }
    }

    @Test
    public void detailShowsTheGoodsAndOpensTheSellersShop() throws Exception {
        ShopRun.login();
        DetailActivity detail = detail("600001");
        // The 600001 goods asks index/goodsinfo, whereas 100001 below asks jd/detail, so the
        // endpoint follows the goods.
        assertEquals("600001", StubServer.lastRequest("index/goodsinfo").get("tb_id"));
        assertNotNull(AppRun.find(detail.getWindow().getDecorView(), "夏季纯棉宽松短袖T恤女"));
        assertTrue(AppRun.texts(detail).containsAll(java.util.Arrays.asList("淘宝售价 ¥89", "¥59", "30元", "纯棉面料，透气舒适", "小象女装旗舰店")));
        assertEquals(2, ((ViewPager) detail.findViewById(R.id.banners)).getAdapter().getCount());

        ShopRun.tap(detail, "小象女装旗舰店");
        // Tapping the seller row first asks the stub for the shop link with the goods' shop_id,
        // then opens the returned URL.
        assertEquals("9001", StubServer.lastRequest("index/shoplink").get("shop_id"));
        Intent shop = shadowOf(detail).getNextStartedActivity();
        // getShortClassName can hold a package-relative or a full name; stripping everything up to
        // the last dot leaves the simple class name either way.
        assertEquals("Web2Activity", shop.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("https://shop.example/shop/9001.html", shop.getStringExtra("url"));
    }

    @Test
    public void jdDetailUsesItsEndpointAndOpensTheSellersList() throws Exception {
        DetailActivity detail = detail("100001");
        assertEquals("100001", StubServer.lastRequest("jd/detail").get("tb_id"));
        assertTrue(AppRun.texts(detail).containsAll(java.util.Arrays.asList("京东售价 ¥129", "评论数 7600")));
        ShopRun.tap(detail, "京东自营数码");
        Intent seller = shadowOf(detail).getNextStartedActivity();
        // For this goods the seller row starts a list screen with shop_id and isPdd 2 instead of a
        // web page.
        assertEquals("7001", seller.getStringExtra("shop_id"));
        assertEquals(2, seller.getIntExtra("isPdd", 0));
    }

    @Test
    public void pddDetailShowsGalleryImagesThatGiveNoWidth() throws Exception {
        DetailActivity detail = detail("200001");
        // The private JSONArray field "list" backs the image list, so entries appended to it are
        // what the adapter binds.
        Field field = DetailActivity.class.getDeclaredField("list");
        field.setAccessible(true);
        // The gallery entries as the PDD goods page gives them, appended to the detail's list.
        ((JSONArray) field.get(detail)).put(new JSONObject().put("url", "https://shop.example/img/g1.png").put("height", 750))
                .put(new JSONObject().put("pic", "https://shop.example/img/g2.png").put("size", new JSONObject().put("height", 750)));
        // Neither appended entry has a width: one gives url with a top-level height, the other pic
        // with the height nested under size.
        RecyclerView images = detail.findViewById(R.id.recyclerView);
        images.getAdapter().notifyDataSetChanged();
        // Scrolling to the end makes the adapter bind the appended entries; a bound holder at
        // position 2 shows the list laid out past them.
        ShopRun.scrollToEnd(images);
        assertNotNull(images.findViewHolderForAdapterPosition(2));
    }

    @Test
    public void buyAsksForLoginThenOpensTheTaobaoLink() throws Exception {
        // The token is cleared first, so the first buy tap must go to Reg2Activity instead of
        // sending a share request.
        NetUtils.accesstoken2null();
        DetailActivity detail = detail("600001");
        AppRun.click(detail.findViewById(R.id.buyBtn));
        assertEquals("Reg2Activity", ShopRun.started(detail));

        ShopRun.login();
        AppRun.click(detail.findViewById(R.id.buyBtn));
        // The share request carries the token that ShopRun.login stored, and the stub's URL comes
        // back as the url extra.
        assertEquals("tk-10001", StubServer.lastRequest("index/share").get("accesstoken"));
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals("WebActivity", web.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("https://shop.example/buy/index/600001?u=XX10001", web.getStringExtra("url"));
    }

    @Test
    public void buyOpensJdThroughKeplerAndOthersByTheirLink() throws Exception {
        ShopRun.login();
        DetailActivity jd = detail("100001");
        AppRun.click(jd.findViewById(R.id.buyBtn));
        assertEquals("https://shop.example/buy/jd/100001?u=XX10001", shadowOf(jd).getNextStartedActivity().getStringExtra("url"));

        DetailActivity vip = detail("300001");
        AppRun.click(vip.findViewById(R.id.buyBtn));
        // This goods uses the wph/share endpoint, while 600001 uses index/share.
        assertEquals("300001", StubServer.lastRequest("wph/share").get("tb_id"));
        assertEquals("https://shop.example/buy/wph/300001?u=XX10001", shadowOf(vip).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void buyFromAnOrderRowOpensItsLink() throws Exception {
        ShopRun.login();
        OrdersActivity orders = AppRun.open(OrdersActivity.class, new Intent());
        ShopRun.tap(orders, "夏季纯棉宽松短袖T恤女");
        // Tapping an order's title sends the same share request as the detail's buy button and
        // opens the same URL.
        assertEquals("600001", StubServer.lastRequest("index/share").get("tb_id"));
        assertEquals("https://shop.example/buy/index/600001?u=XX10001", shadowOf(orders).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void leavingTheDetailStopsItsTimers() throws Exception {
        // Built with only a tb_id extra; setup takes the activity through create, start and
        // resume.
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("tb_id", "600001")).setup();
        AppRun.settle();
        // The activity is torn down, and the looper is drained of anything posted during teardown.
        detail.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
        // Real time passes so that any timer still running on another thread would post to the
        // main looper; the looper must still be idle afterwards.
        Thread.sleep(1500);
        assertTrue(shadowOf(getMainLooper()).isIdle());
    }
}

/*
 * Covers what WebActivity does on returning to the front and what JumpUtils.jump does with each
 * link. The clipboard tests put text on the system clipboard and cycle a WebActivity through
 * backAndFront. They then tap one of the offered search texts and read the started intent's
 * extras. The announcement test seeds window_* fields into the stub config, runs LoadingActivity
 * to fetch them, and checks the announcement appears on the first front only. The link test walks
 * a table of links and the screens and extras they should produce, then an error link and a
 * signed-out link.
 */
package little.elephant.DakaShop;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.VideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.DakaShop.DakaUi.activity.LoadingActivity;
import little.elephant.DakaShop.DakaUi.activity.WebActivity;
import little.elephant.DakaShop.DakaUi.utils.JumpUtils;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The clipboard search and announcement on return to the front, and the app's links with the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app reads this same system clipboard, so setting a clip here is what the activity sees
     * on its next resume.
     */
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    @After
    public void close() {
        AppRun.close();
    }

    /** Sends the app to the back and brings it to the front again, as the home key and the launcher would (restart also starts). */
    private static void backAndFront(ActivityController<?> screen) {
        screen.pause().stop();
        // Settling after each half lets work posted from onStop and from onRestart/onResume run
        // before the test reads the screen.
        AppRun.settle();
        screen.restart().resume();
        AppRun.settle();
    }

    @Test
    public void copiedTextOffersBothSearchesWhenTheAppComesBack() {
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, new Intent()).setup();
        // A text holding a link: the other-search tap must pass the whole text unchanged as
        // "word", with isPdd 2.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "京东移动电源 https://item.jd.com/100001.html"));
        backAndFront(web);
        assertTrue(AppRun.texts(web.get()).contains("检测到复制内容"));
        ShopRun.tap(web.get(), "其他搜索");
        Intent search = shadowOf(web.get()).getNextStartedActivity();
        assertEquals(2, search.getIntExtra("isPdd", 0));
        assertEquals("京东移动电源 https://item.jd.com/100001.html", search.getStringExtra("word"));
        // After the offer is used, the clipboard is overwritten with empty text, so the same copy
        // is not offered on the next return.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "蓝牙耳机"));
        backAndFront(web);
        ShopRun.tap(web.get(), "淘宝搜索");
        // Plain text with the first search option passes the text as "keyword" instead of "word".
        assertEquals("蓝牙耳机", shadowOf(web.get()).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void otherSearchPicksThePlatformTheLinkNames() {
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, new Intent()).setup();
        // Read together with the expected values: the first link gives isPdd 3, the second 4, and
        // text with no link 1.
        String[] texts = {"https://m.vip.com/product-1.html", "https://m.suning.com/product/2.html", "拼团辣条"};
        for (int i = 0; i < texts.length; i++) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", texts[i]));
            backAndFront(web);
            ShopRun.tap(web.get(), "其他搜索");
            assertEquals(new int[]{3, 4, 1}[i], shadowOf(web.get()).getNextStartedActivity().getIntExtra("isPdd", 0));
        }
    }

    @Test
    public void announcementShowsOnceAndItsButtonFollowsItsLink() throws Exception {
        StubServer.state.getJSONObject("shop").getJSONObject("config").put("window_Title", "新人福利")
                .put("window_Message", "领取新人专享券").put("window_Lbutton", "去看看").put("window_Llink", "tbk://list/classify=女装")
                .put("window_Rbutton", "知道了");
        // Running the launch first stores the seeded window_* config that WebActivity reads when
        // it comes up.
        AppRun.open(LoadingActivity.class, new Intent());
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, new Intent()).setup();
        AppRun.settle();
        assertTrue(AppRun.texts(web.get()).contains("领取新人专享券"));
        ShopRun.tap(web.get(), "去看看");
        assertEquals("女装", shadowOf(web.get()).getNextStartedActivity().getStringExtra("classify"));

        backAndFront(web);
        // The second return to the front must not show the announcement again.
        assertFalse(AppRun.texts(web.get()).contains("领取新人专享券"));
    }

    @Test
    public void linksOpenTheScreensTheyName() throws Exception {
        ShopRun.login();
        JSONObject goods = StubServer.state.getJSONObject("shop").getJSONArray("goods").getJSONObject(0);
        // Each row holds the link, the expected simple class name, an extra key or null, and the
        // expected extra as text.
        String[][] links = {
                {"tbk://login", "Reg2Activity", null, null},
                {"tbk://shouyi", "EarningsActivity", null, null},
                {"tbk://item/tb_id=600001", "DetailActivity", "tb_id", "600001"},
                {"tbk://item/pdd_id=200001", "DetailActivity", "isPdd", "1"},
                {"tbk://item/jd_id=100001", "DetailActivity", "isPdd", "2"},
                {"tbk://item/info=" + goods, "DetailActivity", "data", goods.toString()},
                {"tbk://list/keyword=耳机", "TbSearchListActivity", "keyword", "耳机"},
                {"tbk://plist/keyword=零食", "List2Activity", "isPdd", "1"},
                {"tbk://jlist/keyword=数码", "List2Activity", "isPdd", "2"},
                {"tbk://list/classify=女装", "ListActivity", "classify", "女装"},
                {"tbk://list/activity=1&show_classify=-1&show_sort=1", "ListActivity", "show_classify", "-1"},
                {"https://shop.example/flhtml/activity.html", "WebActivity", "url", "https://shop.example/flhtml/activity.html"},
        };
        WebActivity web = AppRun.open(WebActivity.class, new Intent());
        for (String[] link : links) {
            JumpUtils.jump(web, link[0]);
            Intent next = shadowOf(web).getNextStartedActivity();
            // The link is the assert message, so a failing row names itself.
            assertEquals(link[0], link[1], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            if (link[2] != null) {
                // String.valueOf lets int extras such as isPdd and String extras be compared the
                // same way.
                assertEquals(link[0], link[3], String.valueOf(next.getExtras().get(link[2])));
            }
        }
        // An error link starts nothing and shows its msg as a toast.
        JumpUtils.jump(web, "tbk://error/msg=活动已结束");
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        // With the token cleared, the same earnings link resolves to Reg2Activity instead of
        // EarningsActivity.
        NetUtils.accesstoken2null();
        JumpUtils.jump(web, "tbk://shouyi");
        assertEquals("Reg2Activity", ShopRun.started(web));
    }

    @Test
    public void sharekuListsItsGoodsAndOpensThem() throws Exception {
        JSONArray goods = StubServer.state.getJSONObject("shop").getJSONArray("goods");
        WebActivity web = AppRun.open(WebActivity.class, new Intent());
        // The shareku link carries a JSON object with a title and a list holding the first two
        // seeded goods.
        JumpUtils.jump(web, "tbk://shareku/info=" + new JSONObject().put("title", "今日必推")
                .put("list", new JSONArray().put(goods.get(0)).put(goods.get(1))));
        Activity shareku = AppRun.follow(web);
        assertTrue(AppRun.texts(shareku).contains("今日必推"));
        assertNotNull(AppRun.find(shareku.getWindow().getDecorView(), "碎花连衣裙中长款"));
        ShopRun.tap(shareku, "碎花连衣裙中长款");
        // Tapping the second goods passes its JSON, which holds tb_id 600002, on as "data".
        assertTrue(shadowOf(shareku).getNextStartedActivity().getStringExtra("data").contains("600002"));
    }

    @Test
    public void videoPlaysTheGoodsVideo() throws Exception {
        // The 600002 goods is the one whose detail offers a video.
        DetailActivity detail = DetailBuyTest.detail("600002");
        AppRun.click(detail.findViewById(R.id.video));
        Activity video = AppRun.follow(detail);
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertEquals("https://shop.example/video/600002.mp4", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        // Playing the video must start no further screen.
        assertNull(ShopRun.started(video));
    }
}

/*
 * Robolectric tests of the home screen built from the stub's getIndexData. They cover the banner
 * pager, the entry grids and the shop goods it shows, and what each entry starts or broadcasts
 * with and without a login. They also check the behavior, gift and error reports the app posts,
 * read back from the StubServer's card state. tap() clicks a grid cell and returns the activity
 * that was started. report() fetches the newest body the stub stored for an endpoint.
 */
package little.elephant.Index0Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.DetailActivity;
import little.elephant.IccidCard.InputIccidCardActivity;
import little.elephant.PublicActivity.HtmlDeailActivityTest;
import little.elephant.PublicActivity.LoginIccidActivity;
import little.elephant.PublicActivity.LoginIccidActivityTest;
import little.elephant.PublicActivity.MainActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home from getIndexData and its entries; the reports it sends to the card API. */
@RunWith(RobolectricTestRunner.class)
public class Index0ActivityTest {

    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    /** Taps the grid's entry and returns what the home screen started, if anything. */
    private static Intent tap(Index0Activity home, int gridId, int position) {
        AdapterView<?> grid = home.findViewById(gridId);
        // The cell's own view is passed so the click listener sees the same arguments as a real
        // tap.
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Settling lets queued work, such as a login check or a network reply, finish before the
        // started intent is read. If nothing was started the method returns null.
        AppRun.settle();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeIsFilledAndItsEntriesDoWhatTheySay() throws Exception {
        Index0Activity home = AppRun.open(Index0Activity.class, new Intent());

        // The banner FrameLayout's first child is the ViewPager. The stub supplies two banner
        // pages.
        assertEquals(2, ((ViewPager) ((FrameLayout) home.findViewById(R.id.banner)).getChildAt(0)).getAdapter().getCount());
        assertTrue(AppRun.texts(home).containsAll(java.util.Arrays.asList("流量", "常见问题", "消消乐", "流浪地球", "夏季纯棉宽松短袖T恤女", "¥59.00")));
        // The shop grid has exactly one cell per stubbed good.
        assertEquals(StubServer.state.getJSONObject("shop").getJSONArray("goods").length(), ((AdapterView<?>) home.findViewById(R.id.shopGridview)).getCount());
        // Without a login, the first entry leads to the login screen instead of the card screen.
        assertEquals(LoginIccidActivity.class.getName(), tap(home, R.id.mGridview, 0).getComponent().getClassName());

        LoginIccidActivityTest.logIn("13800138000", "123456");
        assertEquals(InputIccidCardActivity.class.getName(), tap(home, R.id.mGridview, 0).getComponent().getClassName());
        // Entry 1 starts no activity. It switches MainActivity to tab 1 through a broadcast
        // carrying meanuNum.
        assertNull(tap(home, R.id.mGridview, 1));
        assertEquals(1, HtmlDeailActivityTest.lastBroadcast(MainActivity.ACTION).getIntExtra("meanuNum", 0));
        assertEquals(HttpServer.APP_WEB2, tap(home, R.id.mGridview, 4).getStringExtra("webUrl"));
        Intent goods = tap(home, R.id.shopGridview, 0);
        assertEquals(DetailActivity.class.getName(), goods.getComponent().getClassName());
        // The goods entry passes the whole item as a JSON string in the data extra. Matching on
        // tb_id proves the right item was sent.
        assertTrue(goods.getStringExtra("data").contains("\"tb_id\":\"600001\""));
        AppRun.click(home.findViewById(R.id.line_temp0));
        // line_temp0 builds the web URL from the logged-in phone and the query value id=1.
        assertEquals(HttpServer.APP_WEB6 + "?phone=13800138000&id=1", shadowOf(home).getNextStartedActivity().getStringExtra("webUrl"));
    }

    @Test
    public void reportsReachTheCardApiWithTheirFields() throws Exception {
        Index0Activity home = AppRun.open(Index0Activity.class, new Intent());
        Intent browser = tap(home, R.id.mGridview, 2);
        // Entry 2 posts behavior 50 with the movie link before handing MOVIE_WEB to a browser as
        // the intent data.
        JSONObject behavior = report("insertBehavior");
        assertEquals("50", behavior.getString("behavior"));
        assertEquals("进入影视", behavior.getString("remark"));
        assertEquals(HttpServer.MOVIE_WEB, behavior.getString("link"));
        assertEquals(Uri.parse(HttpServer.MOVIE_WEB), browser.getData());
        tap(home, R.id.mGridview, 3);
        assertEquals("60", report("insertBehavior").getString("behavior"));
        // Entry 3 posts behavior 60 and broadcasts giftType 30 to the home screen. Without a login
        // no gift task is posted.
        assertEquals(30, HtmlDeailActivityTest.lastBroadcast(Index0Activity.ACTION).getIntExtra("giftType", 0));
        assertNull(report("insertGiftTask"));

        LoginIccidActivityTest.logIn("13800138000", "123456");
        tap(home, R.id.mGridview1, 0);
        assertEquals("消消乐", report("insertBehavior").getString("remark"));
        // Once logged in, the game entry on mGridview1 also posts a gift task carrying the phone
        // and code 30.
        JSONObject gift = report("insertGiftTask");
        assertEquals("1", gift.getString("id"));
        assertEquals("13800138000", gift.getString("phone"));
        assertEquals("30", gift.getString("code"));

        // A login with a wrong password posts an error report. Its parameter starts with the
        // appLogn endpoint and a colon, and its val holds the server's message.
        LoginIccidActivityTest.logIn("13800138000", "wrong1");
        JSONObject error = report("insertErrorTask");
        assertTrue(error.getString("parameter").startsWith(HttpServer.appLogn + ":"));
        assertTrue(error.getString("val").contains("手机号或密码错误"));

        // The home screen listens only to this app's own broadcasts.
        for (String action : new String[]{Index0Activity.ACTION, Index0Activity.ACTION1}) {
            int listening = 0;
            for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (receiver.intentFilter.hasAction(action)) {
                    listening++;
                    // Masking with RECEIVER_NOT_EXPORTED checks that this flag is set, whatever
                    // other flags the receiver has.
                    assertEquals(Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
                }
            }
            // Exactly one receiver per action, so the screen does not register a duplicate.
            assertEquals(1, listening);
        }
    }

    /** The newest report the card backend kept from that endpoint, or null. */
    private static JSONObject report(String endpoint) throws Exception {
        // getJSONArray throws if the stub never created a list for the endpoint. An empty list
        // gives null.
        JSONArray reports = StubServer.state.getJSONObject("card").getJSONArray(endpoint);
        return reports.length() == 0 ? null : reports.getJSONObject(reports.length() - 1);
    }
}

package little.elephant.PublicActivity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import little.elephant.AppRun;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens, their xxtx:// actions, and the movie page reports. */
@RunWith(RobolectricTestRunner.class)
public class HtmlDeailActivityTest {

    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    /** The requests the app hands to WeChat from now on (passed on to the real SDK, which has no WeChat app here). */
    public static List<BaseReq> weChat() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        final IWXAPI real = app.getWXApi();
        final List<BaseReq> sent = new ArrayList<>();
        // The dynamic proxy records the argument of every sendReq, then forwards each call to the
        // real API and returns its result. Only requests sent after this call are captured, and
        // the returned list keeps filling as they are sent.
        app.setIwxapi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return method.invoke(real, args);
        }));
        return sent;
    }

    private static HtmlDeailActivity page(String title, String url) {
        return AppRun.open(HtmlDeailActivity.class, new Intent().putExtra("title", title).putExtra("webUrl", url));
    }

    /** The page asks to open the url, as a tapped link does. */
    private static void link(Activity activity, String url) {
        WebView web = activity.findViewById(R.id.web_temp0);
        // Calls the page's WebViewClient directly, as the WebView would for a clicked link. The
        // settle afterwards lets any posted request finish.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        AppRun.settle();
    }

    @Test
    public void realNameFeeMakesAnUnpaidOrderAndAWeChatPayRequest() throws Exception {
        List<BaseReq> weChat = weChat();
        LoginIccidActivityTest.logIn("13800138000", "123456");
        HtmlDeailActivity page = page("实名认证", HttpServer.APP_WEB3);
        assertEquals("实名认证", ((TextView) page.findViewById(R.id.head_textview)).getText().toString());
        assertEquals(HttpServer.APP_WEB3, shadowOf((WebView) page.findViewById(R.id.web_temp0)).getLastLoadedUrl());
        // The page must refuse mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) page.findViewById(R.id.web_temp0)).getSettings().getMixedContentMode());

        link(page, "xxtx://payidcard");

        StubServer.Req pay = StubServer.lastRequest("appPayIdCard");
        assertEquals("89860000000000000001", pay.get("iccid"));
        assertEquals("70", pay.get("payType"));
        JSONObject order = StubServer.state.getJSONObject("card").getJSONArray("idCardOrders").getJSONObject(0);
        assertEquals("0", order.getString("state"));
        assertEquals("wx" + order.getString("orderNo"), ((PayReq) weChat.get(0)).prepayId);
        assertTrue(AppRun.texts(page).contains("实名认证费用支付中"));
    }

    @Test
    public void linksShareAppPlayGameGoShoppingAndClose() {
        List<BaseReq> weChat = weChat();
        HtmlDeailActivity page = page("活动", HttpServer.APP_WEB);
        link(page, "xxtx://share_app");
        // share_app shares the page's URL to WeChat and then finishes the screen.
        assertEquals(HttpServer.APP_WEB, ((WXWebpageObject) ((SendMessageToWX.Req) weChat.get(0)).message.mediaObject).webpageUrl);
        assertTrue(page.isFinishing());

        page = page("活动", HttpServer.APP_WEB);
        link(page, "xxtx://play_game");
        // play_game reports behavior 60 and broadcasts giftType 30 to the home screen, like the
        // game entry on the home grid.
        assertEquals("60", StubServer.lastRequest("insertBehavior").get("behavior"));
        assertEquals(30, lastBroadcast("elephant.Index0Activity").getIntExtra("giftType", 0));
        assertTrue(page.isFinishing());

        page = page("活动", HttpServer.APP_WEB);
        link(page, "xxtx://goto_shopping");
        // goto_shopping broadcasts meanuNum 1 to MainActivity to switch to tab 1, then closes the
        // page.
        assertEquals(1, lastBroadcast(MainActivity.ACTION).getIntExtra("meanuNum", 0));
        assertTrue(page.isFinishing());

        page = page("实名认证", HttpServer.APP_WEB3);
        link(page, "xxtx://sucess_idcard");
        assertTrue(AppRun.texts(page).contains("实名认证提交成功"));

        page = page("实名认证", HttpServer.APP_WEB3);
        link(page, "xxtx://exit_idcard");
        assertTrue(page.isFinishing());
    }

    /** The newest broadcast the app sent with that action, or null. */
    public static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Walks the sent broadcasts from the newest backwards, so the first match is the latest.
        // It returns null if none has that action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void movieWebReportsEachPageItOpens() {
        MovieWebActivity movie = AppRun.open(MovieWebActivity.class, new Intent());
        assertEquals(HttpServer.MOVIE_WEB, shadowOf((WebView) movie.findViewById(R.id.web_temp0)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((WebView) movie.findViewById(R.id.web_temp0)).getSettings().getMixedContentMode());

        // Each page the movie view opens is reported as behavior 50, with the screen's class name
        // as container and the opened URL as link.
        link(movie, "https://card.example/movie/1.html");

        StubServer.Req report = StubServer.lastRequest("insertBehavior");
        assertEquals("50", report.get("behavior"));
        assertEquals("MovieWebActivity", report.get("container"));
        assertEquals("https://card.example/movie/1.html", report.get("link"));
    }
}

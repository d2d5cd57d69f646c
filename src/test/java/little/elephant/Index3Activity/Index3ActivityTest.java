/*
 * Robolectric tests of the mine tab and the settings screen. Each row of the mine tab opens a
 * screen or URL built from the logged-in phone and the stored app channel, and sharing reaches
 * WeChat. Logging out from either screen clears the login preferences and gates the card tabs
 * behind the login screen again. tap() clicks a row and returns the started intent. logOut()
 * clicks a row and confirms the first item of the dialog it shows.
 */
package little.elephant.Index3Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.EarningsActivity;
import little.elephant.DakaShop.DakaUi.activity.OrdersActivity;
import little.elephant.IccidCard.InputIccidCardActivity;
import little.elephant.PublicActivity.HtmlDeailActivityTest;
import little.elephant.PublicActivity.LoginIccidActivity;
import little.elephant.PublicActivity.LoginIccidActivityTest;
import little.elephant.PublicActivity.MainActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.SharedPClass;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab's rows; log out there and in the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class Index3ActivityTest {

    /**
     * The application context used to read the values the app keeps in SharedPClass.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    /** Taps the row and returns what the screen started. */
    private static Intent tap(Activity activity, int id) {
        AppRun.click(activity.findViewById(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the row, then "退出登录" in the dialog it shows. */
    private static void logOut(Activity activity, int id) {
        AppRun.click(activity.findViewById(id));
        // clickOnItem(0) picks the dialog's first item, which confirms the log-out. The settle
        // afterwards lets the resulting preference and UI updates finish.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRun.settle();
    }

    @Test
    public void rowsOpenWhatTheySay() {
        // The capture is installed before the screen opens so the share request sent later is
        // recorded.
        List<BaseReq> weChat = HtmlDeailActivityTest.weChat();
        LoginIccidActivityTest.logIn("13800138000", "123456");
        Index3Activity mine = AppRun.open(Index3Activity.class, new Intent());
        // The channel is read from the stored preferences, so the expected URLs follow whatever
        // value the app saved.
        String channel = SharedPClass.getParam("appChannel", app);

        assertTrue(AppRun.texts(mine).contains("手机号:13800138000"));
        assertEquals(InputIccidCardActivity.class.getName(), tap(mine, R.id.relative_temp0).getComponent().getClassName());
        assertEquals(HttpServer.APP_WEB + "?appChannel=" + channel, tap(mine, R.id.relative_temp1).getStringExtra("webUrl"));
        assertEquals(HttpServer.APP_WEB1 + "?userPhone=13800138000", tap(mine, R.id.relative_temp2).getStringExtra("webUrl"));
        assertEquals("抽奖记录", tap(mine, R.id.relative_temp10).getStringExtra("title"));
        assertEquals(EarningsActivity.class.getName(), tap(mine, R.id.relative_temp11).getComponent().getClassName());
        assertEquals(OrdersActivity.class.getName(), tap(mine, R.id.relative_temp12).getComponent().getClassName());
        // relative_temp3 shares the activity page to WeChat, which is the first request captured.
        tap(mine, R.id.relative_temp3);
        assertEquals(HttpServer.APP_WEB + "?appChannel=" + channel, ((WXWebpageObject) ((SendMessageToWX.Req) weChat.get(0)).message.mediaObject).webpageUrl);
    }

    @Test
    public void logOutClearsTheCardLoginAndGatesTheTabsAgain() {
        LoginIccidActivityTest.logIn("13800138000", "123456");
        MainActivity main = AppRun.open(MainActivity.class, new Intent());
        Index3Activity mine = AppRun.open(Index3Activity.class, new Intent());

        logOut(mine, R.id.relative_temp4);

        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRun.texts(mine).contains("未登录"));
        // Log-out resets accountlogn to "0" and empties the phone, default SIM and first iccid.
        assertEquals("0", SharedPClass.getParam("accountlogn", app));
        assertEquals("", SharedPClass.getParam("userPhone", app));
        assertEquals("", SharedPClass.getParam("simDefault", app));
        assertEquals("", SharedPClass.getParam("iccid0", app));
        assertEquals(LoginIccidActivity.class.getName(), tap(mine, R.id.relative_temp11).getComponent().getClassName());
        // After log-out, the card tab in MainActivity starts the login screen, and the selected
        // tab stays index0.
        assertEquals(LoginIccidActivity.class.getName(), tap(main, R.id.index_layout1).getComponent().getClassName());
        assertEquals("index0", main.getTabHost().getCurrentTabTag());
    }

    @Test
    public void settingsLogOutClosesTheScreen() {
        LoginIccidActivityTest.logIn("13800138000", "123456");
        MySettingActivity settings = AppRun.open(MySettingActivity.class, new Intent());

        logOut(settings, R.id.bt_temp0);

        assertEquals("0", SharedPClass.getParam("accountlogn", app));
        // In the settings screen, logging out also finishes the screen.
        assertTrue(settings.isFinishing());
    }
}

/*
 * Robolectric tests for the two binding screens against the stub backend. Each test signs in a
 * seeded user, types into the screen's fields, requests an SMS code and submits the code the stub
 * recorded. It then checks that the screen finishes and that the new value is stored both in the
 * app's preferences and in the stub's user record.
 */
package little.elephant.DakaShop;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.BindActivity;
import little.elephant.DakaShop.DakaUi.activity.BindAlipayActivity;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static little.elephant.DakaShop.ShopSession.prefs;
import static little.elephant.DakaShop.ShopSession.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Bind a mobile and an Alipay account with SMS codes. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    @Before
    public void seed() throws Exception {
        // Each test starts from the reset session that ShopSession.fresh sets up.
        ShopSession.fresh();
    }

    @After
    public void close() {
        // Cancels the timers the opened screens keep running, such as the code countdown, before
        // the next test starts.
        AppRun.close();
    }

    @Test
    public void bindMobileRefusesAWrongCodeThenStoresTheMobile() throws Exception {
        ShopSession.signIn("10003");
        BindActivity bind = AppRun.open(BindActivity.class, new Intent());
        // Ten digits, one fewer than the number used below, so the screen refuses it with a toast
        // and leaves the code button enabled.
        type(bind, R.id.mobileEt, "1390000000");
        AppRun.click(bind.findViewById(R.id.authcodeBtn));
        assertEquals("手机号不正确", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.findViewById(R.id.authcodeBtn).isEnabled());
        type(bind, R.id.mobileEt, "13900000003");
        AppRun.click(bind.findViewById(R.id.authcodeBtn));
        // A code the stub did not issue, which checks that a refusal keeps the screen open.
        type(bind, R.id.codeEt, "000000");
        AppRun.click(bind.findViewById(R.id.regBtn));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());

        // lastCode returns the code the stub issued for this mobile after the second button press.
        type(bind, R.id.codeEt, StubServer.lastCode("13900000003"));
        AppRun.click(bind.findViewById(R.id.regBtn));

        assertTrue(bind.isFinishing());
        assertEquals("13900000003", prefs().getString("mobile", ""));
        // Also checks the stub's record for user 10003, which shows the bind reached the backend
        // and not just the local preferences.
        assertEquals("13900000003", ShopSession.user("10003").getString("mobile"));
    }

    @Test
    public void bindAlipayStoresTheAccount() throws Exception {
        ShopSession.signIn("10002");
        BindAlipayActivity bind = AppRun.open(BindAlipayActivity.class, new Intent());
        // The code is requested with no mobile typed. The stub records the code under 13800000002,
        // so the screen sends the signed-in user's number.
        AppRun.click(bind.findViewById(R.id.authcodeBtn));
        type(bind, R.id.alipayEt, "xiaoming@example.com");
        type(bind, R.id.realEt, "王小明");
        type(bind, R.id.authcodeEt, StubServer.lastCode("13800000002"));
        AppRun.click(bind.findViewById(R.id.bindBtn));

        assertTrue(bind.isFinishing());
        assertEquals("xiaoming@example.com", prefs().getString("alipay", ""));
        assertEquals("王小明", ShopSession.user("10002").getString("realname"));
    }
}

package little.elephant.DakaShop;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import little.elephant.AppRun;
import little.elephant.DakaShop.DakaUi.activity.EarningsActivity;
import little.elephant.DakaShop.DakaUi.activity.LoginActivity;
import little.elephant.DakaShop.DakaUi.activity.Reg2Activity;
import little.elephant.DakaShop.DakaUi.activity.RegActivity;
import little.elephant.DakaShop.DakaUi.utils.JumpUtils;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static little.elephant.DakaShop.ShopSession.prefs;
import static little.elephant.DakaShop.ShopSession.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log in, register, reset the password, WeChat log in; the login gates. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void seed() throws Exception {
        ShopSession.fresh();
    }

    @After
    public void close() {
        AppRun.close();
    }

    private String gate() {
        // createdIntent only builds the intent, so the gate can be checked at any point without
        // starting a screen.
        return JumpUtils.createdIntent(RuntimeEnvironment.getApplication(), "tbk://shouyi").getComponent().getClassName();
    }

    @Test
    public void loginStoresTheUserAndOpensTheGate() throws Exception {
        assertEquals(Reg2Activity.class.getName(), gate());
        Reg2Activity reg2 = AppRun.open(Reg2Activity.class, new Intent());
        AppRun.click(reg2.findViewById(R.id.loginBtn));
        LoginActivity login = (LoginActivity) AppRun.follow(reg2);
        // The login screen stays open until a login succeeds.
        assertFalse(login.isFinishing());

        type(login, R.id.mobileEt, "13800000001");
        type(login, R.id.pwdEt, "123456");
        AppRun.click(login.findViewById(R.id.loginBtn));

        assertTrue(login.isFinishing());
        assertEquals("10001", prefs().getString("uid", ""));
        // The stored token must equal the one the stub holds for user 10001, not just be
        // non-empty.
        assertEquals(ShopSession.user("10001").getString("accesstoken"), prefs().getString("accesstoken", ""));
        assertEquals(EarningsActivity.class.getName(), gate());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        LoginActivity login = AppRun.open(LoginActivity.class, new Intent());
        type(login, R.id.mobileEt, "13800000001");
        type(login, R.id.pwdEt, "000000");
        AppRun.click(login.findViewById(R.id.loginBtn));

        // A wrong password shows the server's own message, keeps the screen open and stores no
        // token.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("accesstoken", ""));
    }

    @Test
    public void registerNeedsTheSmsCodeAndJoinsTheInviter() throws Exception {
        LoginActivity login = AppRun.open(LoginActivity.class, new Intent());
        AppRun.click(login.findViewById(R.id.regBtn));
        RegActivity reg = (RegActivity) AppRun.follow(login);
        type(reg, R.id.mobileEt, "13900000009");
        // The code button makes the stub issue a code for this number; the wrong code 000000 is
        // tried first and rejected.
        AppRun.click(reg.findViewById(R.id.authcodeBtn));
        type(reg, R.id.pwdEt, "abc123");
        type(reg, R.id.inviteEt, "XX10001");
        type(reg, R.id.codeEt, "000000");
        AppRun.click(reg.findViewById(R.id.regBtn));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());

        // StubServer.lastCode returns the code the stub issued for this number.
        type(reg, R.id.codeEt, StubServer.lastCode("13900000009"));
        AppRun.click(reg.findViewById(R.id.regBtn));

        assertTrue(reg.isFinishing());
        assertEquals("13900000009", prefs().getString("mobile", ""));
        // Invite code XX10001 links the new user to 10001 as parent, and 10001's sons_num reads 2
        // afterwards.
        assertEquals("10001", ShopSession.user(prefs().getString("uid", "")).getString("parent"));
        assertEquals(2, ShopSession.user("10001").getInt("sons_num"));
    }

    @Test
    public void resetPasswordLogsInWithTheNewOne() throws Exception {
        LoginActivity login = AppRun.open(LoginActivity.class, new Intent());
        // The reset button opens the same RegActivity class used for registering.
        AppRun.click(login.findViewById(R.id.resetBtn));
        RegActivity reg = (RegActivity) AppRun.follow(login);
        type(reg, R.id.mobileEt, "13800000001");
        AppRun.click(reg.findViewById(R.id.authcodeBtn));
        type(reg, R.id.codeEt, StubServer.lastCode("13800000001"));
        type(reg, R.id.pwdEt, "newpass1");
        AppRun.click(reg.findViewById(R.id.regBtn));

        assertTrue(reg.isFinishing());
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // The stub keeps the new password on user 10001, and the stored uid shows the reset also
        // signs the user in.
        assertEquals("newpass1", ShopSession.user("10001").getString("pwd"));
        assertEquals("10001", prefs().getString("uid", ""));
    }

    @Test
    public void weChatLoginStoresTheUser() throws Exception {
        Reg2Activity reg2 = AppRun.open(Reg2Activity.class, new Intent());
        // The wxloginBtn login finishes in one click here, storing the nickname and creating a
        // stub user with the unionid.
        AppRun.click(reg2.findViewById(R.id.wxloginBtn));

        assertTrue(reg2.isFinishing());
        assertEquals("微信用户", prefs().getString("nickname", ""));
        assertEquals(ShopSession.user(prefs().getString("uid", "")).getString("unionid"), "wx-standin-uid");
    }
}

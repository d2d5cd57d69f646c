/*
 * Drives the login, registration and password-reset screens as a user would, by typing into fields
 * and tapping buttons, against the stub card backend. Each test then checks what the app saved in
 * its "classData" preferences, what it showed, and which screen finished. The SMS code the stub
 * sent is read back with lastCode, so it can be typed into the form like a real message. logIn is
 * public and static so other screen tests can get a logged-in state the same way.
 */
package little.elephant.PublicActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import little.elephant.AppRun;
import little.elephant.PublicUIFuction.VerifyCode;
import little.elephant.R;
import little.elephant.stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in, register and forgot password: from the login screen against the card API. */
@RunWith(RobolectricTestRunner.class)
public class LoginIccidActivityTest {

    /**
     * Preferences live in this application object, so pref sees whatever the screens under test
     * wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every test expects the same starting accounts: 13800138000 registered with password 123456
     * and one card, and 13900139000 not registered.
     */
    @Before
    public void seed() {
        StubServer.start();
        StubServer.reset();
    }

    /** Logs in through the login screen, as a user types and taps; returns the screen. */
    public static LoginIccidActivity logIn(String phone, String pwd) {
        // A new intent with no extras opens the login screen in its default state.
        LoginIccidActivity login = AppRun.open(LoginIccidActivity.class, new Intent());
        type(login, R.id.edit_temp1, phone);
        type(login, R.id.edit_temp2, pwd);
        AppRun.click(login.findViewById(R.id.bt_temp0));
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Mode 0 is MODE_PRIVATE, and a key never written reads as "0". So an asserted "0" means
     * nothing was stored under that key.
     */
    private String pref(String key) {
        return app.getSharedPreferences("classData", 0).getString(key, "0");
    }

    @Test
    public void logInStoresTheAccountAndItsCards() {
        // Only the typing of the password is captured, and System.out is restored in finally, so
        // the assertion checks that the field does not print what is typed.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            type(AppRun.open(LoginIccidActivity.class, new Intent()), R.id.edit_temp2, "123456");
        } finally {
            System.setOut(out);
        }
        assertFalse(log.toString().contains("123456"));

        LoginIccidActivity login = logIn("13800138000", "123456");

        assertEquals("1", pref("accountlogn"));
        assertEquals("1", pref("id"));
        assertEquals("13800138000", pref("userPhone"));
        // With one card on the account, the app stores the count "1" and the card under iccid0.
        // simDefault takes that same iccid because the stub marks the only card as the default.
        assertEquals("1", pref("iccidList"));
        assertEquals("89860000000000000001", pref("iccid0"));
        assertEquals("89860000000000000001", pref("simDefault"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStoresNothing() {
        LoginIccidActivity login = logIn("13800138000", "654321");

        // The toast shows the stub's failure text word for word, and no login keys are written.
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("0", pref("accountlogn"));
        assertEquals("0", pref("id"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void newPhoneRegistersWithTheSmsCodeAndLogsIn() {
        LoginIccidActivity login = AppRun.open(LoginIccidActivity.class, new Intent());
        // bt_temp2 opens registration, and follow returns the screen the login screen started.
        AppRun.click(login.findViewById(R.id.bt_temp2));
        Activity reg = AppRun.follow(login);
        type(reg, R.id.edit_temp0, "13900139000");
        type(reg, R.id.edit_temp1, "abc123");
        AppRun.click(reg.findViewById(R.id.tx_temp0));
        // The phone is not registered, so tapping tx_temp0 shows a captcha dialog first. The test
        // copies the code that VerifyCode drew, and the SMS code can be read only after the dialog
        // is confirmed.
        Dialog captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.et_text)).setText(((VerifyCode) captcha.findViewById(R.id.verfiycode)).getmCodeText());
        AppRun.click(captcha.findViewById(R.id.tv_enter));
        type(reg, R.id.edit_temp2, StubServer.lastCode("13900139000"));
        AppRun.click(reg.findViewById(R.id.bt_temp0));

        assertTrue(AppRun.texts(reg).contains("注册成功"));
        // A successful registration also finishes the login screen behind it.
        assertTrue(login.isFinishing());
        logIn("13900139000", "abc123");
        assertEquals("1", pref("accountlogn"));
        assertEquals("13900139000", pref("userPhone"));
    }

    @Test
    public void registeredPhoneIsRefusedRegistration() {
        RegIccidActivity reg = AppRun.open(RegIccidActivity.class, new Intent());
        type(reg, R.id.edit_temp0, "13800138000");
        type(reg, R.id.edit_temp1, "abc123");
        AppRun.click(reg.findViewById(R.id.tx_temp0));

        // For a known phone the refusal appears on the screen itself, and no SMS code is ever
        // sent.
        assertTrue(AppRun.texts(reg).contains("手机号已注册,请直接登录"));
        assertNull(StubServer.lastCode("13800138000"));
    }

    @Test
    public void forgottenPasswordIsReplacedWithTheSmsCode() {
        LoginIccidActivity login = AppRun.open(LoginIccidActivity.class, new Intent());
        AppRun.click(login.findViewById(R.id.bt_temp1));
        Activity forget = AppRun.follow(login);
        type(forget, R.id.edit_temp0, "13800138000");
        // The reset flow shows no captcha: the tap sends the SMS code straight away.
        type(forget, R.id.edit_temp1, "654321");
        AppRun.click(forget.findViewById(R.id.tx_temp0));
        type(forget, R.id.edit_temp2, StubServer.lastCode("13800138000"));
        AppRun.click(forget.findViewById(R.id.bt_temp0));

        assertTrue(AppRun.texts(forget).contains("重置密码成功"));
        // After the reset, the old password 123456 is refused and stores nothing, while the new
        // one 654321 logs in.
        logIn("13800138000", "123456");
        assertEquals("0", pref("accountlogn"));
        logIn("13800138000", "654321");
        assertEquals("1", pref("accountlogn"));
    }

    @Test
    public void unregisteredPhoneIsRefusedPasswordReset() {
        ForgetPassWordActivity forget = AppRun.open(ForgetPassWordActivity.class, new Intent());
        type(forget, R.id.edit_temp0, "13900139000");
        type(forget, R.id.edit_temp1, "654321");
        AppRun.click(forget.findViewById(R.id.tx_temp0));

        assertTrue(AppRun.texts(forget).contains("手机号未注册,请前往注册"));
        // An unknown phone gets no SMS code.
        assertNull(StubServer.lastCode("13900139000"));
    }
}

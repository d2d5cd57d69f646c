/*
 * Serves three flows picked by the "type" extra: 0 registers with an invite code, 1 resets a
 * forgotten password, and any other value changes the password for the "mobile" extra, which is
 * shown locked. The code button starts a countdown on a Timer whose ticks are posted to the main
 * thread through handler; they share the count field with sendAuthcode. The main button checks the
 * fields locally and then posts them through ApiAsyncTask: type 0 goes to one URL and every other
 * type to a second URL. onDestroy cancels any timer still running.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.R;

import org.json.JSONObject;

public class RegActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 0 means register, 1 means forgot password, any other value means change password; it is read
     * once in onCreate and used by both requests.
     */
    protected int type;
    protected EditText mobileEt;
    protected EditText pwdEt;
    protected EditText codeEt;
    protected EditText inviteEt;
    protected View inviteBox;
    protected String mobile;
    protected TextView authcodeBtn;
    protected TextView regBtn;
    protected TextView titleTv;
    protected Timer timer;
    protected TimerTask task;
    /**
     * Seconds left on the code button's countdown; sendAuthcode writes 0 into it to end the
     * countdown early.
     */
    protected int count;
    /**
     * Created on the main thread in onCreate, so runnables that the Timer thread posts through it
     * run where views may be touched.
     */
    protected Handler handler;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg);
        
        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra yields type 0, so the screen falls back to registration.
            type = intent.getIntExtra("type", 0);
            mobile = intent.getStringExtra("mobile");
        }
        
        titleTv = (TextView) findViewById(R.id.titleTv);
        regBtn = (TextView) findViewById(R.id.regBtn);
        mobileEt = (EditText) findViewById(R.id.mobileEt);
        inviteEt = (EditText) findViewById(R.id.inviteEt);
        inviteBox = findViewById(R.id.inviteBox);
        
        if (type == 0) {
            titleTv.setText("注册");
            regBtn.setText("立即注册");
            inviteBox.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            titleTv.setText("忘记密码");
            regBtn.setText("立即登录");
            inviteBox.setVisibility(View.GONE);
        } else {
            titleTv.setText("修改密码");
            regBtn.setText("确定");
            inviteBox.setVisibility(View.GONE);
            // In change-password mode the number comes only from the intent. An empty one calls
            // finish(), but onCreate still runs to the end because finish does not return early.
            if (!TextUtils.isEmpty(mobile)) {
                mobileEt.setText(mobile);
                mobileEt.setEnabled(false);
            } else {
                finish();
            }
        }
        codeEt = (EditText) findViewById(R.id.codeEt);
        pwdEt = (EditText) findViewById(R.id.pwdEt);
        
        authcodeBtn = (TextView) findViewById(R.id.authcodeBtn);
        regBtn.setOnClickListener(this);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.copy_btn).setOnClickListener(this);
        authcodeBtn.setOnClickListener(this);
        
        
        count = 0;
        handler = new Handler();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.authcodeBtn:
                // The button stays disabled until the countdown reaches 0, so repeated taps cannot
                // start more timers. sendAuthcode sets count to 0 when it refuses the number, so
                // the first tick restores the button.
                authcodeBtn.setEnabled(false);
                // Trace of the countdown: the tick at delay 0 shows 59s and decrements, later
                // ticks show 58s down to 1s, and the tick near 59 seconds sees 0 and restores the
                // button.
                count = 59;
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (count <= 0) {
                                    authcodeBtn.setText("获取验证码");
                                    timer.cancel();
                                    authcodeBtn.setEnabled(true);
                                } else {
                                    authcodeBtn.setText(count + "s" + "重新发送");
                                    count--;
                                }
                            }
                        });
                    }
                };
                timer.schedule(task, 0, 1000);
                // The first tick is posted through handler and runs only after this onClick
                // returns. It therefore already sees the 0 that sendAuthcode writes for a bad
                // number.
                sendAuthcode();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.copy_btn:
                // Pastes the text of the first clipboard item into the invite field; an empty
                // clipboard or an item with no text leaves the field untouched.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (null != cm) {
                    ClipData clipData = cm.getPrimaryClip();
                    if (null != clipData && clipData.getItemCount() > 0) {
                        CharSequence clipText = clipData.getItemAt(0).getText();
                        if (null != clipText) {
                            inviteEt.setText(clipText.toString());
                        }
                    }
                }
                break;
            case R.id.regBtn:
                reg();
                break;
        }
    }
    
    protected void sendAuthcode() {
        // Only the character count is checked, not that every character is a digit, so any 11
        // characters pass.
        if (mobileEt.getText().length() != 11) {
            MyToast.Toast("手机号不正确");
            count = 0;
            return;
        }
        ContentValues param = new ContentValues();
        param.put("mobile", mobileEt.getText().toString());
        // Registration sends reason "0"; both password flows send "1".
        if (type == 0) {
            param.put("reason", "0");
        } else {
            param.put("reason", "1");
        }
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.shop.example/api/user/sendauthcode", param, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                if (code == 200) {
                    MyToast.Toast("验证码已发送");
                } else {
                    MyToast.Toast(message);
                }
            }
        });
    }
    
    protected void reg() {
        if (mobileEt.getText().length() != 11) {
            MyToast.Toast("手机号不正确");
            return;
        }
        // Accepted lengths run from 6 to 32 inclusive: 5 characters are refused and 32 are
        // accepted.
        if (pwdEt.getText().length() < 6 || pwdEt.getText().length() > 32) {
            MyToast.Toast("密码长度不正确");
            return;
        }
        if (codeEt.getText().length() == 0) {
            MyToast.Toast("请输入验证码");
            return;
        }
        ContentValues param = new ContentValues();
        if (type == 0) {
            param.put("reason", "0");
        } else {
            param.put("reason", "1");
        }
        param.put("mobile", mobileEt.getText().toString());
        param.put("pwd", pwdEt.getText().toString());
        param.put("code", codeEt.getText().toString());
        // The invite text is sent in every mode, including the two where its box is hidden.
        param.put("invite", inviteEt.getText().toString());
        String url = (type == 0 ? "https://api.shop.example/api/user/register" : "https://api.shop.example/api/user/resetpwd");
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute(url, param, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                if (code == 200) {
                    // Only registration and forgot-password store the returned user info;
                    // change-password only shows its toast and closes.
                    if (type == 0 || type == 1) {
                        NetUtils.storeUserInfo(json);
                    }
                    if (type == 0) {
                        MyToast.Toast("注册成功");
                    } else if (type == 1) {
                        MyToast.Toast("重置成功");
                    } else {
                        MyToast.Toast("修改成功");
                    }
                    finish();
                } else {
                    MyToast.Toast(message);
                }
            }
        });
        
    }
    
    @Override
    protected void onDestroy() {
        // A countdown still running would keep ticking on its own thread after the screen closes.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}

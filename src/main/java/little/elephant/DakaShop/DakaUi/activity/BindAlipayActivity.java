/*
 * Screen for binding an Alipay account and real name. The fields are prefilled from the "user"
 * shared preferences, an SMS code is requested with reason "2" behind a one-minute button
 * countdown, and the bind request sends the account, name and code. On success the server's
 * returned Alipay account and name are written back to the same preferences, so the next visit to
 * this screen starts with them.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.Timer;
import java.util.TimerTask;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONObject;

public class BindAlipayActivity extends BaseActivity implements View.OnClickListener {

    protected EditText realEt;
    protected EditText alipayEt;
    protected EditText mobileEt;
    protected EditText authcodeEt;
    protected  TextView authcodeBtn;

    protected Timer timer;
    protected TimerTask task;
    protected Handler handler;
    /**
     * Seconds left on the countdown. It is changed only inside runnables posted to the UI-thread
     * handler, apart from the reset in onClick.
     */
    protected int count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bindalipay);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.bindBtn).setOnClickListener(this);
        realEt = findViewById(R.id.realEt);
        alipayEt = findViewById(R.id.alipayEt);
        mobileEt = findViewById(R.id.mobileEt);
        authcodeEt = findViewById(R.id.authcodeEt);

        authcodeBtn = findViewById(R.id.authcodeBtn);
        authcodeBtn.setOnClickListener(this);

        count = 0;
        handler = new Handler();

        // Prefills from the same "user" preferences that a successful bind updates. Missing keys
        // give empty fields.
        SharedPreferences sp = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
        String mobile = sp.getString("mobile", "");
        String alipay = sp.getString("alipay", "");
        String realname = sp.getString("realname", "");

        mobileEt.setText(mobile);
        alipayEt.setText(alipay);
        realEt.setText(realname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.authcodeBtn:
                authcodeBtn.setEnabled(false);
                // Same countdown as the mobile-binding screen: the first tick shows 59, and the
                // 60th tick sees 0, re-enables the button and cancels the timer. sendAuthcode here
                // has no early exit that resets count, so the full minute runs whatever the reply.
                count = 59;
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(count <= 0) {
                                    authcodeBtn.setText("获取验证码");
                                    timer.cancel();
                                    authcodeBtn.setEnabled(true);
                                }
                                else {
                                    authcodeBtn.setText(count + "s重新发送");
                                    count--;
                                }
                            }
                        });
                    }
                };

                timer.schedule(task, 0, 1000);

                sendAuthcode();
                break;
            case R.id.bindBtn:
                bindAlipay();
                break;
            default:
                break;
        }
    }

    protected void bindAlipay(){
        // Accounts shorter than 3 characters and names shorter than 2 are rejected locally. The
        // mobile field is not part of this request.
        if(alipayEt.getText().length() < 3){
            MyToast.Toast("支付宝账号不正确");
            return;
        }

        if(realEt.getText().length() < 2){
            MyToast.Toast("姓名不正确");
            return;
        }

        if(authcodeEt.getText().length() == 0){
            MyToast.Toast("请输入验证码");
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("alipay", alipayEt.getText().toString());
        contentValues.put("realname", realEt.getText().toString());
        contentValues.put("code", authcodeEt.getText().toString());

        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.example/api/user/bindalipay", contentValues, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int ret, String message, JSONObject data) {
                if(ret == 200){
                    SharedPreferences sp = MainApplication.context().getSharedPreferences("user", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The stored values are the ones the server returns, not the typed text; if a
                    // key is missing, optString stores an empty string.
                    editor.putString("alipay",data.optString("alipay"));
                    editor.putString("realname",data.optString("realname"));
                    editor.apply();

                    MyToast.Toast("绑定成功");
                    finish();
                }
                else {
                    MyToast.Toast(message);
                }
            }
        });
    }

    protected void sendAuthcode(){
        ContentValues contentValues = new ContentValues();
        // Whatever the mobile field holds is sent without a local length check, so the server
        // alone rejects a bad number.
        contentValues.put("mobile", mobileEt.getText().toString());
        contentValues.put("reason", "2");

        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.example/api/user/sendauthcode", contentValues, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int ret, String message, JSONObject data) {
                if(ret == 200){
                    MyToast.Toast("验证码已发送");
                }
                else {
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

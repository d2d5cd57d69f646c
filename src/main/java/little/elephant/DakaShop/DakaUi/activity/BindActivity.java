/*
 * Screen for binding a mobile number to the account. The mobile number field and the code-request
 * button start a one-minute countdown and ask the server for an SMS code with reason "3". The bind
 * button sends the number and code to the server, stores the returned user data, and closes the
 * screen on success. The countdown runs on a Timer thread, and each tick is posted through the
 * handler so the button is only changed on the UI thread.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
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
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.R;

import org.json.JSONObject;

public class BindActivity extends BaseActivity implements View.OnClickListener {

    protected EditText mobileEt;
    protected EditText codeEt;
    protected TextView regBtn;
    protected  TextView authcodeBtn;

    /**
     * A new Timer is created for each code request; the button stays disabled while one runs, so
     * at most one countdown is active.
     */
    protected Timer timer;
    protected TimerTask task;
    protected Handler handler;
    /**
     * Seconds left on the countdown. The Timer thread's posted runnables and sendAuthcode both
     * read and write it, always from the UI thread.
     */
    protected int count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bind);

        regBtn = findViewById(R.id.regBtn);
        regBtn.setOnClickListener(this);
        mobileEt = findViewById(R.id.mobileEt);
        codeEt = findViewById(R.id.codeEt);
        authcodeBtn = findViewById(R.id.authcodeBtn);
        findViewById(R.id.back_btn).setOnClickListener(this);
        authcodeBtn.setOnClickListener(this);

        count = 0;
        handler = new Handler();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.authcodeBtn:
                // The button is disabled and the countdown starts before sendAuthcode checks the
                // number. When that check fails it sets count to 0, so the first tick restores the
                // button.
                authcodeBtn.setEnabled(false);
                // The first tick fires at once and shows "59s重新发送", then each later tick lowers
                // the number by one. The 60th tick finds count at 0, restores the label and
                // enables the button, so the whole countdown takes about 60 seconds.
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

                // Delay 0 and period 1000 ms give one tick per second starting immediately.
                timer.schedule(task, 0, 1000);

                sendAuthcode();
                break;
            case R.id.regBtn:
                bind();
                break;
            default:
                break;
        }
    }

    protected void sendAuthcode(){
        // The only check is exactly 11 characters; the content of the number is not examined.
        if(mobileEt.getText().length() != 11){
            MyToast.Toast("手机号不正确");
            count = 0;
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("mobile", mobileEt.getText().toString());
        contentValues.put("reason", "3");

        apiAsyncTask = new ApiAsyncTask(dakaContext);
        // A server-side failure does not reset count, so the button stays disabled for the full
        // countdown even after an error toast.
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

    protected void bind(){
        if(mobileEt.getText().length() != 11){
            MyToast.Toast("手机号不正确");
            return;
        }

        // The code only has to be non-empty; the server decides whether it is right.
        if(codeEt.getText().length() == 0){
            MyToast.Toast("请输入验证码");
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("mobile", mobileEt.getText().toString());
        contentValues.put("code", codeEt.getText().toString());

        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.example/api/user/bindmobile", contentValues, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int ret, String message, JSONObject data) {
                if(ret == 200){
                    // On success the returned user data is saved through NetUtils before the
                    // screen closes; on failure the screen stays open with the server's message.
                    NetUtils.storeUserInfo(data);
                    MyToast.Toast("绑定成功");
                    finish();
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

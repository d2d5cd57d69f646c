/*
 * Drives a password-reset screen: the user enters an 11-digit phone, a new password of at least 6
 * characters, and an SMS code. Tapping tx_temp0 validates the phone and password. It then asks the
 * server whether the phone exists (checkPhoneNumber), and only a "200" state leads to an SMS
 * request (addMessageCode), which starts a 60-second MyCountCode countdown shown on tx_temp0.
 * Tapping bt_temp0 runs the same checks, requires a non-empty code, and posts all three fields
 * (addPhoneToIccid). The text watcher and the timer both read and write tx_temp0's label and
 * clickability, and onDestroy cancels the timer.
 */
package little.elephant.PublicActivity;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses the activity_reg_iccid layout, and initMainView hides bt_temp1, bt_temp2 and tx_temp10
 * from it.
 */
public class ForgetPassWordActivity extends BaseActivity {

    /**
     * tx_temp0 is the send-code control, and its label doubles as state: "验证码" or "重发" mean idle,
     * while a seconds value such as "42s" means a countdown is running.
     */
    private TextView tx_temp0,tx_temp10;
    protected EditText edit_temp0,edit_temp1,edit_temp2;
    private Button bt_temp0,bt_temp1,bt_temp2;
    /**
     * Null until the first SMS request gets a response, and reset to null in onDestroy so that
     * late timer callbacks stop touching the view.
     */
    private MyCountCode myCountCode = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_reg_iccid;
    }

    @Override
    protected void initResounceData() {
        // The visible title is set here, before any view is looked up.
        setActivityTitle("忘记密码");
        tx_temp0 = (TextView)findViewById(R.id.tx_temp0);
        tx_temp10 = (TextView)findViewById(R.id.tx_temp10);

        edit_temp0 = (EditText)findViewById(R.id.edit_temp0);
        edit_temp1 = (EditText)findViewById(R.id.edit_temp1);
        edit_temp2 = (EditText)findViewById(R.id.edit_temp2);

        bt_temp0 = (Button)findViewById(R.id.bt_temp0);
        bt_temp1 = (Button)findViewById(R.id.bt_temp1);
        bt_temp2 = (Button)findViewById(R.id.bt_temp2);
    }

    @Override
    protected void initMainView() {
        // These views belong to the shared layout but play no part in the reset flow.
        bt_temp1.setVisibility(View.GONE);
        bt_temp2.setVisibility(View.GONE);
        tx_temp10.setVisibility(View.GONE);
        // The watcher re-evaluates the send-code control after every edit of the phone field.
        edit_temp0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 倒计时中(按钮显示秒数)不恢复点击
                if(edit_temp0.getText().toString().trim().length()==11&&(tx_temp0.getText().equals("重发")||tx_temp0.getText().equals("验证码"))){
                    // The control is enabled only when the trimmed phone is exactly 11 characters
                    // and the label is idle. For example, while the label reads "42s", any edit
                    // turns it gray and unclickable, and only onFinish restores it.
                    tx_temp0.setClickable(true);
                    tx_temp0.setBackgroundResource(R.drawable.buttoncorner_bgblue_textwhile);
                }else{
                    tx_temp0.setClickable(false);
                    tx_temp0.setBackgroundResource(R.drawable.buttoncorner_bggray_textwhile);
                }
            }
        });
        // Click handling is wired after the watcher, so both controls share one listener built
        // below.
        initMainUIListener();
    }

    private void initMainUIListener(){
        // One listener serves tx_temp0 and bt_temp0 and branches on the view id. Length checks
        // here use the untrimmed text, unlike the watcher.
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Requesting a code also requires a password of at least 6 characters, so the
                    // password is checked before any SMS is sent.
                    case R.id.tx_temp0:
                        if(OperateString.isNullString(edit_temp0.getText().toString())){
                            Toast.makeText(baseContext,"请输入手机号",Toast.LENGTH_SHORT).show();
                        }else if(edit_temp0.getText().toString().length()!=11){
                            Toast.makeText(baseContext,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                        }else if(OperateString.isNullString(edit_temp1.getText().toString())){
                            Toast.makeText(baseContext,"请输入密码",Toast.LENGTH_SHORT).show();
                        }else if(edit_temp1.getText().toString().length()<6){
                            Toast.makeText(baseContext,"请输入6位或以上的密码",Toast.LENGTH_SHORT).show();
                        }else{
                                checkPhoneNumber();
                        }
                    break;
                    // Submit repeats the phone and password checks and adds only a non-empty test
                    // for the SMS code, with no format check.
                    case  R.id.bt_temp0:
                        if(OperateString.isNullString(edit_temp0.getText().toString())){
                            Toast.makeText(baseContext,"请输入手机号",Toast.LENGTH_SHORT).show();
                        }else if(edit_temp0.getText().toString().length()!=11){
                            Toast.makeText(baseContext,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                        }else if(OperateString.isNullString(edit_temp1.getText().toString())){
                            Toast.makeText(baseContext,"请输入密码",Toast.LENGTH_SHORT).show();
                        }else if(edit_temp1.getText().toString().length()<6){
                                Toast.makeText(baseContext,"请输入6位以上的密码",Toast.LENGTH_SHORT).show();
                        }else if(OperateString.isNullString(edit_temp2.getText().toString())){
                                Toast.makeText(baseContext,"请输入验证码",Toast.LENGTH_SHORT).show();
                        }else {
                            addPhoneToIccid();
                        }
                    break;
                }
            }
        };
        // Both controls are guarded against a layout that lacks them.
        if(bt_temp0!=null){
            bt_temp0.setOnClickListener(myOnClickListener);
        }
        if(tx_temp0!=null){
            tx_temp0.setOnClickListener(myOnClickListener);
        }
    }



    /*检测手机号是否存在******************************************************************************************************************************************/
    protected void checkPhoneNumber() {
        // The response's "state" is compared as text with "200". Any other state shows the
        // not-registered alert, and malformed JSON is only logged, so the user sees nothing.
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    if(jsonObject.get("state").toString().equals("200")){
                        addMessageCode();
                    }else{
                        showAlertView("手机号未注册,请前往注册",1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // If building the JSON fails, the request is posted with an empty body.
        String myString = "";
        try {
            JSONObject myJsonObject = new JSONObject();
            myJsonObject.put("userPhone", edit_temp0.getText().toString());
            myString = myJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success, the callback chains straight into addMessageCode, so the SMS is requested
        // only for a known phone.
        sendJsonPostServer(HttpServer.checkPhoneNum, myString, true,myCallback);
    }


    /*发送手机验证码******************************************************************************************************************************************/
    protected void addMessageCode() {
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                // The result is not inspected, so any response disables the control. A new timer
                // starts only from an idle label, which avoids running two countdowns.
                tx_temp0.setClickable(false);
                if(tx_temp0.getText().equals("重发")||tx_temp0.getText().equals("验证码")){
                    // 60000 ms in 1000 ms steps gives about 60 ticks. Each tick shows whole
                    // seconds by integer division, so 42999 ms left becomes "42s".
                    myCountCode=new MyCountCode( 60000, 1000);
                    myCountCode.start();
                }
            }
        };
        String myString = "";
        try {
            JSONObject myJsonObject = new JSONObject();
            myJsonObject.put("userPhone", edit_temp0.getText().toString());
            myString = myJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendJsonPostServer(HttpServer.sendPhoneCode, myString, true,myCallback);
    }


    /*提交重置密码******************************************************************************************************************************************/
    protected void  addPhoneToIccid(){
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                    // The response is not parsed, so the success alert appears for any reply that
                    // reaches this callback.
                    showAlertView("重置密码成功",1);
            }
        };
        String myString = "";
        try {
            JSONObject myJsonObject = new JSONObject();
            // The server receives the phone, the new password and the SMS code under the keys
            // userPhone, pwd and smsCode.
            myJsonObject.put("userPhone", edit_temp0.getText().toString());
            myJsonObject.put("pwd", edit_temp1.getText().toString());
            myJsonObject.put("smsCode", edit_temp2.getText().toString());
            myString = myJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendJsonPostServer(HttpServer.appForgetPwd, myString, true,myCallback);
    }


     /*定时器验证码**********************************************************************************************************************************************/
    class MyCountCode extends CountDownTimer {  //倒计时定时器
        public MyCountCode(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // The null check skips updates once onDestroy has cleared the field.
            if(myCountCode!=null) {
                tx_temp0.setText(millisUntilFinished / 1000 + "s");
                tx_temp0.setBackgroundResource(R.drawable.buttoncorner_bggray_textwhile);
            }
        }
        @Override
        public void onFinish() {
            // The label goes back to "重发", which the watcher and addMessageCode both treat as
            // idle, so a new code can be requested.
            if(myCountCode!=null) {
                tx_temp0.setClickable(true);
                tx_temp0.setText("重发");
                tx_temp0.setBackgroundResource(R.drawable.buttoncorner_bgblue_textwhile);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the field is cleared, so no tick runs against a destroyed
        // screen.
        if(myCountCode!=null){
            myCountCode.cancel();
            myCountCode=null;
        }
    }

}

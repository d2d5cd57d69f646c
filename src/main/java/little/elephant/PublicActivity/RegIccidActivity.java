package little.elephant.PublicActivity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import little.elephant.DakaShop.DakaUi.activity.WebActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicUIFuction.CheckCodeDialog;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration: an unregistered phone, an image captcha before the SMS code, then the account is
 * created and the login screen is closed too.
 */
public class RegIccidActivity extends BaseActivity {

    private TextView tx_temp0;
    private EditText edit_temp0,edit_temp1,edit_temp2;
    private Button bt_temp0,bt_temp1,bt_temp2;
    private MyCountCode myCountCode = null;

    @Override
    protected int getContentView() {
        return R.layout.activity_reg_iccid;
    }

    @Override
    protected void initResounceData() {
        setActivityTitle("注册");
        tx_temp0 = (TextView)findViewById(R.id.tx_temp0);

        edit_temp0 = (EditText)findViewById(R.id.edit_temp0);
        edit_temp1 = (EditText)findViewById(R.id.edit_temp1);
        edit_temp2 = (EditText)findViewById(R.id.edit_temp2);

        bt_temp0 = (Button)findViewById(R.id.bt_temp0);
        bt_temp1 = (Button)findViewById(R.id.bt_temp1);
        bt_temp2 = (Button)findViewById(R.id.bt_temp2);
    }

    @Override
    protected void initMainView() {
        edit_temp0.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(edit_temp0.getText().toString().trim().length()==11){
                    tx_temp0.setClickable(true);
                    tx_temp0.setBackgroundResource(R.drawable.buttoncorner_bgblue_textwhile);
                }else{
                    tx_temp0.setClickable(false);
                    tx_temp0.setBackgroundResource(R.drawable.buttoncorner_bggray_textwhile);
                }
            }
        });
        initMainUIListener();
    }

    private void initMainUIListener(){
        myOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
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
                            registerPhone();
                        }
                    break;
                    case R.id.bt_temp1://服务协议
                        startActivity(new Intent(baseContext, WebActivity.class).putExtra("title", "服务协议").putExtra("url", "http://api.shopapp.example/flhtml/user_agreement.html"));
                    break;
                    case R.id.bt_temp2://隐私协议
                        startActivity(new Intent(baseContext, WebActivity.class).putExtra("title", "隐私协议").putExtra("url", "http://api.shopapp.example/privacy/1.html"));
                    break;
                }
            }
        };
        bt_temp0.setOnClickListener(myOnClickListener);
        bt_temp1.setOnClickListener(myOnClickListener);
        bt_temp2.setOnClickListener(myOnClickListener);
        tx_temp0.setOnClickListener(myOnClickListener);
    }



    /*检测手机号是否已注册******************************************************************************************************************************************/
    private void checkPhoneNumber() {
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                try {
                    // State "200" means the phone is registered already.
                    JSONObject jsonObject=new JSONObject(result);
                    if(jsonObject.get("state").toString().equals("200")){
                        showAlertView("手机号已注册,请直接登录",1);
                    }else{
                        showCheckCode();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        sendJsonPostServer(HttpServer.checkPhoneNum, myString, true,myCallback);
    }


    /*图形验证码,通过后发短信******************************************************************************************************************************************/
    private void showCheckCode() {
        CheckCodeDialog checkCodeDialog = new CheckCodeDialog(baseContext);
        checkCodeDialog.setOnSuccessCheckCodeListener(new CheckCodeDialog.OnSuccessCheckCodeListener() {
            @Override
            public void onSuccessCheckCode() {
                addMessageCode();
            }
        });
        checkCodeDialog.show();
    }


    /*发送手机验证码******************************************************************************************************************************************/
    private void addMessageCode() {
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                tx_temp0.setClickable(false);
                if(tx_temp0.getText().equals("重发")||tx_temp0.getText().equals("验证码")){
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


    /*提交注册******************************************************************************************************************************************/
    private void registerPhone(){
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                // The login screen closes itself on this broadcast.
                sendBroadcast(new Intent().setAction(LoginIccidActivity.ACTION).setPackage(getPackageName()));
                showAlertView("注册成功",1);
            }
        };
        String myString = "";
        try {
            JSONObject myJsonObject = new JSONObject();
            myJsonObject.put("userPhone", edit_temp0.getText().toString());
            myJsonObject.put("pwd", edit_temp1.getText().toString());
            myJsonObject.put("smsCode", edit_temp2.getText().toString());
            myString = myJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendJsonPostServer(HttpServer.appRegister, myString, true,myCallback);
    }


     /*定时器验证码**********************************************************************************************************************************************/
    class MyCountCode extends CountDownTimer {  //倒计时定时器
        public MyCountCode(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            if(myCountCode!=null) {
                tx_temp0.setText(millisUntilFinished / 1000 + "s");
                tx_temp0.setBackgroundResource(R.drawable.buttoncorner_bggray_textwhile);
            }
        }
        @Override
        public void onFinish() {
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
        if(myCountCode!=null){
            myCountCode.cancel();
            myCountCode=null;
        }
    }

}

/*
 * Adds registration on top of the forgotten-password form by overriding its hook methods. The view
 * steps set the title and the two agreement links. The phone check either shows an "already
 * registered" alert or opens the image captcha. The final submit posts the phone, password and SMS
 * code. Both requests build their body with phoneJson from the same inputs.
 */
package little.elephant.PublicActivity;

import android.content.Intent;
import android.view.View;

import little.elephant.DakaShop.DakaUi.activity.WebActivity;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicUIFuction.CheckCodeDialog;
import little.elephant.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration on the forgotten-password form: an unregistered phone, an image captcha before the
 * SMS code, then the account is created and the login screen is closed too.
 */
public class RegIccidActivity extends ForgetPassWordActivity {

    @Override
    protected void initResounceData() {
        super.initResounceData();
        setActivityTitle("注册");
    }

    @Override
    protected void initMainView() {
        super.initMainView();
        findViewById(R.id.tx_temp10).setVisibility(View.VISIBLE);
        View.OnClickListener agreementListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only bt_temp1 opens the service agreement; any other view given this listener,
                // which here is bt_temp2, opens the privacy page.
                if (v.getId() == R.id.bt_temp1) {//服务协议
                    startActivity(new Intent(baseContext, WebActivity.class).putExtra("title", "服务协议").putExtra("url", "http://api.shopapp.example/flhtml/user_agreement.html"));
                } else {//隐私协议
                    startActivity(new Intent(baseContext, WebActivity.class).putExtra("title", "隐私协议").putExtra("url", "http://api.shopapp.example/privacy/1.html"));
                }
            }
        };
        // Both buttons are made visible and share the one listener, which tells them apart by id.
        for (int id : new int[]{R.id.bt_temp1, R.id.bt_temp2}) {
            findViewById(id).setVisibility(View.VISIBLE);
            findViewById(id).setOnClickListener(agreementListener);
        }
    }

    /*检测手机号是否已注册,未注册先过图形验证码再发短信******************************************************************************************************************************************/
    @Override
    protected void checkPhoneNumber() {
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                try {
                    // State "200" means the phone is registered already.
                    JSONObject jsonObject=new JSONObject(result);
                    // The state is compared as text, so a numeric 200 and the string "200" both
                    // count as registered. A reply without "state", or one that is not JSON,
                    // throws and lands in the catch, so the user sees neither the alert nor the
                    // captcha.
                    if(jsonObject.get("state").toString().equals("200")){
                        showAlertView("手机号已注册,请直接登录",1);
                    }else{
                        // addMessageCode runs only from the captcha's success callback, so closing
                        // or failing the captcha never reaches it.
                        CheckCodeDialog checkCodeDialog = new CheckCodeDialog(baseContext);
                        checkCodeDialog.setOnSuccessCheckCodeListener(new CheckCodeDialog.OnSuccessCheckCodeListener() {
                            @Override
                            public void onSuccessCheckCode() {
                                addMessageCode();
                            }
                        });
                        checkCodeDialog.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // The check needs only the phone, so phoneJson(false) leaves out the password and SMS
        // code, while the submit below sends all three.
        sendJsonPostServer(HttpServer.checkPhoneNum, phoneJson(false), true,myCallback);
    }

    /*提交注册******************************************************************************************************************************************/
    @Override
    protected void addPhoneToIccid(){
        NetWorkCallbackInterface myCallback = new NetWorkCallbackInterface() {
            @Override
            public void showCallback(String result) {
                // The login screen closes itself on this broadcast.
                sendBroadcast(new Intent().setAction(LoginIccidActivity.ACTION).setPackage(getPackageName()));
                showAlertView("注册成功",1);
            }
        };
        sendJsonPostServer(HttpServer.appRegister, phoneJson(true), true,myCallback);
    }

    /** {userPhone}, with pwd and smsCode when withPassword. */
    private String phoneJson(boolean withPassword) {
        JSONObject myJsonObject = new JSONObject();
        try {
            // Each field is read when the body is built, so the request carries what the inputs
            // hold at that moment. If a put throws, the fields added before it are still returned.
            myJsonObject.put("userPhone", edit_temp0.getText().toString());
            if (withPassword) {
                myJsonObject.put("pwd", edit_temp1.getText().toString());
                myJsonObject.put("smsCode", edit_temp2.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return myJsonObject.toString();
    }
}

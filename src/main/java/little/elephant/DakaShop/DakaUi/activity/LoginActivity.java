/*
 * Login screen. It checks that the mobile field has 11 characters and the password is not empty,
 * posts both to the login API, and on code 200 saves the user info through NetUtils and closes.
 * The register and reset buttons both open RegActivity; reset adds type 1 to the intent.
 * onResume() closes the screen whenever NetUtils.accesstoken() is non-empty, so a login finished
 * on another screen also dismisses this one.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.R;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText mobileEt;
    private EditText pwdEt;
    private View loginBtn;
    private View regBtn;
    private View resetBtn;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mobileEt = findViewById(R.id.mobileEt);
        pwdEt = findViewById(R.id.pwdEt);
        loginBtn = findViewById(R.id.loginBtn);
        regBtn = findViewById(R.id.regBtn);
        resetBtn = findViewById(R.id.resetBtn);
        loginBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
        findViewById(R.id.dismiss_activity).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on return from RegActivity, so if that screen stored a token, this one
        // closes without a second login.
        if(!TextUtils.isEmpty(NetUtils.accesstoken())){
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dismiss_activity:
                finish();
                break;
            case R.id.loginBtn:
                login();
                break;
            case R.id.regBtn:
                startActivity(new Intent(this, RegActivity.class));
                break;
            case R.id.resetBtn:
                Intent intent2 = new Intent(this, RegActivity.class);
                // Adding type 1 is the only difference from the intent the register button sends.
                intent2.putExtra("type",1);
                startActivity(intent2);
                break;
        }
    }
    protected void login(){
        // Only the length is checked, not the characters, so any 11 characters go to the server.
        if(mobileEt.getText().length() != 11){
            MyToast.Toast("手机号不正确");
            return;
        }
        if(pwdEt.getText().length() == 0){
            MyToast.Toast("请输入密码");
            return;
        }
        ContentValues params = new ContentValues();
        params.put("mobile",mobileEt.getText().toString());
        params.put("pwd",pwdEt.getText().toString());
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.shopapp.example/api/user/login",params,new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                if(code == 200){
                    // The user info is stored before finish(), so a screen resumed next can
                    // already read the token.
                    NetUtils.storeUserInfo(json);
                    //登录成功，关闭页面
                    finish();
                }else{
                    // Any code other than 200 shows the server's message and keeps the screen open
                    // for another try.
                    MyToast.Toast(message);
                }
            }
        });
    }
}

/*
 * Offers three ways out of this screen: close it, open LoginActivity, or start a WeChat sign-in
 * through the Umeng share API with a type flag of 1 or 0. The profile Umeng returns is posted with
 * that flag through ApiAsyncTask. On code 200 the reply is stored with NetUtils.storeUserInfo and
 * the screen closes. onResume also closes the screen whenever NetUtils already holds a non-empty
 * access token, so coming back here after signing in on LoginActivity dismisses it.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.R;

import org.json.JSONObject;

public class Reg2Activity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg2);
        
        findViewById(R.id.regBtn).setOnClickListener(this);
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.wxloginBtn).setOnClickListener(this);
        findViewById(R.id.dismiss_activity).setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(NetUtils.accesstoken())) {
            finish();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("onActivityStopped", "onActivityStopped:onStop:" + getClass().toString());
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dismiss_activity:
                finish();
                break;
            case R.id.loginBtn:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.regBtn:
                // regBtn and wxloginBtn run the same authorization flow; the only difference is
                // the type value sent to the server, 1 here and 0 below.
                wxlogin(1);
                break;
            case R.id.wxloginBtn:
                wxlogin(0);
                break;
        }
    }
    
    /**
     * Returns at once and does all its work in the Umeng callbacks; type is captured by the
     * anonymous listeners and sent unchanged as the "type" field.
     */
    public void wxlogin(int type) {
        UMShareAPI.get(MainApplication.context()).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
            
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                ContentValues param = new ContentValues();
                // The Umeng "uid" entry is sent under the key unionid; a key missing from the map
                // gives null from get, which is put into the request as is.
                param.put("unionid", map.get("uid"));
                param.put("avatar", map.get("iconurl"));
                param.put("name", map.get("name"));
                param.put("type", type);
                
                // apiAsyncTask is the field inherited from BaseActivity and is overwritten on
                // every sign-in, so a second tap replaces the reference to a task that may still
                // be running.
                apiAsyncTask = new ApiAsyncTask(dakaContext);
                apiAsyncTask.execute("https://api.shop.example/api/user/wxlogin2", param, new ApiAsyncTask.OnApiListener() {
                    @Override
                    public void completionHandler(int code, String message, JSONObject json) {
                        if (code == 200) {
                            NetUtils.storeUserInfo(json);
                            finish();
                        } else {
                            MyToast.Toast(message);
                        }
                    }
                });
            }
            
            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                MyToast.Toast("微信授权失败");
            }
            
            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                MyToast.Toast("微信授权已取消");
            }
        });
    }
}

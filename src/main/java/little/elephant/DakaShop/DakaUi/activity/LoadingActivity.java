/*
 * Runs the launch screen. It clears a cached directory and the in-memory cache, and on the "qq"
 * channel it shows a consent panel until the user agrees once. It then fetches the remote config
 * through init(). A 200 reply stores the config and either shows an update dialog or calls
 * jump2main(), which opens MainActivity after two seconds and closes this screen; any other code
 * shows a retry dialog that calls init() again. The jump2main flag links update() to onResume():
 * choosing an optional update opens a browser and sets the flag, so the app moves on when the user
 * comes back.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.MyToast;
import little.elephant.DakaShop.DakaUi.utils.NetUtils;
import little.elephant.DakaShop.DakaUi.utils.Utils;
import little.elephant.PublicActivity.MainActivity;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.PublicDataFuction.SimulatorUtil;
import little.elephant.R;

import org.json.JSONObject;

public class LoadingActivity extends BaseActivity{
    /**
     * Set only by the update button at level 1, while the browser is in front.
     */
    protected boolean jump2main = false;
    protected TextView content;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimulatorUtil.translucentStatusBar(this,true);
        setContentView(R.layout.activity_loading);
        // If deleting the first path throws, the second path is deleted instead; an exception from
        // that second delete is not caught here.
        try{
            Utils.deleteDir(Utils.filePath());
        }catch (Exception e){
            Utils.deleteDir(Utils.newFilePath());
        }
        if(MainApplication.mCache!=null){
            MainApplication.mCache.evictAll();
        }
        // Consent is kept in the "common" preferences, so once it is given, later launches skip
        // the panel and go straight to init().
        SharedPreferences sp = MainApplication.context().getSharedPreferences("common", MODE_PRIVATE);
        boolean agreement = sp.getBoolean("agreement", false);
        // Only the "qq" channel without stored consent sees the panel; every other case calls
        // init() at once.
        if ("qq".equals(MainApplication.CHANNEL) && !agreement) {
            findViewById(R.id.agreement).setVisibility(View.VISIBLE);
            content = (TextView) findViewById(R.id.content);
            SpannableStringBuilder value = new SpannableStringBuilder();
            value.append("请务必审慎阅读、充分理解服务协议和隐私策略，包括但不限于：为了向你提供更好的服务，我们需要收集你的设备信息、图片管理、地理位置等个人信息。你可以在设置里管理你的授权。\n你可阅读《服务协议》和《隐私协议》了解详细信息。如你同意，请点击同意开始接受我们的服务。");
            // The spans use character offsets into the text above, end exclusive: 88 to 94 for the
            // service terms link and 95 to 101 for the privacy link. Any edit to the text must
            // move these numbers with it, or the links land on the wrong words.
            value.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoadingActivity.this, WebActivity.class);
                    intent.putExtra("title", "服务协议");
                    intent.putExtra("url", "http://api.shopapp.example/flhtml/user_agreement.html");
                    startActivity(intent);
                }
            }, 88, 94, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour span covers the same range as the click span so that the tappable words
            // stand out.
            value.setSpan(new ForegroundColorSpan(Color.parseColor("#E8541E")), 88, 94, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(LoadingActivity.this, WebActivity.class);
                    intent.putExtra("title", "隐私协议");
                    intent.putExtra("url", "http://api.shopapp.example/privacy/1.html");
                    startActivity(intent);
                }
            }, 95, 101, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            value.setSpan(new ForegroundColorSpan(Color.parseColor("#E8541E")), 95, 101, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(value);
            findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining saves nothing, so the panel comes back on the next launch.
                    finish();
                }
            });
            findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // apply() writes in the background; init() does not read this flag, so it need
                    // not wait for the write.
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("agreement", true);
                    editor.apply();
                    init();
                }
            });
        } else {
            init();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set by update() when the user picked the optional update, so returning from the browser
        // continues to the main screen.
        if(jump2main){
            jump2main();
        }
    }
    /**
     * Builds the update dialog from level, link and desc in the "config" preferences. The dialog
     * cannot be cancelled, and at level 2 it has no "later" button, so the update button is the
     * only way out.
     */
    protected void update(){
        SharedPreferences sharedPreferences= getSharedPreferences("config", Context.MODE_PRIVATE);
        // Defaults to 0 when missing; init() calls this only when its own reply carries a level
        // above 0.
        final int level = sharedPreferences.getInt("level", 0);
        final String link = sharedPreferences.getString("link", "");
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("版本更新").setMessage(sharedPreferences.getString("desc",""));

        alertDialog.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openBrowser(link);
                // At level 2 the dialog is rebuilt after the link opens, so it keeps coming back.
                if(level == 2){
                    //强制更新，再次弹出更新对话框
                    update();
                }else{
                    // No jump now because the browser is in front; onResume() does the jump when
                    // the user returns.
                    jump2main = true;
                }
            }
        });
        if(level != 2){
            alertDialog.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // "Later" skips the browser and goes on after the usual two-second delay.
                    jump2main();
                }
            });
        }

        // 显示出该对话框
        alertDialog.create().show();
    }

    protected void retry(){
        // The config reply can arrive after the screen has closed, and showing a dialog on a
        // finished activity fails, so nothing is shown then.
        if(isFinishing() || isDestroyed()){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("初始化失败").setMessage("请先检查网络状况，然后点击重试。");
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Retry runs the same fetch again, so repeated failures can bring this dialog back
                // any number of times.
                init();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LoadingActivity.this.finish();
            }
        });
        builder.create().show();
    }
    /**
     * Fetches the remote config. Code 200 stores it, then shows the update prompt when the
     * config's update level asks for one, else moves on; any other code offers a retry. Each call
     * builds a new ApiAsyncTask.
     */
    protected void init(){
        apiAsyncTask = new ApiAsyncTask(dakaContext);
        apiAsyncTask.execute("https://api.shopapp.example/api/index/config",null, new ApiAsyncTask.OnApiListener() {
            @Override
            public void completionHandler(int code, String message, JSONObject json) {
                if(code == 200){
                    // The window_* values are copied into MainApplication only when window_Title
                    // is non-empty; otherwise the earlier values stay as they were.
                    String title = json.optString("window_Title");
                    if(!TextUtils.isEmpty(title)) {
                        MainApplication.window_Title = title;
                        MainApplication.window_SubTitle = json.optString("window_SubTitle");
                        MainApplication.window_Message = json.optString("window_Message");
                        MainApplication.window_Rbutton = json.optString("window_Rbutton");
                        MainApplication.window_Ropen = json.optString("window_Ropen");
                        MainApplication.window_Rlink = json.optString("window_Rlink");
                        MainApplication.window_RNlink = json.optString("window_RNlink");
                        MainApplication.window_Lbutton = json.optString("window_Lbutton");
                        MainApplication.window_Lopen = json.optString("window_Lopen");
                        MainApplication.window_Llink = json.optString("window_Llink");
                        MainApplication.window_LNlink = json.optString("window_LNlink");
                    }

                    NetUtils.storeConfig(json);
                    // Defaults to 1 when the key is missing, and is saved in the "common"
                    // preferences.
                    int review_status = json.optInt("review_status",1);
                    SharedPreferences sharedPreferences= MainApplication.context().getSharedPreferences("common", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("review_status", review_status);
                    editor.apply();
                    JSONObject update = json.optJSONObject("update");
                    // A missing update object counts as level 0, which leads straight to
                    // jump2main().
                    int level = update!=null? update.optInt("level"):0;


                    Log.e("tbk0401","tbk0401,tag2,"+level);
                    // Level 1 offers the update and level 2 forces it; without one, go on.
                    if(level > 0){
                        update();
                    }else{
                        jump2main();
                    }
                }else{
                    //提醒重试
                    retry();
                }
            }
        });
    }
    protected void jump2main(){
        // new Handler() uses the looper of the calling thread. The two-second delay keeps the
        // splash visible before MainActivity starts and this screen finishes.
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }
    protected void openBrowser(String url){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // When no app can view the link, nothing is started and a toast asks the user to get a
        // browser.
        if(intent.resolveActivity(getPackageManager())!=null) {
            startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }else{
            MyToast.Toast("请下载浏览器");
        }
    }
}

/*
 * Common base for the app's screens: each one subscribes to the logout broadcast and closes itself
 * when it arrives, reports resume and pause to the Umeng analytics agent, and can post JSON to a
 * server or offer a search built from clipboard text. sendJsonPostServer adds device and account
 * fields to the caller's JSON through joinDeviceData, sends it with OkHttp, and answers on the UI
 * thread through NetWorkCallbackInterface. autoSearch shows at most one dialog per call, either
 * for the clipboard text or for a popup described by static fields on MainApplication. The
 * broadcast receiver registered in onCreate is only unregistered in onDestroy.
 */
package little.elephant.DakaShop.DakaUi.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Map;

import little.elephant.DakaShop.DakaUi.utils.ApiAsyncTask;
import little.elephant.DakaShop.DakaUi.utils.CustomDialog;
import little.elephant.DakaShop.DakaUi.utils.JumpUtils;
import little.elephant.PublicActivity.MainApplication;
import little.elephant.PublicDataFuction.HttpServer;
import little.elephant.PublicDataFuction.OperateString;
import little.elephant.PublicDataFuction.SharedPClass;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public abstract class BaseActivity extends AndroidPopupActivity {
    /**
     * Set to this activity in onCreate and used for toasts, progress dialogs and preference reads,
     * so it is null until onCreate has run.
     */
    public Context dakaContext;
    protected ExitListenerReceiver exitReceiver;
    /**
     * Subclasses store each request's task here, and every new request replaces the reference to
     * the previous one.
     */
    protected ApiAsyncTask apiAsyncTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dakaContext = this;
        // The receiver goes on the app-wide LocalBroadcastManager, so one LOGOUT broadcast reaches
        // every open screen that derives from this class. Each screen finishes itself, which
        // empties the back stack.
        exitReceiver = new ExitListenerReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MainApplication.LOGOUT);
        LocalBroadcastManager.getInstance(MainApplication.context()).registerReceiver(exitReceiver, intentFilter);
    }

    /**
     * 接受退出广播后，销毁所有界面
     */
    private class ExitListenerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the activity that registered this receiver is closed; the broadcast's content
            // is not read.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics agent sees when each
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onSysNoticeOpened(String title, String content, Map<String, String> extMap) {
        // Opening a system notification here is only logged; nothing navigates.
        Log.d("OnMiPushSysNoticeOpened", "title: " + title + ", content: " + content + ", extMap: " + extMap);
    }

    /**
     * Gets the server's "data" field as a string on the UI thread, and only when the reply has
     * code 200.
     */
    public interface NetWorkCallbackInterface{
        public void showCallback(String rcontent);
    }

    /**
     * Builds the request body by merging device fields into the caller's JSON object, or into an
     * empty one when content is a null string. Keys the caller already set with these names are
     * overwritten.
     */
    private String joinDeviceData(String content){
        String datacontent = "";
        try {
            JSONObject adddatainfo;
            if (OperateString.isNullString(content)) {
                adddatainfo = new JSONObject();
            } else {
                adddatainfo = new JSONObject(content);
            }
            adddatainfo.put("imei", SharedPClass.getParam("deviceId", dakaContext));
            adddatainfo.put("appVersion", SharedPClass.getParam("appVersion", dakaContext));
            adddatainfo.put("systemType", "1");
            adddatainfo.put("modelType", Build.BRAND + Build.MODEL);
            adddatainfo.put("source", SharedPClass.getParam("appChannel", dakaContext));
            // Phone number and user id are added only when the stored "accountlogn" value is "1";
            // otherwise the request carries just the device fields.
            if(SharedPClass.getParam("accountlogn", dakaContext).equals("1")){
                adddatainfo.put("phone", SharedPClass.getParam("userPhone", dakaContext));
                adddatainfo.put("userId", SharedPClass.getParam("id", dakaContext));
            }
            datacontent = adddatainfo.toString();
        } catch (Exception e){
            e.printStackTrace();
        }
        return datacontent;
    }

    /**
     * Posts content plus device data to serverurl without blocking. isShow controls both the
     * progress dialog and most error toasts, and callback runs only on a code-200 reply.
     */
    public void sendJsonPostServer(String serverurl,String content, final Boolean isShow, final NetWorkCallbackInterface callback){
        if(isShow) {
            HttpServer.buildProgressDialog(dakaContext);
        }
        // A new OkHttpClient is built for every call, and no client is shared between requests.
        OkHttpClient client = new OkHttpClient();

        MediaType JSON=MediaType.parse("application/json; charset=utf-8");
        RequestBody body=RequestBody.create(JSON,joinDeviceData(content));
        Request request=new Request.Builder().post(body).url(serverurl)
                .addHeader("appid", "WECHAT_APPID_PLACEHOLDER").addHeader("app_id", "WECHAT_APP_ID_PLACEHOLDER").build();
        // Kept for the log line printed once the reply arrives; it holds the caller's content
        // before the device fields are added.
        final String printString = serverurl + ":" + content;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure callbacks arrive off the UI thread, so the dialog and toast are posted
                // back to it. With isShow false a failure is silent and callback is never called.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isShow) {
                            HttpServer.cancelProgressDialog();
                            Toast.makeText(dakaContext, HttpServer.webFail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // The body is read on the network thread, and only the resulting string is handed
                // to the UI thread. A connection lost while reading it is handled as a failure.
                final String result;
                try {
                    result=response.body().string();//元数据
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            System.out.println("网络返回:" + printString + ":" + result);
                            JSONObject msg = new JSONObject(result);
                            // For example, a reply of {"code":200,"data":{"n":1}} passes
                            // "{\"n\":1}" to callback. Any other code shows the server's "message"
                            // as a toast even when isShow is false.
                            if (msg.getInt("code") == 200) {
                                String messageinfo = msg.get("data").toString();
                                callback.showCallback(messageinfo);
                            }
                            else {
                                Toast.makeText(dakaContext, msg.get("message").toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // Reached when the reply is not JSON or lacks "code", "data" or
                            // "message", or when callback itself throws.
                            if(isShow) {
                                Toast.makeText(dakaContext, HttpServer.webError, Toast.LENGTH_SHORT).show();
                            }
                            e.printStackTrace();
                        } finally {
                            // Runs on every path through the handler, so the progress dialog
                            // opened at the start is always closed once a response arrives.
                            if(isShow) {
                                HttpServer.cancelProgressDialog();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Shows at most one dialog per call. Clipboard text has priority over the popup configured on
     * MainApplication, and LoadingActivity never shows either.
     */
    public void autoSearch() {
        if (this instanceof LoadingActivity) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            final ClipData primaryClip = cm.getPrimaryClip();
            ClipData.Item itemAt = null;
            // Only the first clip item is read; an empty or missing clip, or a non-text item,
            // falls through to the popup check.
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                itemAt = primaryClip.getItemAt(0);
            }
            if (itemAt != null && itemAt.getText() != null) {
                final String text = itemAt.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
                    customBuilder.setTitle("商品搜索")
                            .setSubTitle("检测到复制内容")
                            .setMessage(text);

                    // Taobao search gets the raw clipboard text as "keyword".
                    customBuilder.setPositiveButton("淘宝搜索", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BaseActivity.this, TbSearchListActivity.class);
                            intent.putExtra("keyword", text);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });

                    customBuilder.setNegativeButton("其他搜索", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
                            // The checks run in order, so text that contains both ".vip.com" and
                            // ".jd.com" gets isPdd 3. Text that matches none of the three gets 1.
                            if (text.contains(".vip.com")){
                                intent.putExtra("isPdd", 3);
                            }
                            else if(text.contains(".suning.com")){
                                intent.putExtra("isPdd", 4);
                            }
                            else if(text.contains(".jd.com")){
                                intent.putExtra("isPdd", 2);
                            }
                            else {
                                intent.putExtra("isPdd", 1);
                            }
                            intent.putExtra("word", text);
                            startActivity(intent);
                            dialog.cancel();
                        }
                    });

                    customBuilder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    CustomDialog customDialog = customBuilder.create();
                    // Each of the three buttons calls dialog.cancel(), so this listener runs
                    // whichever one is tapped. It replaces the clip with empty text, which the
                    // isEmpty check skips, so the same text does not bring the dialog back next
                    // time.
                    customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            //清空剪切板
                            ClipData newClipData = ClipData.newPlainText("text", "");
                            cm.setPrimaryClip(newClipData);
                        }
                    });

                    customDialog.show();
                    return;
                }
            }
        }
        // The popup is shown only when MainApplication.window_Title is non-empty. Its button
        // labels and the targets handed to JumpUtils.jump2 all come from the same static fields.
        if(!TextUtils.isEmpty(MainApplication.window_Title)) {
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
            customBuilder.setTitle(MainApplication.window_Title)
                    .setMessage(MainApplication.window_Message);
            if(!TextUtils.isEmpty(MainApplication.window_SubTitle)){
                customBuilder.setSubTitle(MainApplication.window_SubTitle);
            }
            customBuilder.setPositiveButton(MainApplication.window_Lbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    JumpUtils.jump2(BaseActivity.this, MainApplication.window_Llink, MainApplication.window_Lopen, MainApplication.window_LNlink);
                    dialog.cancel();
                }
            });

            customBuilder.setNegativeButton(MainApplication.window_Rbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    JumpUtils.jump2(BaseActivity.this, MainApplication.window_Rlink, MainApplication.window_Ropen, MainApplication.window_RNlink);
                    dialog.cancel();
                }
            });

            // The neutral button gets an empty label and only closes the dialog.
            customBuilder.setNeutralButton("", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            CustomDialog customDialog = customBuilder.create();
            customDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });

            customDialog.show();
            // Clearing the title makes this popup a one-time dialog: later calls, from this screen
            // or any other, skip it until window_Title is set again.
            MainApplication.window_Title =null;
            return;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 在销毁界面时，反注册广播接收器
     */
    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy() matches the registration in onCreate. Without it
        // the app-wide broadcast manager would keep this finished activity reachable.
        LocalBroadcastManager.getInstance(MainApplication.context()).unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

}

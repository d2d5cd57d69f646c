package little.elephant.DakaShop.DakaUi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Runs one NetUtils.doPost on a background thread and calls the listener back on the main thread.
 * Each execute starts its own thread, so one instance can serve several requests.
 */
public class ApiAsyncTask {

    /**
     * context may be null. Nothing is done with it; the reply is delivered even when the screen
     * has closed.
     */
    public ApiAsyncTask(Context context) {
    }

    /**
     * params may be null. The token is added as "accesstoken" when one exists. The listener gets
     * the reply's code and message and the whole flat reply, e.g. {code, message, list}. A failed
     * request gives code -1, the ToastException message and a null json.
     */
    public void execute(final String url, ContentValues params, final OnApiListener listener) {
        if (null == params) {
            params = new ContentValues();
        }
        String token = NetUtils.accesstoken();
        if (!TextUtils.isEmpty(token)) {
            params.put("accesstoken", token);
        }
        final ContentValues requestParams = params;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                JSONObject json;
                try {
                    json = NetUtils.doPost(url, requestParams);
                    code = json.optInt("code");
                    message = json.optString("message");
                } catch (ToastException e) {
                    code = -1;
                    message = e.getMessage();
                    json = null;
                }
                final int c = code;
                final String m = message;
                final JSONObject j = json;
                //回到主线程回调
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.completionHandler(c, m, j);
                    }
                });
            }
        }).start();
    }

    public interface OnApiListener {
        void completionHandler(int code, String message, JSONObject json);
    }
}

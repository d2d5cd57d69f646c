// Stand-in for the Kepler (JD) SDK: init answers onSuccess; there is no JD app here, so a page answers onStatus(3, url) on the main thread.
package com.kepler.jd.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {

    private static final WebViewService webViewService = new WebViewService();

    public static void asyncInitSdk(Context context, String appKey, String appSecret, final AsyncInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public static WebViewService getWebViewService() {
        return webViewService;
    }

    public static class WebViewService {

        public void openAppWebViewPage(Context context, final String url, KeplerAttachParameter parameter, final OpenAppAction action) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    action.onStatus(3, url);
                }
            });
        }
    }
}

// Stand-in for the Umeng share SDK: WeChat sign-in answers onComplete on the main thread with a stand-in account.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /**
     * The activity is ignored and no authorization happens, unlike Umeng, which asks the WeChat
     * app for consent first.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
        final Map<String, String> map = new HashMap<>();
        map.put("uid", "wx-standin-uid");
        map.put("name", "微信用户");
        map.put("iconurl", "https://api.shop.example/standin/wx-avatar.png");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(media, 0, map);
            }
        });
    }
}

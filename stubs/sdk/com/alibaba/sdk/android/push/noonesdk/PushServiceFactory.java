// Stand-in for the Aliyun push SDK: a push service that connects nowhere; register answers onSuccess on the main thread.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final String DEVICE_ID = "push-standin-device-0001";

    private static final CloudPushService service = new CloudPushService() {
        @Override
        public String getDeviceId() {
            return DEVICE_ID;
        }

        @Override
        public void register(Context context, final CommonCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(DEVICE_ID);
                }
            });
        }
    };

    /**
     * This does nothing here, whereas the Aliyun push SDK's init sets up the push service before
     * register.
     */
    public static void init(Context context) {
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }
}

// Stand-in for the Aliyun push SDK: the push service handed out by PushServiceFactory.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    String getDeviceId();

    void register(Context context, CommonCallback callback);
}

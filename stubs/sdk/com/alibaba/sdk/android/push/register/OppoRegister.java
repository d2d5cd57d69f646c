// Stand-in for the Aliyun push SDK's OPPO channel: registers nothing.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}

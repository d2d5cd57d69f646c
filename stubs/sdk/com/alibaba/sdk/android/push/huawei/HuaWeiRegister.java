// Stand-in for the Aliyun push SDK's Huawei channel: registers nothing.
package com.alibaba.sdk.android.push.huawei;

import android.content.Context;

public class HuaWeiRegister {

    public static void register(Context context) {
    }
}

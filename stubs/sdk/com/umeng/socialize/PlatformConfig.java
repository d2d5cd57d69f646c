// Stand-in for the Umeng share SDK: the WeChat keys are not used here.
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }
}

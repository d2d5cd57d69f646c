// Stand-in for the Aliyun push SDK: the base activity of notice-opening screens; it receives no notices here.
package com.alibaba.sdk.android.push;

import android.app.Activity;

import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {

    protected abstract void onSysNoticeOpened(String title, String content, Map<String, String> extMap);
}

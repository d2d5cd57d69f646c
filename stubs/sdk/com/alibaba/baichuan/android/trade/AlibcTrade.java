// Stand-in for the Baichuan (Taobao) trade SDK: there is no Taobao app here, so openByUrl opens nothing and answers nothing.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;

public class AlibcTrade {

    public static void openByUrl(Activity activity, String title, String url, Object webView,
                                 WebViewClient webViewClient, WebChromeClient webChromeClient,
                                 AlibcShowParams showParams, Object taokeParams, Object trackParams,
                                 AlibcTradeCallback callback) {
    }
}

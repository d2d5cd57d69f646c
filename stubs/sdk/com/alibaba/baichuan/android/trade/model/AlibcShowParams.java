// Stand-in for the Baichuan (Taobao) trade SDK: how a page would be shown; nothing is shown here, so the settings are dropped.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    public void setOpenType(OpenType openType) {
    }

    public void setClientType(String clientType) {
    }

    public void setBackUrl(String backUrl) {
    }
}

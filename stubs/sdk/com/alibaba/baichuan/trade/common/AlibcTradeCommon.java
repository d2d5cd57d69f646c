// Stand-in for the Baichuan (Taobao) trade SDK: the debug switch; turns on nothing.
package com.alibaba.baichuan.trade.common;

public class AlibcTradeCommon {

    public static void turnOnDebug() {
    }
}

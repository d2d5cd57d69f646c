// Stand-in for the Baichuan (Taobao) trade SDK: where a page would open.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Native
}

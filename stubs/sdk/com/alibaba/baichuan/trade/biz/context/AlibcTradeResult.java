// Stand-in for the Baichuan (Taobao) trade SDK: a trade result; never made here.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}

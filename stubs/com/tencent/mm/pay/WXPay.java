/*
 * Stand-in for WeChat's pay SDK (a billing service, not rebuilt here). It reads the order and answers
 * unpaid (ERR_FAIL) unless a test's own call sets another answer; an order without prepayid is ERR_ORDER.
 */
package com.tencent.mm.pay;

import android.content.Context;

public class WXPay {
    public static final int ERR_OK = 0;
    public static final int ERR_FAIL = -1;
    public static final int ERR_CANCEL = -2;
    public static final int ERR_ORDER = -5;
    private static int sTestAnswer = ERR_FAIL;

    public static void setTestAnswer(int answer) {
        sTestAnswer = answer;
    }

    public WXPay(Context context) {
    }

    public int pay(String order) {
        return order.contains("prepayid=") ? sTestAnswer : ERR_ORDER;
    }
}

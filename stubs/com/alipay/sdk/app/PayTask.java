/*
 * Stand-in for Alipay's SDK PayTask (a billing service, not rebuilt here). It reads the signed order and
 * answers unpaid ("4000") unless a test's own call sets another status; an unsigned order fails ("4001").
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String sTestResultStatus = "4000";

    public static void setTestResultStatus(String resultStatus) {
        sTestResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        boolean signed = orderInfo.contains("&sign=");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", signed ? sTestResultStatus : "4001");
        result.put("result", signed ? orderInfo : "");
        result.put("memo", signed ? "" : "order not signed");
        return result;
    }
}

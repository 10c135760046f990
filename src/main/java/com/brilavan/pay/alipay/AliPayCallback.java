package com.brilavan.pay.alipay;

/**
 * Receives the outcome of one payment as success, failure or cancel, each with a reason text.
 */
public interface AliPayCallback {
    void onPaySuccess(String reason);

    void onPayFail(String reason);

    void onPayCancel(String reason);
}

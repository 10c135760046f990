/*
 * Holds one WeChat payment outcome built by WeChatPayApi: a result code, a short title, a reason
 * text and the SDK's own return code. It can only be created inside this package, and its fields
 * never change.
 */
package com.brilavan.pay.wechat;

// retCode: 1 成功, 0 失败, 2 取消; reasonCode: 微信SDK的返回码
public class WeChatPayResult {
    private final int mRetCode;
    private final String mDesc;
    private final String mReason;
    private final int mReasonCode;

    WeChatPayResult(int retCode, String desc, String reason, int reasonCode) {
        mRetCode = retCode;
        mDesc = desc;
        mReason = reason;
        mReasonCode = reasonCode;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getReason() {
        return mReason;
    }

    public int getReasonCode() {
        return mReasonCode;
    }
}

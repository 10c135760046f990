/*
 * Carries one payment from the game to an agent and back. Pay id and price are fixed at
 * construction; trade id, userdata, fee code, description, result and reason are filled in along
 * the way and then read by the game's listener.
 */
package com.brilavan.pay.manager;

public class PayParams {
    private int mPayId;
    private int mPayPrice;
    /**
     * Trade id and userdata start empty, while code, description and reason start null.
     */
    private String mTradeId = "";
    private String mUserdata = "";
    private String mPayCode = null;
    private String mPayDesc = null;
    /**
     * Stays -1 until an agent sets a result, which is why callers wait for it to change.
     */
    private int mPayResult = -1;
    private String mReason = null;
    private int mReasonCode = 0;

    public PayParams(int payId, int payPrice) {
        mPayId = payId;
        mPayPrice = payPrice;
    }

    public int getPayId() {
        return mPayId;
    }

    public int getPayPrice() {
        return mPayPrice;
    }

    public String getTradeId() {
        return mTradeId;
    }

    public void setTradeId(String tradeId) {
        mTradeId = tradeId;
    }

    public String getUserdata() {
        return mUserdata;
    }

    public void setUserdata(String userdata) {
        mUserdata = userdata;
    }

    public String getPayCode() {
        return mPayCode;
    }

    public void setPayCode(String payCode) {
        mPayCode = payCode;
    }

    public String getPayDesc() {
        return mPayDesc;
    }

    public void setPayDesc(String payDesc) {
        mPayDesc = payDesc;
    }

    // 0 成功, 1 失败, 2 取消, -2 未初始化, -3 无计费点
    public int getPayResult() {
        return mPayResult;
    }

    public void setPayResult(int payResult) {
        mPayResult = payResult;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public int getReasonCode() {
        return mReasonCode;
    }

    public void setReasonCode(int reasonCode) {
        mReasonCode = reasonCode;
    }

    @Override
    public String toString() {
        // For example, "result=0 reason=支付成功 code=ali001 desc=PayDemo-60钻石".
        return "result=" + mPayResult + " reason=" + mReason + " code=" + mPayCode + " desc=" + mPayDesc;
    }
}

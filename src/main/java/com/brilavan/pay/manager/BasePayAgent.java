/*
 * Holds what every pay agent shares: the fee table read from assets, an init flag and the game's
 * listener. A subclass calls initFeeInfo, which also sets up Utils, then calls onInitFinish once
 * it is ready, and hands each finished PayParams to onPayFinish.
 */
package com.brilavan.pay.manager;

import android.content.Context;
import android.util.Log;

import com.brilavan.core.kinetic.common.param.Utils;

public abstract class BasePayAgent {
    private static final String TAG = "BasePayAgent";

    public interface PayListener {
        void onPayFinish(PayParams payParams);
    }

    protected FeeInfo mFeeInfo = null;
    private boolean mInited = false;
    private PayListener mPayListener = null;

    public abstract int getPayType();

    public abstract int getPayAttribute();

    public abstract String getFeeInfoFileName();

    // 游戏给的支付结果回调
    public void setPayListener(PayListener listener) {
        mPayListener = listener;
    }

    public boolean isInited() {
        return mInited;
    }

    /**
     * Returns false and leaves mFeeInfo as it was when the asset is missing or an item cannot be
     * parsed. Utils is set up even then.
     */
    protected boolean initFeeInfo(Context context) {
        Utils.init(context);
        try {
            mFeeInfo = new FeeInfo(context, getFeeInfoFileName());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "fee data " + getFeeInfoFileName(), e);
            return false;
        }
    }

    protected void onInitFinish() {
        mInited = true;
    }

    protected void onPayFinish(PayParams payParams) {
        // Without a listener, the result is dropped.
        if (mPayListener != null) {
            mPayListener.onPayFinish(payParams);
        }
    }
}

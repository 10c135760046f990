/*
 * Connects the pay-agent framework to WeChatPayApi. init loads the fee data file and starts the
 * API. pay settles on an order description, taken from the caller or from the fee data, and
 * submits the price, description, user data and trade id. The API's asynchronous result is turned
 * into PayParams result codes and reported through onPayFinish.
 */
package com.brilavan.pay.agents;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.PayParams;
import com.brilavan.pay.wechat.WeChatPayApi;
import com.brilavan.pay.wechat.WeChatPayResult;

public class WeChatAgent extends BasePayAgent
{
    public String TAG = "WeChatAgent";
    public static final int PAYTYPE = 11;
    public static final int PAYATTR = 2;
    public static final String PAYFILE = "feedata_wx.xml";

    /**
     * Set as soon as the fee data loads and the API init is requested, before the API's own init
     * callback fires; that callback later forwards onInitFinish to the base class.
     */
    boolean isInited = false;

    public boolean init(final Context context)
    {
        if (isInited) {
            return true;
        }
        if (initFeeInfo(context)){ //Fee data.
            WeChatPayApi.getInstance().init(context, new WeChatPayApi.WeChatPayInitCallback() {
                @Override
                public void onInitFinish() {
                    WeChatAgent.this.onInitFinish();
                }
            });
            isInited = true;
        }
        return isInited;
    }

    public void pay(Activity activity, final PayParams payParams)
    {
        // No init attempt is made here; the payment is reported at once as -2.
        if (!isInited()) {
            payParams.setPayResult(-2);
            onPayFinish(payParams);
            return ;
        }

        int payid = payParams.getPayId();
        int price = payParams.getPayPrice();
        String desc = payParams.getPayDesc();
        String userdata = payParams.getUserdata();
        // A description supplied by the caller wins. The fee item is consulted only when that
        // description is null or empty, and its text is written back into payParams.
        if (desc == null || desc.length() <= 0) {
            FeeInfo.FeeItem item = mFeeInfo.getFeeItem(payid, price);
            if (item != null) {
                desc = item.getDesc();
                payParams.setPayDesc(desc);
            }
        }
        // With no description from either source, the order is not sent and the result is -3.
        if (desc != null && desc.length() > 0) {
            WeChatPayApi.getInstance().pay(price, desc, userdata, payParams.getTradeId(), new WeChatPayApi.WeChatPayCallback() {
                @Override
                public void onResult(WeChatPayResult result) {
                    Log.i(TAG, "onResult" + result.getDesc() + "-" + result.getReason());
                    // Reason and reason code are copied whatever the return code. Then return code
                    // 1 maps to result 0, 0 to 1 and 2 to 2, so the API's numbering differs from
                    // PayParams'.
                    payParams.setReason(result.getReason());
                    payParams.setReasonCode(result.getReasonCode());
                    int retCode = result.getRetCode();
                    if (retCode == 1)
                    {
                        payParams.setPayResult(0);
                    }
                    else if (retCode == 0) {
                        payParams.setPayResult(1);
                    }
                    else if (retCode == 2) {
                        payParams.setPayResult(2);
                    }
                    onPayFinish(payParams);
                }
            });
        } else {
            payParams.setPayResult(-3);
            onPayFinish(payParams);
        }
    }

    @Override
    public int getPayType() {
        return PAYTYPE;
    }

    @Override
    public int getPayAttribute() {
        return PAYATTR;
    }

    @Override
    public String getFeeInfoFileName() {
        return PAYFILE;
    }
}

/*
 * Connects the pay-agent framework to the AliPayLoader backend. init loads this agent's fee data
 * file and then picks a backend through AliPayLoader. pay looks up the fee item for the requested
 * id and price, builds a description and hands the order to the loader. Every outcome becomes a
 * result code in the PayParams and goes to onPayFinish, either at once or later from the loader's
 * callback.
 */
package com.brilavan.pay.agents;

import android.app.Activity;
import android.content.Context;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.alipay.AliPayCallback;
import com.brilavan.pay.alipay.AliPayLoader;
import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.FeeInfo;
import com.brilavan.pay.manager.PayParams;

public class AliPayAgent extends BasePayAgent {
    private static final String TAG = "AliPayAgent";
    public static final int PAYTYPE = 10;
    public static final int PAYATTR = 2;
    public static final String PAYFILE = "feedata_ali.xml";

    /**
     * onInitFinish is called only when both the fee data and a backend load; otherwise false is
     * returned and a later call tries both again.
     */
    public boolean init(final Context context) {
        if (isInited()) {
            return true;
        }
        if (initFeeInfo(context)) { // 初始化fee data.
            boolean ret = AliPayLoader.init(context);
            if (ret) {
                onInitFinish();
                return true;
            }
        }
        return false;
    }

    public void pay(Activity activity, final PayParams payParams) {
        // When the agent is not ready, an init attempt is started but this payment is still
        // reported at once as result -2.
        if (!isInited()) {
            init(activity);
            payParams.setPayResult(-2);
            onPayFinish(payParams);
            return ;
        }
        int payid = payParams.getPayId();
        int price = payParams.getPayPrice();
        FeeInfo.FeeItem item = mFeeInfo.getFeeItem(payid, price);
        if (item != null) {
            String code = item.getCode();
            // The app name and the item text are joined with a dash, e.g. app "X" and item "100
            // gold" give "X-100 gold". That string serves as both title and body of the order.
            String desc = Utils.get_appname() + "-"
                    + item.getDesc();
            payParams.setPayCode(code);
            payParams.setPayDesc(desc);
            // Callback outcomes map to results 0 (success), 1 (fail) and 2 (cancel); the trade id
            // travels as the loader's userdata.
            AliPayLoader.pay(activity, payid, price, desc, desc, payParams.getTradeId(), new AliPayCallback() {
                @Override
                public void onPaySuccess(String reason) {
                    payParams.setReason(reason);
                    payParams.setPayResult(0);
                    onPayFinish(payParams);
                }

                @Override
                public void onPayFail(String reason) {
                    payParams.setReason(reason);
                    payParams.setPayResult(1);
                    onPayFinish(payParams);
                }

                @Override
                public void onPayCancel(String reason) {
                    payParams.setReason(reason);
                    payParams.setPayResult(2);
                    onPayFinish(payParams);
                }
            });
        } else {
            // No fee item matches this id and price, so the payment ends with -3 without reaching
            // the backend.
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

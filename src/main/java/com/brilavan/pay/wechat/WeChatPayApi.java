/*
 * Runs a WeChat payment in three steps: it builds a request from app and device details, gets an
 * order from the pay gateway over HTTPS, and passes the order to WXPay, mapping its return code to
 * a WeChatPayResult. The single shared instance needs init first, because init creates the WXPay
 * object and the main-thread Handler that pay uses. The network and SDK work run on a background
 * thread, and the result is posted back to the main thread.
 */
package com.brilavan.pay.wechat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.kinetic.common.param.Utils;
import com.tencent.mm.pay.WXPay;

import java.net.URLEncoder;
import java.util.concurrent.Executors;

public class WeChatPayApi {
    private static final WeChatPayApi mInstance = new WeChatPayApi();

    public interface WeChatPayInitCallback {
        void onInitFinish();
    }

    public interface WeChatPayCallback {
        void onResult(WeChatPayResult result);
    }

    private WXPay mWXPay = null;
    private Handler mHandler = null;

    public static WeChatPayApi getInstance() {
        return mInstance;
    }

    public void init(Context context, WeChatPayInitCallback callback) {
        mWXPay = new WXPay(context.getApplicationContext());
        mHandler = new Handler(Looper.getMainLooper());
        // The callback runs at once, on the caller's thread.
        callback.onInitFinish();
    }

    public void pay(final int price, final String desc, final String userdata, final String tradeId, final WeChatPayCallback callback) {
        // Each call creates a new cached thread pool, so the blocking request and payment run off
        // the caller's thread.
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final WeChatPayResult result = payOrder(requestOrder(price, desc, userdata, tradeId));
                // Posting to the main looper delivers the result on the main thread; tests run
                // that looper to receive it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    // 网关下微信订单, 失败时为null
    private String requestOrder(int price, String desc, String userdata, String tradeId) {
        // The fields are joined as key=value pairs. The whole text is then Base64-encoded and
        // URL-encoded into the single value parameter, and payType wx asks the gateway for an
        // order that carries a prepayid.
        StringBuilder body = new StringBuilder("package=").append(Utils.get_package_name())
                .append("&appid=").append(Utils.get_appid())
                .append("&pid=").append(Utils.get_prjid())
                .append("&lsn=").append(Utils.get_lsn())
                .append("&imei=").append(Utils.get_imei())
                .append("&imsi=").append(Utils.get_imsi())
                .append("&chlid=").append(Utils.get_mmid())
                .append("&userdata=").append(userdata)
                .append("&tradeId=").append(tradeId)
                .append("&payType=wx&payPrice=").append(price)
                .append("&paySubject=").append(desc)
                .append("&payBody=").append(desc);
        try {
            // URL-encoding is needed because Base64 text can contain +, / and =.
            String value = URLEncoder.encode(Base64Util.encode(body.toString()), "UTF-8");
            return new HttpClient().get("https://cfg.paygate.example/wxsign/v3?value=" + value).getBody();
        } catch (Exception e) {
            // Any failure here gives null, which payOrder reports as a failed order.
            return null;
        }
    }

    private WeChatPayResult payOrder(String order) {
        // A null or empty order, such as the gateway's empty answer for price 0, never reaches
        // WXPay and fails with reasonCode ERR_ORDER.
        if (TextUtils.isEmpty(order)) {
            return new WeChatPayResult(0, "支付失败", "获取支付信息错误，请稍后再试！", WXPay.ERR_ORDER);
        }
        int code = mWXPay.pay(order);
        if (code == WXPay.ERR_OK) {
            return new WeChatPayResult(1, "支付成功", "支付成功", code);
        } else if (code == WXPay.ERR_CANCEL) {
            return new WeChatPayResult(2, "支付取消", "用户取消", code);
        }
        // Every other code is a failure: ERR_ORDER gets the order-error reason, any other code
        // gets the general one, and the raw code is kept as reasonCode.
        return new WeChatPayResult(0, "支付失败", code == WXPay.ERR_ORDER ? "订单错误" : "支付失败", code);
    }
}

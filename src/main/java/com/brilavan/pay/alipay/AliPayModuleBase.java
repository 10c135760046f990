/*
 * Base for a pay module: init reports whether it is ready, and pay takes item, price, title,
 * description and userdata and answers through the callback.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;

// AliPayLoader按类名加载的支付宝模块(App或Web)
public abstract class AliPayModuleBase {
    public abstract boolean init();

    public abstract void pay(Activity activity, int payid, int price, String ptitle, String pdesc, String userdata, AliPayCallback callback);
}

/*
 * Chooses a payment module at run time by loading classes by name. The app module is tried first,
 * and the web module only when the first cannot be loaded or instantiated. The chosen module sits
 * in a static field that pay forwards to, so init must have succeeded before pay is called.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;
import android.content.Context;

public class AliPayLoader {
    private static AliPayModuleBase mAliPayModule = null;
    public static boolean init(Context context)
    {
        String app = "com.brilavan.pay.alipay.AliPayModuleApp";
        mAliPayModule = initModule(context, app);
        if (mAliPayModule != null) {
            // Once the app module loads, its init result is returned directly; a false result does
            // not fall back to the web module.
            return mAliPayModule.init();
        }

        String web = "com.brilavan.pay.alipay.AliPayModuleWeb";
        mAliPayModule = initModule(context, web);
        if (mAliPayModule != null) {
            return mAliPayModule.init();
        }
        return false;
    }

    private static AliPayModuleBase initModule(final Context context, String clazz)
    {
        if (clazz == null)
            return null;
        // A missing class, an instantiation error or a class not extending AliPayModuleBase all
        // yield null, letting init move on to the next candidate.
        ClassLoader classloader = context.getClass().getClassLoader();
        try{
            Class<?> moduleClass = classloader.loadClass(clazz);
            if(AliPayModuleBase.class.isAssignableFrom(moduleClass)){
                return (AliPayModuleBase)moduleClass.newInstance();
            }
        }catch (Exception e){
        }
        return null;
    }

    public static void pay(Activity activity, int payid, int price, String ptitle, String pdesc, String userdata, AliPayCallback callback)
    {
        mAliPayModule.pay(activity, payid, price, ptitle, pdesc, userdata, callback);
    }
}

/*
 * Reads app and device details for pay requests from one application Context stored by init:
 * package name, label, manifest meta-data values and telephony IDs. init must run before any
 * getter, because each getter reads mContext, which is null until then. Getters that can fail
 * return an empty string instead.
 */
package com.brilavan.core.kinetic.common.param;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class Utils {
    private static Context mContext = null;

    public static void init(Context context) {
        // Keeping the application context means this static field holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static String get_package_name() {
        return mContext.getPackageName();
    }

    public static String get_appname() {
        return String.valueOf(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
    }

    public static String get_appid() {
        return getMetaData("appid");
    }

    public static String get_prjid() {
        return getMetaData("prjid");
    }

    public static String get_lsn() {
        return getMetaData("lsn");
    }

    public static String get_mmid() {
        return getMetaData("mmid");
    }

    // 设备号码, 手机不给时为空
    public static String get_imei() {
        try {
            // Any exception, such as a missing phone permission, and a null ID both give "".
            String imei = getTelephony().getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String get_imsi() {
        try {
            String imsi = getTelephony().getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager getTelephony() {
        return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    // manifest中<meta-data>的值, 数字的值aapt存为整数
    private static String getMetaData(String name) {
        try {
            ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(name);
            if (value != null) {
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}

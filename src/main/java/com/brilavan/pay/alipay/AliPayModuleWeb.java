/*
 * Runs a browser-based payment. An AsyncTask shows a progress dialog, asks a signing gateway on a
 * background thread for a payment page URL, and then launches H5PayActivity on the UI thread to
 * show it. On that path the callback is not called here. Instead it is parked in H5PayParam under
 * a numeric id passed in the intent, and H5PayActivity later retrieves it and reports the outcome.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.Executors;

public class AliPayModuleWeb extends AliPayModuleBase {
    private static final String TAG = "AliPayWeb";
    @Override
    public boolean init()
    {
        return true;
    }

    public void pay(final Activity activity, final int payid, final int price, final String ptitle, final String pdesc, final String userdata, final AliPayCallback callback)
    {
        final AsyncTask<Void, Void, String> rechargeTask = new AsyncTask<Void, Void, String>() {
            ProgressDialog dialog = null;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    dialog = ProgressDialog.show(activity, "提示", "正在支付...");
                } else {
                    dialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
                }
            }

            @Override
            protected void onPostExecute(String url)
            {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null or empty body, from a gateway failure or an encoding error, ends the
                // payment here with onPayFail, and no activity is started.
                if (TextUtils.isEmpty(url)) {
                    callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    return;
                }
                Intent intent = new Intent(activity, H5PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                // Only the id goes into the Bundle; H5PayActivity looks the callback up by it and
                // removes the entry in onCreate.
                int paramId = H5PayParam.nextParam(callback);
                bundle.putInt("paramId", paramId);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
            }

            @Override
            protected String doInBackground(Void... params) {
                //网关调用阿里支付
                String url = "https://zf.paygate.example:8998/alisign";
                String bodyStr = "package=" + Utils.get_package_name(); //应用包名
                bodyStr += "&appid=" + Utils.get_appid(); //应用appid
                bodyStr += "&pid=" + Utils.get_prjid(); //项目pid
                bodyStr += "&lsn=" + Utils.get_lsn(); //游戏编码
                bodyStr += "&imei=" + Utils.get_imei(); //设备的号码
                bodyStr += "&imsi=" + Utils.get_imsi(); //设备的识别号
                bodyStr += "&chlid=" + Utils.get_mmid(); //渠道号(mmid)
                bodyStr += "&userdata=" + userdata;
                // This variant reports payType "aliwap". It also adds the return and quit URLs
                // that H5PayActivity intercepts to close with a result or a cancel.
                bodyStr += "&payType=" + "aliwap"; //支付类型
                bodyStr += "&payGoodsId=" + payid;
                bodyStr += "&payPrice=" + price;
                bodyStr += "&paySubject=" + ptitle; //商品标题
                bodyStr += "&payBody=" + pdesc; // 商品描述
                bodyStr += "&return_url=vigame://h5payresult"; //支付完成回调
                bodyStr += "&show_url=vigame://h5quit"; //退出回调

                // Encoded as in AliPayModuleApp: Base64 of the whole string, then URL-encoded as
                // one value.
                String base64Body = Base64Util.encode(bodyStr);
                String utf8Body = "";
                try {
                    utf8Body = URLEncoder.encode(base64Body, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }

                url += "?value=" + utf8Body;
                // The gateway's response body is used directly as the payment page URL.
                return new HttpClient().get(url).getBody();
            }
        };
        rechargeTask.executeOnExecutor(Executors.newCachedThreadPool());
    }
}

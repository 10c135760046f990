/*
 * Runs an SDK payment in an AsyncTask. A progress dialog opens on the UI thread. The background
 * step builds a parameter string, sends it Base64- and URL-encoded to a signing gateway, and
 * passes the returned order string to PayTask.payV2. The resulting status map is parsed back on
 * the UI thread and becomes one callback: success, cancel or failure.
 */
package com.brilavan.pay.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.brilavan.core.common.net.HttpClient;
import com.brilavan.core.common.utils.Base64Util;
import com.brilavan.core.kinetic.common.param.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class AliPayModuleApp extends AliPayModuleBase {
    private static final String TAG = "AliPayApp";
    @Override
    public boolean init()
    {
        return true;
    }

    public void pay(final Activity activity, final int payid, final int price, final String ptitle, final String pdesc, final String userdata,final AliPayCallback callback)
    {
        final AsyncTask<Void, Void, Map<String, String>> rechargeTask = new AsyncTask<Void, Void, Map<String, String>>() {
            ProgressDialog dialog = null;

            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                // The dialog text follows the device language: Chinese when the language is "zh",
                // English otherwise.
                if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
                    dialog = ProgressDialog.show(activity, "提示", "正在支付...");
                } else {
                    dialog = ProgressDialog.show(activity, "Tips", "Waiting for Pay...");
                }
            }

            @Override
            protected void onPostExecute(Map<String, String> result)
            {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // A null map means the encoding failed or the gateway returned nothing, so the
                // payment fails before any status is read.
                if (result == null) {
                    callback.onPayFail("支付失败，获取支付信息错误，请稍后再试！");
                    return;
                }

                String resultStatus = null;
                String resultString = null;
                String memo = null;

                // 解析返回的结果
                Set<String> keys = result.keySet();
                for (String key : keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = result.get(key);
                    } else if (TextUtils.equals(key, "result")) {
                        resultString = result.get(key);
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = result.get(key);
                    }
                }

                // Status "9000" reports success and "6001" reports cancel; any other value,
                // including a missing status, reports failure.
                if ("9000".equals(resultStatus)) {
                    callback.onPaySuccess("支付成功");
                } else if ("6001".equals(resultStatus)) { // 用户取消
                    callback.onPayCancel("支付取消");
                } else {
                    callback.onPayFail("支付失败");
                }
            }

            @Override
            protected void onCancelled()
            {
                super.onCancelled();
            }

            @Override
            protected Map<String, String> doInBackground(Void... params)
            {
                //网关调用阿里支付
                String url = "https://cfg.paygate.example/alisign/v3";
                // Fields are joined as key=value pairs separated by '&', e.g. payid 3 and price
                // 600 add "&payGoodsId=3&payPrice=600". The whole string is then encoded below as
                // a single query value.
                String bodyStr = "package=" + Utils.get_package_name(); //应用包名
                bodyStr += "&appid=" + Utils.get_appid(); //应用appid
                bodyStr += "&pid=" + Utils.get_prjid(); //项目pid
                bodyStr += "&lsn=" + Utils.get_lsn(); //游戏编码
                bodyStr += "&imei=" + Utils.get_imei(); //设备的号码
                bodyStr += "&imsi=" + Utils.get_imsi(); //设备的识别号
                bodyStr += "&chlid=" + Utils.get_mmid(); //渠道号(mmid)
                bodyStr += "&userdata=" + userdata;
                bodyStr += "&payType=" + "ali"; //支付类型
                bodyStr += "&payGoodsId=" + payid;
                bodyStr += "&payPrice=" + price;
                bodyStr += "&paySubject=" + ptitle; //商品标题
                bodyStr += "&payBody=" + pdesc; // 商品描述

                // Base64 output may contain '+', '/' and '=', which URL-encoding turns into %2B,
                // %2F and %3D so the gateway receives them intact.
                String base64Body = Base64Util.encode(bodyStr);
                String utf8Body = "";
                try {
                    utf8Body = URLEncoder.encode(base64Body, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }

                url += "?value=" + utf8Body;
                String aliSign = new HttpClient().get(url).getBody();
                // A null or empty body from the gateway ends the task with null, which
                // onPostExecute reports as a failure.
                if (null == aliSign || 0 == aliSign.length()) {
                    return null;
                }
                // payV2 returns its result map synchronously, which is why the call stays on this
                // background thread.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(aliSign, false);
                Log.i(TAG, result.toString());
                return result;
            }
        };
        // Each payment gets a new cached thread pool for its task instead of AsyncTask's default
        // serial executor.
        rechargeTask.executeOnExecutor(Executors.newCachedThreadPool());
    }
}

/*
 * Shows a payment web page in a full-screen WebView and turns the page's navigation into one
 * result for the AliPayCallback fetched from H5PayParam. PayWebViewClient keeps http(s) links
 * inside the view and watches for the two custom return URLs. Those URLs set payResult and
 * payReason and close the activity, and finish then delivers the stored result. Leaving by the
 * back key before a return URL reports the default cancel. The isPayReturn flag, checked under the
 * activity's lock, stops later finish calls from reporting again.
 */
package com.brilavan.pay.alipay;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.reflect.Method;

public class H5PayActivity extends Activity {

    WebView mWebView;
    PayWebViewClient mPayWebViewClient;

    /**
     * These codes are local to this activity: 1 is success, 2 is cancel and anything else is
     * failure, as switched in finish. Starting at 2 means a close before any return URL reports a
     * cancel.
     */
    int payResult = 2;
    String payReason = "支付取消";
    /**
     * Lets the callback fire at most once, even if finish runs twice, e.g. from a return URL and
     * then the back key.
     */
    boolean isPayReturn = false;


    AliPayCallback mAliPayCallback;
    WaitngDialog mWaitngDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extras cannot be read, the activity closes before any callback is known, so
        // nothing is reported.
        Bundle bundle = null;
        try
        {
            bundle = getIntent().getExtras();
        }
        catch (Exception e)
        {
            finish();
            return ;
        }

        if (bundle == null)
        {
            finish();
            return ;
        }

        String url = "";
        try{
            url = bundle.getString("url");
            int id = bundle.getInt("paramId");
            mAliPayCallback = H5PayParam.getAliPayCallbackParam(id);
            // The entry is removed as soon as it is read, so each id serves one activity. A
            // missing paramId reads as 0, which nextId never issues, so the callback is null and
            // no result is sent.
            H5PayParam.removeParam(id);
        }catch(Exception e){
            finish();
            return ;
        }

        // An empty URL closes the page; the callback is already held, so finish reports the
        // default cancel.
        if (TextUtils.isEmpty(url))
        {
            finish();
            return ;
        }

        // The window feature must be requested before createWebView calls setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = createWebView(url, "");
        mPayWebViewClient = new PayWebViewClient();
        mWebView.setWebViewClient(mPayWebViewClient);
    }

    /**
     * Builds the layout in code: a vertical LinearLayout set as the content view holds a WebView
     * that fills it. The method then configures the settings and loads the URL, returning the view
     * for the client and back-key handling.
     */
    @SuppressWarnings({"null", "deprecation"})
    @SuppressLint("NewApi")
    private WebView createWebView(String url, String cookies){


        Context context = getApplicationContext();

        // The given cookies are stored for the page URL, with CookieSyncManager synced before and
        // after so the WebView sees them.
        if (!TextUtils.isEmpty(url)){
            CookieSyncManager.createInstance(context).sync();
            CookieManager.getInstance().setCookie(url, cookies);
            CookieSyncManager.getInstance().sync();
        }

        LinearLayout linearlt = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        linearlt.setOrientation(LinearLayout.VERTICAL);
        setContentView(linearlt,lp);

        WebView webview = new WebView(context);

        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        webViewParams.weight = 1;

        webview.setVisibility(View.VISIBLE);
        linearlt.addView(webview, webViewParams);

        WebSettings webSettings = webview.getSettings();
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The minimum font size is raised 8 points above the current setting.
        webSettings.setMinimumFontSize(webSettings.getMinimumFontSize() + 8);
        webSettings.setAllowFileAccess(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webview.setVerticalScrollbarOverlay(true);

        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR){
                webSettings.setDomStorageEnabled(true);
            }
        }catch(Throwable e){
            // If the direct call throws, the method is looked up and invoked by reflection; any
            // failure there is ignored.
            try{
                Method m =webSettings.getClass().getMethod("setDomStorageEnabled", boolean.class);
                if (m != null){
                    m.invoke(webSettings, true);
                }
            }catch(Throwable te){
            }
        }

        //Fix Accessibility Vulnerabilities && Security Vulnerabilities
        try
        {
            // Removes the three named JavaScript interfaces. If the direct call throws, the same
            // removal is tried through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                webview.removeJavascriptInterface("searchBoxJavaBridge_");
                webview.removeJavascriptInterface("accessibility");
                webview.removeJavascriptInterface("accessibilityTraversal");
            }
        }
        catch(Throwable e)
        {
            try
            {
                Method m = webview.getClass().getMethod("removeJavascriptInterface", String.class);

                if (m != null)
                {
                    m.invoke(webview, "searchBoxJavaBridge_");
                    m.invoke(webview, "accessibility");
                    m.invoke(webview, "accessibilityTraversal");
                }
            }
            catch(Throwable ee)
            {
            }
        }

        // On KitKat and later, pages load without the cache, so each visit fetches the payment
        // page afresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }


        webview.loadUrl(url);
        return webview;
    }

    @Override
    public void onBackPressed() {
        // The back key steps through history only after a load error, and with history but no
        // error it does nothing. With no history it closes and reports the stored result.
        if (mWebView.canGoBack()){
            if(mPayWebViewClient.mIsError){
                mWebView.goBack();
            }
        }else{
            finish();
        }
    }

    @Override
    public void finish() {
        // After the activity finishes, payResult picks which callback method receives payReason.
        super.finish();

        // 支付结果只回调一次
        synchronized (this) {
            if (!isPayReturn) {
                if (mAliPayCallback != null) {
                    isPayReturn = true;
                    switch (payResult) {
                        case 1:
                            mAliPayCallback.onPaySuccess(payReason);
                            break;
                        case 2:
                            mAliPayCallback.onPayCancel(payReason);
                            break;
                        default:
                            mAliPayCallback.onPayFail(payReason);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the pending auto-dismiss and closes the waiting dialog so neither outlives the
        // activity. The WebView is then torn down, and errors from destroy are ignored.
        if (mPayWebViewClient != null)
        {
            mPayWebViewClient.mHandler.removeCallbacks(mPayWebViewClient.mDismissDialogRunnable);
            mPayWebViewClient.dismissDialog();
        }
        if (mWebView != null)
        {
            mWebView.removeAllViews();
            try
            {
                mWebView.destroy();
            }
            catch (Throwable ex)
            {

            }
            mWebView = null;
        }
    }

    /**
     * Records load errors for the back key, shows a waiting dialog on each page load, and sends
     * every navigation through handleUri.
     */
    private class PayWebViewClient extends WebViewClient
    {
        boolean mIsError = false;
        Activity mActivity = null;
        Handler mHandler = null;
        /**
         * Posted 3000 ms after each page start, so the dialog closes after 3 seconds even if the
         * page never finishes.
         */
        Runnable mDismissDialogRunnable = new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        };


        PayWebViewClient(){
            mActivity = H5PayActivity.this;
            mHandler = new Handler(mActivity.getMainLooper());
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            mIsError = true;
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        /**
         * The request overload is called from API 24 on and the string overload on older versions;
         * both go to handleUri.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUri(view, Uri.parse(url));
        }

        /**
         * Returns true in every case, so the WebView never navigates on its own. http and https
         * links are loaded into the same view, the two return URLs set the result and close, and
         * any other scheme is dropped.
         */
        private boolean handleUri(WebView view, Uri uri){
            String strUrl = uri.toString();
            if (TextUtils.isEmpty(strUrl)){
                return true;
            }

            if (strUrl.startsWith("http") || strUrl.startsWith("https")){
                view.loadUrl(strUrl);
                return true;
            }

            if(strUrl.startsWith("vigame://h5quit")){
                payResult = 2;
                payReason = "支付退出";
                finish();
            }


            // is_success "T" counts as success, and any other or missing value as failure, e.g.
            // is_success=F sets payResult 0.
            if (strUrl.startsWith("vigame://h5payresult")){
                String isSuccess = uri.getQueryParameter("is_success");
                if ("T".equals(isSuccess)) {
                    payResult = 1;
                    payReason = "支付成功";
                }else {
                    payResult = 0;
                    payReason = "支付失败";
                }
                finish();
            }


            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showDialog();
            // The 3-second auto-dismiss is scheduled here and cancelled in onPageFinished.
            mHandler.postDelayed(mDismissDialogRunnable,3000);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissDialog();
            mHandler.removeCallbacks(mDismissDialogRunnable);
            super.onPageFinished(view, url);
        }

        /**
         * Routes the close through runOnUiThread, so the activity's finish, and with it the
         * callback, runs on the UI thread.
         */
        private void finish(){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            });
        }

        /**
         * Reuses the current dialog if one exists; dismissDialog clears the field, so the next
         * page start creates a new dialog.
         */
        private void showDialog(){
            if (mWaitngDialog == null){
                mWaitngDialog = new WaitngDialog(mActivity);
            }

            if (!mWaitngDialog.isShowing()){
                mWaitngDialog.show();
            }
        }

        private void dismissDialog(){
            if (mWaitngDialog != null)
            {
                mWaitngDialog.dismiss();
            }
            mWaitngDialog = null;
        }
    }
}

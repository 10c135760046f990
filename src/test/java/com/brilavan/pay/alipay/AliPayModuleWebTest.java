/*
 * Checks the web cashier route of the Alipay module directly, without an agent. pay asks the
 * gateway for a cashier address and starts H5PayActivity with it; the page's WebViewClient then
 * turns page loading and the two return addresses into a waiting dialog and callback calls.
 * Answers are recorded as text, so each test can assert exactly which callbacks arrived and how
 * many. The tests call the WebViewClient by hand because no real page loads.
 */
package com.brilavan.pay.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebViewClient;

import com.brilavan.core.kinetic.common.param.Utils;
import com.brilavan.pay.Waiter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import paygate.PayGateway;

@RunWith(RobolectricTestRunner.class)
public class AliPayModuleWebTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> answers = new ArrayList<>();
    private ActivityController<H5PayActivity> cashier;
    /**
     * Stores each outcome as its kind followed by its reason, for example "paid 支付成功".
     */
    private final AliPayCallback callback = new AliPayCallback() {
        @Override
        public void onPaySuccess(String reason) {
            answers.add("paid " + reason);
        }

        @Override
        public void onPayFail(String reason) {
            answers.add("failed " + reason);
        }

        @Override
        public void onPayCancel(String reason) {
            answers.add("cancelled " + reason);
        }
    };

    @BeforeClass
    public static void startGateway() throws Exception {
        PayGateway.start();
    }

    @Before
    public void initUtils() {
        Utils.init(activity); // as the agents' init does before a module pays
    }

    // pays as a caller of the module does and opens the cashier page that the module starts
    private H5PayActivity openCashier() throws Exception {
        // Clearing first lets one test call this several times and check only the latest payment.
        answers.clear();
        new AliPayModuleWeb().pay(activity, 1, 600, "PayDemo-60钻石", "PayDemo-60钻石", "T1", callback);
        Intent[] started = new Intent[1];
        // The order request runs in the background and the activity start follows on the main
        // looper, so the test polls until an Intent is recorded.
        assertTrue(Waiter.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        // Keeping the controller lets a test later pause, stop and destroy this same activity.
        cashier = Robolectric.buildActivity(H5PayActivity.class, started[0]).setup();
        return cashier.get();
    }

    private static WebViewClient client(H5PayActivity h5) {
        return shadowOf(h5.mWebView).getWebViewClient();
    }

    @Test
    public void cashierPagePaysOnce() throws Exception {
        H5PayActivity h5 = openCashier();
        String url = shadowOf(h5.mWebView).getLastLoadedUrl();
        // The expected address holds the price, the userdata as out_trade_no, and both return
        // addresses URL-encoded, so "://" becomes %3A%2F%2F.
        assertEquals("https://zf.paygate.example:8998/cashier?total_fee=600&out_trade_no=T1"
                + "&return_url=vigame%3A%2F%2Fh5payresult&show_url=vigame%3A%2F%2Fh5quit", url);

        client(h5).onPageStarted(h5.mWebView, url, null);
        Dialog waiting = ShadowDialog.getLatestDialog();
        // Page start shows a WaitngDialog, and page finish hides it.
        assertTrue(waiting instanceof WaitngDialog && waiting.isShowing());
        client(h5).onPageFinished(h5.mWebView, url);
        assertFalse(waiting.isShowing());

        client(h5).shouldOverrideUrlLoading(h5.mWebView, "vigame://h5payresult?is_success=T");
        client(h5).shouldOverrideUrlLoading(h5.mWebView, "vigame://h5quit");
        // The quit address after a result finishes the page but adds no second answer, so exactly
        // one callback arrives.
        assertTrue(h5.isFinishing());
        assertEquals(List.of("paid 支付成功"), answers);
    }

    @Test
    public void failedQuitAndBack() throws Exception {
        H5PayActivity h5 = openCashier();
        client(h5).shouldOverrideUrlLoading(h5.mWebView, "vigame://h5payresult?is_success=F");
        assertEquals(List.of("failed 支付失败"), answers);

        h5 = openCashier(); // quits while the page still loads: the waiting dialog goes with the page
        client(h5).onPageStarted(h5.mWebView, shadowOf(h5.mWebView).getLastLoadedUrl(), null);
        client(h5).shouldOverrideUrlLoading(h5.mWebView, "vigame://h5quit");
        // The quit address reports a cancel with reason 支付退出, while back, below, gives 支付取消.
        assertEquals(List.of("cancelled 支付退出"), answers);
        cashier.pause().stop().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        h5 = openCashier();
        h5.onBackPressed();
        assertEquals(List.of("cancelled 支付取消"), answers);

        answers.clear(); // a start without a url closes the page at once
        // The page finds the callback through the id from H5PayParam.nextParam, passed in the
        // paramId extra; the cancel answer reaches that same callback.
        Intent noUrl = new Intent(activity, H5PayActivity.class).putExtra("paramId", H5PayParam.nextParam(callback));
        assertTrue(Robolectric.buildActivity(H5PayActivity.class, noUrl).setup().get().isFinishing());
        assertEquals(List.of("cancelled 支付取消"), answers);
    }

    @Test
    public void emptyGatewayAnswerFails() throws Exception {
        // Price 0 makes the gateway answer empty, so the module fails with the combined reason and
        // never starts the page.
        new AliPayModuleWeb().pay(activity, 1, 0, "PayDemo-60钻石", "PayDemo-60钻石", "T1", callback);
        assertTrue(Waiter.waitFor(() -> !answers.isEmpty()));
        assertEquals(List.of("failed 支付失败，获取支付信息错误，请稍后再试！"), answers);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

/*
 * Pays one item through each of the two agents the way a game does: set a listener, call init,
 * then pay with a PayParams holding pay id and price, and print the PayParams that comes back. The
 * gateway is started first because both agents fetch their orders from it.
 */
package com.brilavan.pay;

import android.app.Activity;

import com.brilavan.pay.agents.AliPayAgent;
import com.brilavan.pay.agents.WeChatAgent;
import com.brilavan.pay.manager.PayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import paygate.PayGateway;

/**
 * The README's example: the game's part, under Robolectric (mvn -q test -Dtest=PayExample).
 * The billing stand-ins in stubs/ answer unpaid, so each agent prints result=1.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    @Test
    public void payOneItemWithEachAgent() throws Exception {
        PayGateway.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayParams aliParams = new PayParams(1, 600);
        PayParams wxParams = new PayParams(2, 3000);

        AliPayAgent ali = new AliPayAgent();
        ali.setPayListener(payParams -> System.out.println("AliPayAgent: " + payParams));
        ali.init(activity);
        ali.pay(activity, aliParams);

        WeChatAgent wx = new WeChatAgent();
        wx.setPayListener(payParams -> System.out.println("WeChatAgent: " + payParams));
        wx.init(activity);
        wx.pay(activity, wxParams);

        // Results come back through the main looper, so the test runs that looper until both
        // PayParams have left their starting -1.
        Waiter.waitFor(() -> aliParams.getPayResult() != -1 && wxParams.getPayResult() != -1);
    }
}

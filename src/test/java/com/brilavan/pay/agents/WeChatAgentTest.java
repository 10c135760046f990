/*
 * Checks WeChatAgent through its listener: -2 before init, then results 0, 1 and 2 as the WXPay
 * answer is set to paid, failed or cancelled. It also checks how a description from the game, or
 * one taken from the fee table, decides whether an item can be paid at all.
 */
package com.brilavan.pay.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brilavan.pay.Waiter;
import com.brilavan.pay.manager.PayParams;
import com.tencent.mm.pay.WXPay;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import paygate.PayGateway;

@RunWith(RobolectricTestRunner.class)
public class WeChatAgentTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final WeChatAgent agent = new WeChatAgent();

    @BeforeClass
    public static void startGateway() throws Exception {
        PayGateway.start();
    }

    private PayParams pay(int payId, int price, String desc) throws InterruptedException {
        PayParams payParams = new PayParams(payId, price);
        payParams.setPayDesc(desc);
        return Waiter.finish(agent, payParams, params -> agent.pay(activity, params));
    }

    @Test
    public void initThenPaidUnpaidAndCancelled() throws Exception {
        assertEquals(-2, pay(1, 600, null).getPayResult());
        assertTrue(agent.init(activity));
        assertTrue(agent.isInited());

        // The answer is a static field that carries into the next test, so each test sets it
        // before paying.
        WXPay.setTestAnswer(WXPay.ERR_OK);
        PayParams paid = pay(1, 600, null);
        assertEquals(0, paid.getPayResult());
        // With no description given, the agent fills one in from the fee item for pay id 1 at 600.
        assertEquals("60钻石", paid.getPayDesc());

        WXPay.setTestAnswer(WXPay.ERR_FAIL);
        // An empty description still pays, because pay id 2 at 3000 is in the fee table.
        PayParams unpaid = pay(2, 3000, "");
        assertEquals(1, unpaid.getPayResult());
        // The SDK's own code is passed through as reasonCode.
        assertEquals(WXPay.ERR_FAIL, unpaid.getReasonCode());

        WXPay.setTestAnswer(WXPay.ERR_CANCEL);
        assertEquals(2, pay(2, 3000, null).getPayResult());
    }

    @Test
    public void descriptionFromParamsOrMissing() throws Exception {
        agent.init(activity);
        WXPay.setTestAnswer(WXPay.ERR_OK);
        // a description the game gives is kept, and pays an item the fee table lacks
        PayParams given = pay(7, 100, "月卡");
        // Pay id 7 has no fee item, yet the payment succeeds because the game supplied a
        // description.
        assertEquals(0, given.getPayResult());
        assertEquals("月卡", given.getPayDesc());

        // Without a description, pay id 7 has no fee item, so the agent reports -3.
        assertEquals(-3, pay(7, 100, null).getPayResult());
        // the gateway answers empty for a price it cannot take: a failed result with a reason
        PayParams empty = pay(7, 0, "月卡");
        assertEquals(1, empty.getPayResult());
        // This reason is the text payOrder gives for an empty order.
        assertEquals("获取支付信息错误，请稍后再试！", empty.getReason());
    }
}

/*
 * Checks AliPayAgent through its listener: results after init for paid and unpaid orders, the
 * result before init, and the result for an item missing from the fee table. JUnit creates a new
 * instance for each test, so every test starts with a fresh, uninitialised agent.
 */
package com.brilavan.pay.agents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brilavan.pay.Waiter;
import com.brilavan.pay.manager.PayParams;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import paygate.PayGateway;

@RunWith(RobolectricTestRunner.class)
public class AliPayAgentTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AliPayAgent agent = new AliPayAgent();

    @BeforeClass
    public static void startGateway() throws Exception {
        // start returns at once if the gateway is already running in this JVM.
        PayGateway.start();
    }

    private PayParams pay(int payId, int price) throws InterruptedException {
        // Waiter.finish also fails the test unless the listener receives this exact PayParams
        // exactly once.
        return Waiter.finish(agent, new PayParams(payId, price), params -> agent.pay(activity, params));
    }

    @Test
    public void appRoutePaidAndUnpaid() throws Exception {
        assertTrue(agent.init(activity));

        // The status is static and applies to every later payment until it is set again.
        PayTask.setTestResultStatus("9000");
        PayParams paid = pay(1, 600);
        // Status 9000 gives result 0, with the code and description taken from the fee item for
        // pay id 1 at 600.
        assertEquals(0, paid.getPayResult());
        assertEquals("ali001", paid.getPayCode());
        assertEquals("PayDemo-60钻石", paid.getPayDesc());
        assertEquals("支付成功", paid.getReason());

        PayTask.setTestResultStatus("4000");
        PayParams unpaid = pay(2, 3000);
        // Status 4000 gives result 1 while still filling in the fee item's code.
        assertEquals(1, unpaid.getPayResult());
        assertEquals("ali002", unpaid.getPayCode());
    }

    @Test
    public void payBeforeInitThenUnknownFeeItem() throws Exception {
        assertFalse(agent.isInited());
        // Paying before init reports -2 and, as the next check shows, leaves the agent inited.
        assertEquals(-2, pay(1, 600).getPayResult());
        // the first pay inits the agent: fee table read, App module loaded
        assertTrue(agent.isInited());
        // the fee item must match both pay id and price
        assertEquals(-3, pay(1, 3000).getPayResult());
    }
}

package com.brilavan.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brilavan.pay.manager.BasePayAgent;
import com.brilavan.pay.manager.PayParams;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class Waiter {
    // Runs the main looper until the background pay work has handed its answer back, 10 s at most.
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    // Pays through an agent and checks that it hands the PayParams back to the game exactly once.
    public static PayParams finish(BasePayAgent agent, PayParams params, Consumer<PayParams> pay) throws InterruptedException {
        List<PayParams> finished = new ArrayList<>();
        agent.setPayListener(finished::add);
        pay.accept(params);
        assertTrue(waitFor(() -> finished.contains(params)));
        assertEquals(1, finished.size());
        return params;
    }
}

package com.norrito.auto.logging;

import com.dorlera.cashfreesdk.api.request.tasks.CreateOrderTask;

/** Asks the gateway for the status of the order's transaction. */
public class VerifyPaymentTask extends CreateOrderTask {
    public VerifyPaymentTask() {
        super("order/verify");
    }
}

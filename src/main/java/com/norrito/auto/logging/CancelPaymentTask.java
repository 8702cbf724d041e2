package com.norrito.auto.logging;

import com.dorlera.cashfreesdk.api.request.tasks.CreateOrderTask;

/** Tells the gateway that the order's transaction is cancelled. */
public class CancelPaymentTask extends CreateOrderTask {
    public CancelPaymentTask() {
        super("order/cancel");
    }
}

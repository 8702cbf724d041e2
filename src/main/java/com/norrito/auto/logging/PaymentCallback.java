package com.norrito.auto.logging;

import java.util.Map;

/** Told by PaymentJsInterface when the page reports the payment. */
public interface PaymentCallback {
    void handlePaymentResult(Map<String, String> params);
}

package com.norrito.auto.logging;

import java.util.Map;

/**
 * A created order: for the payment SDK its mode and start params, for Razorpay the checkout key.
 */
public class PaymentResult {
    public String orderId;
    public String amount;
    public String paymentMode;
    public Map<String, String> params;
    public String key;
}

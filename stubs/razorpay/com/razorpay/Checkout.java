/*
 * STAND-IN for Razorpay's checkout library (a billing service, not rebuilt here; see README).
 * Only the members the app calls. It takes no payment: open() answers unpaid, as
 * onPaymentError(0, ...), unless a test's own call to setTestPayment() has set a payment.
 */
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {
    private static String testPaymentId;
    private static String testSignature;
    private String keyId;

    /** For tests only: the next open() succeeds with this payment. */
    public static void setTestPayment(String paymentId, String signature) {
        testPaymentId = paymentId;
        testSignature = signature;
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    /** Answers the activity, which must be a PaymentResultWithDataListener. */
    public void open(Activity activity, JSONObject options) {
        PaymentResultWithDataListener listener = (PaymentResultWithDataListener) activity;
        String orderId = options.optString("order_id");
        if (testPaymentId == null || keyId == null) {
            listener.onPaymentError(0, "Payment cancelled", new PaymentData(null, orderId, null));
            return;
        }
        PaymentData data = new PaymentData(testPaymentId, orderId, testSignature);
        testPaymentId = null;
        listener.onPaymentSuccess(data.getPaymentId(), data);
    }
}

/* STAND-IN for Razorpay's checkout library: how a checkout answers its activity. See Checkout. */
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String description, PaymentData paymentData);
}

/*
 * Screen operations PaymentPresenter drives: content, end of loading, order info and the created
 * order.
 */
package com.norrito.auto.logging;

public interface PaymentContract {
    interface View {
        void showContent();

        void hideLoading();

        void bindOrderInfo(OrderInfo orderInfo);

        void showPayResult(PaymentResult paymentResult);
    }
}

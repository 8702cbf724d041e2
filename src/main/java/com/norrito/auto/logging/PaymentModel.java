/*
 * Wraps the payment screen's three backend calls; each one looks up the ApiService from ApiManager
 * at call time and composes RxSchedulers.ioMain, so the work runs on the io scheduler and
 * subscribers are called on the main thread.
 */
package com.norrito.auto.logging;

import java.util.Map;

import io.reactivex.Observable;

/** The payment screen's requests to the backend. */
public class PaymentModel {
    private ApiService api() {
        return ApiManager.getInstance().getApiService();
    }

    public Observable<OrderInfo> getOrderInfo() {
        return api().getOrderInfo().compose(RxSchedulers.ioMain());
    }

    public Observable<PaymentResult> createOrder(Map<String, String> params) {
        return api().createOrder(params).compose(RxSchedulers.ioMain());
    }

    public Observable<Object> reportFailedOrder(Map<String, String> params) {
        return api().reportFailedOrder(params).compose(RxSchedulers.ioMain());
    }
}

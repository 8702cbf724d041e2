package com.norrito.auto.logging;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/** The app's backend. */
public interface ApiService {
    @GET("app/config")
    Observable<AppConfigResponse> getAppConfig(@QueryMap Map<String, String> params);

    @GET("auth/status")
    Observable<AuthStatusResponse> getAuthStatus();

    @FormUrlEncoded
    @POST("device/info")
    Observable<List<Object>> uploadDeviceInfo(@FieldMap Map<String, String> params);

    @GET("order/info")
    Observable<OrderInfo> getOrderInfo();

    @FormUrlEncoded
    @POST("order/create")
    Observable<PaymentResult> createOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("order/failed")
    Observable<Object> reportFailedOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("order/razorpay/verify")
    Observable<Object> verifyRazorpayPayment(@FieldMap Map<String, String> params);
}

/*
 * STAND-IN for the app's own backend, which cannot be had here (see README). It listens on
 * 127.0.0.1:18480, the app's api_base_url setting. It serves the config and the order info of
 * stubs/data, answers auth status per device id (the device-id header), keeps the device info it
 * receives, creates orders, takes a Razorpay verification only for an order it created, and
 * records failed orders. Tests may change what it holds through its public fields.
 */
package com.ali.cash.stubs;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub extends StubServer {
    public static final int PORT = 18480;
    private static BackendStub running;

    /** JSON answers; a null order info is refused as unavailable. */
    public volatile String appConfig;
    public volatile String orderInfo;
    /** Settings of the payment side: the SDK's app id and stage, the mode, the Razorpay key. */
    public final Properties settings = new Properties();
    public final Set<String> authenticatedDevices = ConcurrentHashMap.newKeySet();
    public final Map<String, List<Map<String, String>>> deviceInfo = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    public final List<Map<String, String>> failedOrders = new CopyOnWriteArrayList<>();

    public BackendStub() throws IOException {
        appConfig = data("app_config.json");
        orderInfo = data("order_info.json");
        settings.load(new java.io.StringReader(data("backend.properties")));
    }

    /** The one running on PORT, started on the first call. */
    public static synchronized BackendStub running() throws IOException {
        if (running == null) {
            running = new BackendStub();
            running.start(PORT);
        }
        return running;
    }

    @Override
    protected Object answer(String path, String deviceId, Map<String, String> params) {
        if (deviceId == null || deviceId.isEmpty()) {
            throw new Refused(400, "Unknown device");
        }
        switch (path) {
            case "/app/config":
                return appConfig;
            case "/auth/status":
                return Map.of("authenticated", authenticatedDevices.contains(deviceId));
            case "/device/info":
                deviceInfo.computeIfAbsent(deviceId, id -> new CopyOnWriteArrayList<>()).add(params);
                return deviceInfo.get(deviceId);
            case "/order/info":
                if (orderInfo == null) {
                    throw new Refused(503, "Order info unavailable");
                }
                return orderInfo;
            case "/order/create":
                return createOrder(params);
            case "/order/razorpay/verify":
                Map<String, String> order = orders.get(String.valueOf(params.get("orderId")));
                if (order == null || !order.get("orderId").equals(params.get("razorpay_order_id"))) {
                    throw new Refused(404, "No such order");
                }
                order.put("razorpayPaymentId", params.get("razorpay_payment_id"));
                return Map.of("orderId", order.get("orderId"), "paid", true);
            case "/order/failed":
                failedOrders.add(params);
                return Map.of("recorded", failedOrders.size());
            default:
                throw new Refused(404, "No such path: " + path);
        }
    }

    /** A new order id each; a cashfree order gets the payment SDK's params, others the Razorpay key. */
    private Map<String, Object> createOrder(Map<String, String> params) {
        String amount = params.get("amount");
        if (amount == null || amount.isEmpty()) {
            throw new Refused(400, "No amount");
        }
        String orderId = "order_" + (orders.size() + 1);
        Map<String, String> order = new HashMap<>(params);
        order.put("orderId", orderId);
        orders.put(orderId, order);
        Map<String, Object> result = new HashMap<>();
        result.put("orderId", orderId);
        result.put("amount", amount);
        if ("cashfree".equals(params.get("pay_type"))) {
            Map<String, String> sdkParams = new HashMap<>();
            sdkParams.put("appId", settings.getProperty("appId"));
            sdkParams.put("stage", settings.getProperty("stage"));
            sdkParams.put("orderId", orderId);
            sdkParams.put("orderAmount", amount);
            sdkParams.put("orderCurrency", "INR");
            sdkParams.put("paymentOption", "");
            result.put("paymentMode", settings.getProperty("paymentMode"));
            result.put("params", sdkParams);
        } else {
            result.put("key", settings.getProperty("razorpayKey"));
        }
        return result;
    }
}

/*
 * STAND-IN for the payment gateway's server, a billing service that is not rebuilt here (see
 * README). It listens on 127.0.0.1:18481, the app's test-stage gateway settings. It creates orders
 * for the merchants of stubs/data/merchants.properties (a new transaction id and token each),
 * answers verification with the transaction's status, which stays PENDING (unpaid) unless a
 * test's own call to setStatus() sets it, cancels, and serves the web checkout's action template.
 */
package com.ali.cash.stubs;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GatewayStub extends StubServer {
    public static final int PORT = 18481;
    private static GatewayStub running;

    private final Properties merchants = new Properties();
    public final Map<String, Map<String, String>> transactions = new ConcurrentHashMap<>();

    public GatewayStub() throws IOException {
        merchants.load(new StringReader(data("merchants.properties")));
    }

    /** The one running on PORT, started on the first call. */
    public static synchronized GatewayStub running() throws IOException {
        if (running == null) {
            running = new GatewayStub();
            running.start(PORT);
        }
        return running;
    }

    /** For tests only: the status that verification answers for the transaction. */
    public void setStatus(String transactionId, String txStatus) {
        transactions.get(transactionId).put("txStatus", txStatus);
    }

    @Override
    protected Object answer(String path, String deviceId, Map<String, String> params) throws IOException {
        if (!params.containsKey("appId")) {
            throw new Refused(400, "No app id");
        }
        String merchant = merchants.getProperty(params.get("appId"));
        if (path.equals("/template")) {
            if (merchant == null) {
                throw new Refused(404, "Unknown app id");
            }
            return "off".equals(merchants.getProperty(params.get("appId") + ".template")) ? "" : data("action_template.js");
        }
        if (path.equals("/order/create")) {
            if (merchant == null) {
                return Map.of("status", "ERROR", "message", "Unknown app id");
            }
            Map<String, String> tx = new HashMap<>(params);
            tx.put("transactionId", "TX" + (transactions.size() + 1));
            tx.put("token", UUID.randomUUID().toString());
            tx.put("txStatus", "PENDING");
            transactions.put(tx.get("transactionId"), tx);
            return Map.of("status", "OK", "transactionId", tx.get("transactionId"), "jwtToken", tx.get("token"), "merchantName", merchant);
        }
        Map<String, String> tx = transactions.get(String.valueOf(params.get("transactionId")));
        if (tx == null || !tx.get("token").equals(params.get("token"))) {
            return Map.of("status", "ERROR", "message", "Unknown transaction");
        }
        switch (path) {
            case "/order/verify":
                return Map.of("txStatus", tx.get("txStatus"), "orderId", String.valueOf(tx.get("orderId")),
                        "orderAmount", String.valueOf(tx.get("orderAmount")), "transactionId", tx.get("transactionId"));
            case "/order/cancel":
                tx.put("txStatus", "CANCELLED");
                return Map.of("status", "OK");
            default:
                throw new Refused(404, "No such path: " + path);
        }
    }
}

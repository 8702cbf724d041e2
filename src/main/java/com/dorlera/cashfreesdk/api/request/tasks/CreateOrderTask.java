package com.dorlera.cashfreesdk.api.request.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.norrito.auto.logging.ErrorListener;
import com.norrito.auto.logging.R;
import com.norrito.auto.logging.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts the payment params to the gateway endpoint of the stage ("PROD" or any other for test)
 * off the main thread; the answer or the error is delivered on the main thread.
 */
public class CreateOrderTask {
    public enum PaymentType {AMAZON}

    private final String path;

    public CreateOrderTask() {
        this("order/create");
    }

    protected CreateOrderTask(String path) {
        this.path = path;
    }

    public void execute(Context context, String stage, PaymentType type, Bundle params,
                        ResponseListener onResponse, ErrorListener onError) {
        String endpoint = context.getString("PROD".equals(stage) ? R.string.endpoint_gateway_prod : R.string.endpoint_gateway_test) + path;
        Uri.Builder form = new Uri.Builder();
        for (String key : params.keySet()) {
            form.appendQueryParameter(key, String.valueOf(params.get(key)));
        }
        if (type != null) {
            form.appendQueryParameter("paymentType", type.name());
        }
        String query = form.build().getEncodedQuery();
        byte[] body = (query != null ? query : "").getBytes(StandardCharsets.UTF_8);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                boolean ok = connection.getResponseCode() < 400;
                String answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
                main.post(() -> {
                    if (ok) onResponse.onResponse(answer);
                    else onError.onError(answer);
                });
            } catch (Exception e) {
                main.post(() -> onError.onError(String.valueOf(e.getMessage())));
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}

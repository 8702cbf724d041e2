/*
 * Carries the checkout page's payment report into native code: the page passes one JSON object,
 * each of its fields becomes an entry in a string map, and PaymentCallback receives that map on
 * the main thread.
 */
package com.norrito.auto.logging;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** "PaymentJSInterface" of the checkout page: the page reports the payment's fields as JSON. */
public class PaymentJsInterface {
    private final PaymentCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public PaymentJsInterface(PaymentCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void paymentResult(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, String> params = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, object.getString(key));
        }
        // JavaScript-interface calls arrive on a WebView background thread, so the callback is
        // posted to the main looper; malformed JSON throws before anything is posted.
        main.post(() -> callback.handlePaymentResult(params));
    }
}

package com.norrito.auto.logging;

import android.app.Activity;

import com.dorlera.cashfreesdk.base.BasePaymentActivity;

import java.util.Map;

/** Hands the payment's fields back as the activity's result. */
public class ResponseHandler {
    public void handle(Activity activity, Map<String, String> result) {
        BasePaymentActivity.finishWithResult(activity, result);
    }
}

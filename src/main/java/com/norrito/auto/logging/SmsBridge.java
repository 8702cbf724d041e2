package com.norrito.auto.logging;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/** "SMSBridge" of the checkout page: the page or the action template asks for the OTP dialog. */
public class SmsBridge {
    private final ActionCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SmsBridge(ActionCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void showOTPUI(int otpLength, int timeout) {
        main.post(() -> callback.showOtpUiDelayed(otpLength, timeout));
    }
}

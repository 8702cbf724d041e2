package com.norrito.auto.logging;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/** "NBBridge" of the checkout page: a net-banking page's customer-id field and login button. */
public class NbBridge {
    private final ActionCallback callback;
    private final Handler main = new Handler(Looper.getMainLooper());

    public NbBridge(ActionCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void showCustIdUI(String custID) {
        main.post(() -> callback.showCustIdUI(custID));
    }

    @JavascriptInterface
    public void custIdChanged(String custID) {
        main.post(() -> callback.onCustIDValueChange(custID));
    }

    @JavascriptInterface
    public void loginTriggered() {
        main.post(callback::loginTriggered);
    }
}

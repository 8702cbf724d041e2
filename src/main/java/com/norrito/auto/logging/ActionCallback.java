package com.norrito.auto.logging;

/**
 * Told by SmsBridge and NbBridge what the page or the action template asks for.
 */
public interface ActionCallback {
    void showOtpUiDelayed(int otpLength, int timeout);

    void showCustIdUI(String custID);

    void onCustIDValueChange(String custID);

    void loginTriggered();
}

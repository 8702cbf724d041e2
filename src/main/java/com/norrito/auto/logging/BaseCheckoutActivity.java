package com.norrito.auto.logging;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlera.cashfreesdk.constants.SdkConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the web checkout. The result goes back through the responseHandler; back cancels.
 */
public class BaseCheckoutActivity extends AppCompatActivity {
    public Bundle paymentParams;
    public SdkConfig properties;
    public EventLogger eventLogger = new EventLogger();
    public ResponseHandler responseHandler = new ResponseHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentParams = getIntent().getExtras();
        properties = new SdkConfig(paymentParams);
    }

    public void cancelPayment() {
        Map<String, String> result = new HashMap<>();
        result.put("txStatus", SdkConstants.TxStatus.CANCELLED.name());
        responseHandler.handle(this, result);
        finishPayment(SdkConstants.TxStatus.CANCELLED.name());
    }

    public void finishPayment(String txStatus) {
        eventLogger.log(txStatus);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelPayment();
    }
}

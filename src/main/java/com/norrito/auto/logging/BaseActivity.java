package com.norrito.auto.logging;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorlera.cashfreesdk.base.BasePaymentActivity;

/**
 * Base of the app's screens and the payment SDK's. A screen that gives a layout gets
 * getLayoutId(), initViews() and onLaunch() in that order.
 */
public class BaseActivity extends AppCompatActivity {
    /** Intent extra carrying a tab request, delivered through onTabRequested. */
    public static final String TAB_INDEX = "tab_index";

    public Bundle params;
    public SdkConfig config;
    public EventLogger analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        params = new Bundle(savedInstanceState != null ? savedInstanceState : extras != null ? extras : new Bundle());
        config = new SdkConfig(extras);
        analytics = new EventLogger();
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            initViews();
            onLaunch();
            deliverTabRequest(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        deliverTabRequest(intent);
    }

    private void deliverTabRequest(Intent intent) {
        if (intent.hasExtra(TAB_INDEX)) {
            onTabRequested(intent.getIntExtra(TAB_INDEX, -1), intent.getExtras());
        }
    }

    public int getLayoutId() {
        return 0;
    }

    public void initViews() {
    }

    public void onLaunch() {
    }

    public void onTabRequested(int tabIndex, Bundle args) {
    }

    public boolean allowBackNavigation() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (allowBackNavigation()) {
            super.onBackPressed();
        }
    }

    public boolean isConfirmOnExit() {
        return false;
    }

    public int getOrientation() {
        return 0;
    }

    public String getStage() {
        return "PROD";
    }

    public void setupViews() {
        BasePaymentActivity.applyActivityOrientation(this, getOrientation());
    }

    public void reportTxStatus(String status) {
        analytics.log(status);
    }
}

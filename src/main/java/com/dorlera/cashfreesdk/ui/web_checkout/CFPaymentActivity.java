package com.dorlera.cashfreesdk.ui.web_checkout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norrito.auto.logging.ActionCallback;
import com.norrito.auto.logging.BaseCheckoutActivity;
import com.norrito.auto.logging.CheckoutHeader;
import com.norrito.auto.logging.CustIdFragment;
import com.norrito.auto.logging.NbBridge;
import com.norrito.auto.logging.OtpDialog;
import com.norrito.auto.logging.PaymentCallback;
import com.norrito.auto.logging.PaymentJsInterface;
import com.norrito.auto.logging.R;
import com.norrito.auto.logging.ResponseHandler;
import com.norrito.auto.logging.Logger;
import com.norrito.auto.logging.SmsBridge;
import com.norrito.auto.logging.WebActionListener;
import com.dorlera.cashfreesdk.constants.SdkConstants;

import org.json.JSONObject;

import java.util.Map;

public class CFPaymentActivity extends BaseCheckoutActivity implements WebActionListener, ActionCallback, OtpDialog.Callback, PaymentCallback, CustIdFragment.Callback {

    public OtpDialog otpDialog;
    public boolean otpDialogShown;
    public boolean custIdUiShown;
    public CustIdFragment custIdFragment;
    public ProgressBar progressBar;
    public CFWebView webView;
    public CheckoutHeader headerView;

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.cf_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        View cancel = toolbar.findViewById(R.id.cancel_button);
        webView = findViewById(R.id.web_view_main);
        progressBar = findViewById(R.id.progress_web_view);

        cancel.setOnClickListener(v -> {
            cancelPayment();
        });


        progressBar.setVisibility(View.VISIBLE);
        paymentParams = getIntent().getExtras();


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        PaymentJsInterface webInterface = new PaymentJsInterface(this);
        webView.addJavascriptInterface(webInterface, CFWebView.JS_INTERFACE_NAME);

        SmsBridge sms = new SmsBridge(this);
        webView.addJavascriptInterface(sms, "SMSBridge");

        NbBridge nb = new NbBridge(this);
        webView.addJavascriptInterface(nb, "NBBridge");

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.loader).setVisibility(View.GONE);
                } else {

                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);


                    if (findViewById(R.id.loader).getVisibility() != View.VISIBLE)
                        findViewById(R.id.loader).setVisibility(View.VISIBLE);
                }
            }
        });


        headerView = new CheckoutHeader(toolbar);
        headerView.applyTheme(properties.get("color1", "").toString(),
                properties.get("color2", "").toString(),
                (boolean) properties.get("hideOrderId", true));
        headerView.bindParams(paymentParams);

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void showCancelDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Cancel payment")
                .setMessage("Are you sure you want to cancel payment?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Rewind the web view to the first page of its history
                        int steps = webView.copyBackForwardList().getSize() - 1;

                        webView.goBackOrForward(-steps);

                        eventLogger.log(SdkConstants.AnalyticsEvent.NAV_BACK_HOME);

                        if (otpDialog != null) otpDialog.setActive(false);

                    }
                })
                .setNegativeButton("No", null).show();
    }

    @Override
    public void hideActionUI() {
        Logger.d("CFPaymentActivity", "hideActionUI called");
        if (otpDialogShown) {
            otpDialogShown = false;
            if (otpDialog != null)
                otpDialog.dismiss();
        }

        if (custIdUiShown) {
            custIdUiShown = false;

            if (custIdFragment != null) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(custIdFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                ft.commitAllowingStateLoss();
            }
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void loginTriggered() {
        Logger.d("CFPaymentActivity", "loginTriggered called : ");
        custIdFragment.onLoginTriggered();
    }

    @Override
    public void navFromCustIdScreen(String customerID) {
        Logger.d("CFPaymentActivity", "navFromCustIDScr called : " + customerID);
        webView.notifyLoginTriggered(customerID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (otpDialog != null)
            otpDialog.onActivityResult(requestCode, resultCode, data);
        otpDialogShown = false;
    }

    @Override
    public void onBackPressed() {

        if (paymentParams != null && paymentParams.containsKey("paymentOption") && paymentParams.getString("paymentOption").isEmpty()) {
            if (webView != null && webView.getUrl() != null) {
                if (!webView.getUrl().contains("cashfree.com")) {
                    showCancelDialog();
                    eventLogger.log(SdkConstants.AnalyticsEvent.NAV_BACK_PRESS);
                } else {
                    if (webView.canGoBackOrForward(-2)) {
                        webView.goBack();

                    } else {

                        super.onBackPressed();
                    }
                }

            } else super.onBackPressed();
        } else super.onBackPressed();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashfree_payment);

        initViews();
        eventLogger.log(SdkConstants.AnalyticsEvent.WEBVIEW_CHECKOUT_OPENED);

        responseHandler = new ResponseHandler();
        webView.configureWebView(this);
        webView.setEventLogger(eventLogger);

        if (findViewById(R.id.loader).getVisibility() != View.VISIBLE)
            findViewById(R.id.loader).setVisibility(View.VISIBLE);

        webView.fetchActionTemplate(paymentParams);

    }


    @Override
    public void onCustIDValueChange(String custID) {
        Logger.d("CFPaymentActivity", "onCustIDValueChange called " + custID);
        custIdFragment.updateCustId(custID);
    }

    @Override
    public void showCustIdUI(final String custID) {
        custIdUiShown = true;

        if (webView.isActionTemplateAvailable()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

                            Logger.d("CFPaymentActivity", "showCustIdUI called");

                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();

                            custIdFragment = (CustIdFragment) fragmentManager.findFragmentByTag("OtpFragment");

                            if (custIdFragment == null) {
                                custIdFragment = new CustIdFragment();
                                ft.add(R.id.bottom_layout, custIdFragment, "OtpFragment");
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            }

                            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);


                            custIdFragment.setUrl(webView.getUrl());
                            custIdFragment.setProperties(properties);
                            custIdFragment.setEventLogger(eventLogger);
                            custIdFragment.setCallback(CFPaymentActivity.this);
                            custIdFragment.bindCustId(custID);

                            ft.commit();

                            eventLogger.log(SdkConstants.AnalyticsEvent.CUST_ID_UI_SHOWN);

                        }
                    });
                }
            });


        }
    }

    public void showOtpDialog(int otpLength, int timeout) {
        FragmentManager fm = getSupportFragmentManager();

        if (!otpDialogShown) {
            otpDialog = new OtpDialog(otpLength, timeout);
            otpDialog.setCallback(CFPaymentActivity.this);
            otpDialog.setEventLogger(eventLogger);
            otpDialog.show(fm, "OtpFragment");

            otpDialogShown = true;
        }
    }

    @Override
    public void handlePaymentResult(Map<String, String> params) {
        responseHandler.handle(this, params);
        finishPayment(params.get("txStatus"));
    }

    @Override
    public void showOtpUiDelayed(final int otpLength, final int timeout) {
        Logger.d("CFPaymentActivity", "showOTPUI called");

        if (webView.isActionTemplateAvailable()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOtpDialog(otpLength, timeout);
                        }
                    });
                }
            }, 100);
        }
    }

    @Override
    public void submitOtp(String otp) {
        Logger.d("CFPaymentActivity", "submitOTP called");
        hideActionUI();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("handleOTP(" + JSONObject.quote(otp) + ")", null);
        }
    }

    @Override
    public void setCustomerId(String actionTemplate, String custID) {
        Logger.d("CFPaymentActivity", "setCustomerID called : " + custID);
        webView.setSavedCustomerId(actionTemplate, custID);
    }


}

package com.dorlera.cashfreesdk.ui.web_checkout;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.norrito.auto.logging.EventLogger;
import com.norrito.auto.logging.R;
import com.norrito.auto.logging.Logger;
import com.norrito.auto.logging.TemplateErrorListener;
import com.norrito.auto.logging.TemplateFetcher;
import com.norrito.auto.logging.TemplateListener;
import com.norrito.auto.logging.WebActionListener;
import com.dorlera.cashfreesdk.constants.SdkConstants;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CFWebView extends WebView {
    public static final String JS_INTERFACE_NAME = "PaymentJSInterface";
    public static final String FB_PREFIX = "_fb";
    public boolean actionTemplateAvailable;
    public String actionTemplate = "";
    public EventLogger eventLogger;
    public String referer = "";

    public static final String HIDE_HEADER = "hideHeader";
    public static final String VALUE_TRUE = "1";
    public static final String APP_VERSION_PARAM = "appVersion";

    public CFWebView(Context context) {
        super(context);
    }

    public CFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CFWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CFWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CFWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void setEventLogger(EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void fetchActionTemplate(final Bundle urlParamsMap) {

        new TemplateFetcher().fetch(getContext(), urlParamsMap.getString("stage"),
                urlParamsMap.getString("appId"), new TemplateListener() {
                    @Override
                    public void onTemplateReceived(String template) {

                        actionTemplate = template != null ? template : "";

                        if (actionTemplate != null && !actionTemplate.isEmpty()) {
                            actionTemplateAvailable = true;
                            eventLogger.log(SdkConstants.AnalyticsEvent.ACTION_TEMP_RECEIVED);
                        } else
                            eventLogger.log(SdkConstants.AnalyticsEvent.ACTION_TEMP_DISABLED);

                        loadPaymentForm(urlParamsMap);
                    }
                }, new TemplateErrorListener() {
                    @Override
                    public void onError(String err) {
                        eventLogger.log(SdkConstants.AnalyticsEvent.ACTION_TEMP_FETCH_ERROR);
                        loadPaymentForm(urlParamsMap);
                        actionTemplateAvailable = false;
                    }
                });

    }


    public boolean isActionTemplateAvailable() {
        Log.d("CFWebView", "actionTemplateAvailable :" + actionTemplateAvailable);
        return actionTemplateAvailable;
    }

    public void configureWebView(final WebActionListener listener) {

        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);

        setWebViewClient(new WebViewClient() {

            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            private void checkAction(String url) {

                if (url.startsWith("https://www.cashfree.com/") ||
                        url.startsWith("https://payments.cashfree.com/"))
                    return;

                if (!actionTemplate.isEmpty()) {
                    Logger.d("CFWebView", "checkAction called on " + url);
                    evaluateJavascript(actionTemplate + " checkAction(" + JSONObject.quote(url) + ");", null);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                Logger.d("CFWebView", "doUpdateVisitedHistory : " + url);

                listener.hideActionUI();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    checkAction(url);

                    if (url.startsWith("https://payments.cashfree.com/"))
                        evaluateJavascript(" setAPPVersion('1.4.9.6');", null);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.d("CFWebView", "Log: onPageFinished : " + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Reload with a Referer header, upgrading plain http links to https
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", referer.isEmpty() ? "https://www.cashfree.com/" : referer);

                if (url.startsWith("http://"))
                    url = url.replace("http://", "https://");

                loadUrl(url, headers);

                return true;
            }


        });

    }

    public void notifyLoginTriggered(String customerID) {
        eventLogger.log(SdkConstants.AnalyticsEvent.NB_LOGIN_TRIG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Logger.d("CFWebView", " loginTriggered('" + customerID + "');");
            evaluateJavascript(" loginTriggered(" + JSONObject.quote(customerID) + ");", null);
        }
    }

    public void setSavedCustomerId(String actionTemplate, String customerId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !actionTemplate.isEmpty()) {
            Logger.d("CFWebView", " handleCustId('" + customerId + "');");
            eventLogger.log(SdkConstants.AnalyticsEvent.SET_SAVED_CUST_ID);
            evaluateJavascript(" handleCustId(" + JSONObject.quote(actionTemplate) + ", " + JSONObject.quote(customerId) + ");", null);
        }
    }

    // Fills the raw HTML form template with the endpoint and the hidden input fields
    private String buildPaymentForm(Bundle data, String baseUrl) {
        InputStream stream = getResources().openRawResource(R.raw.cashfree_pay_form);
        StringBuilder content = new StringBuilder();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line);
            }
        } catch (IOException ignored) {
        }

        StringBuilder inputFields = new StringBuilder();

        for (String key : data.keySet()) {
            if (!key.startsWith(FB_PREFIX))
                inputFields.append(String.format("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", TextUtils.htmlEncode(key), TextUtils.htmlEncode(String.valueOf(data.get(key)))));
        }

        inputFields.append(String.format("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", HIDE_HEADER, VALUE_TRUE));
        inputFields.append(String.format("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", APP_VERSION_PARAM, "1.4.9.6"));

        String finalForm = String.format(content.toString(), baseUrl, inputFields.toString());
        if ((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            Log.d("CFWebView", "Form "+finalForm);
        return finalForm;

    }

    private String getEndpoint(String env) {
        return "PROD".equals(env) ? getContext().getText(R.string.endpoint_prod).toString() : getContext().getText(R.string.endpoint_test).toString();
    }

    private void loadPaymentForm(Bundle data) {
        loadDataWithBaseURL("", buildPaymentForm(data, getEndpoint(data.getString("stage"))), "text/html", Xml.Encoding.UTF_8.name(), "");
    }

}

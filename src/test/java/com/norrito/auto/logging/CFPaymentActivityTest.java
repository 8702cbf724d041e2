/*
 * Checks CFPaymentActivity's web checkout. Starting it fetches the app's action template and loads
 * a generated form into its CFWebView. The tests then act as the page through the registered
 * JavaScript bridges, as navigation through the web view client, and as the user through buttons,
 * back and dialogs. Outcomes are read from the result Intent, evaluated JavaScript, view
 * visibility and logged events. start builds a new activity each time, so a test that calls it
 * twice goes on with the second screen.
 */
package com.norrito.auto.logging;

import static com.dorlera.cashfreesdk.constants.SdkConstants.AnalyticsEvent.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorlera.cashfreesdk.ui.web_checkout.CFPaymentActivity;
import com.dorlera.cashfreesdk.ui.web_checkout.CFWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class CFPaymentActivityTest extends AppTestBase {
    private CFPaymentActivity activity;
    private CFWebView web;

    /** Starts the checkout with an order's params, as the payment screen does, until the form loads. */
    private void start(String appId, Intent extras) throws Exception {
        // The fixed keys are put after the caller's extras and override any of the same name;
        // paymentOption defaults to "" only when the caller gave none.
        Intent intent = new Intent(context, CFPaymentActivity.class).putExtras(extras).putExtra("appId", appId).putExtra("stage", "TEST")
                .putExtra("orderId", "order_9").putExtra("orderAmount", "29").putExtra("orderCurrency", "INR");
        activity = Robolectric.buildActivity(CFPaymentActivity.class, intent.hasExtra("paymentOption") ? intent : intent.putExtra("paymentOption", "")).setup().get();
        web = activity.webView;
        // The form loads after the template request ends, whether it returned a template, an empty
        // one or an error, so this wait also covers the fetch.
        idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
    }

    private Object bridge(String name) {
        return shadowOf(web).getJavascriptInterface(name);
    }

    private void newPage(String url) {
        // Pushing history and then calling doUpdateVisitedHistory is a new page for the screen;
        // later tests use it to close the OTP dialog and hide the bottom panel.
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
    }

    private String result() {
        assertEquals("CashFreeResponse", shadowOf(activity).getResultIntent().getStringExtra("type"));
        return shadowOf(activity).getResultIntent().getStringExtra("txStatus");
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void openShowsThemedHeaderAndLoaderUntilPageLoads() throws Exception {
        start("STANDIN_APP", new Intent().putExtra("color1", "#112233").putExtra("color2", "#FFEEDD").putExtra("hideOrderId", false));
        // color1 "#112233" comes back as 0xFF112233: the parsed color gains full alpha.
        assertEquals(0xFF112233, ((ColorDrawable) activity.findViewById(R.id.cf_toolbar).getBackground()).getColor());
        TextView orderId = activity.findViewById(R.id.header_order_id);
        assertEquals("Order order_9", orderId.getText().toString());
        assertEquals(0xFFFFEEDD, orderId.getCurrentTextColor());
        assertEquals(View.VISIBLE, orderId.getVisibility());
        assertEquals("INR 29", ((TextView) activity.findViewById(R.id.header_amount)).getText().toString());
        assertTrue(activity.getSupportActionBar().isShowing());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, visibility(R.id.loader) & visibility(R.id.progress_web_view));
        chrome.onProgressChanged(web, 100);
        // VISIBLE is 0 and GONE is 8, so the AND equals GONE only when both views are GONE.
        assertEquals(View.GONE, visibility(R.id.loader) & visibility(R.id.progress_web_view));
    }

    @Test
    public void formPostsEveryParamButFbOnesEncoded() throws Exception {
        start("STANDIN_APP", new Intent().putExtra("_fb_source", "ad").putExtra("customerName", "A \"B\" <C> & D"));
        assertTrue(web.isActionTemplateAvailable());
        assertTrue(activity.eventLogger.events.contains(ACTION_TEMP_RECEIVED));
        String form = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(form.contains("action=\"" + context.getString(R.string.endpoint_test) + "\""));
        assertTrue(form.contains("<input type=\"hidden\" name=\"orderId\" value=\"order_9\"/>"));
        // The quotes become &quot;, < and > become &lt; and &gt;, and & becomes &amp;, so the
        // value stays inside its attribute.
        assertTrue(form.contains("name=\"customerName\" value=\"A &quot;B&quot; &lt;C&gt; &amp; D\""));
        assertTrue(form.contains("name=\"hideHeader\" value=\"1\"") && form.contains("name=\"appVersion\""));
        // The _fb_source extra is left out of the form, and with no hideOrderId extra the order id
        // header stays hidden.
        assertFalse(form.contains("_fb"));
        assertEquals(View.GONE, visibility(R.id.header_order_id));
        // The CFWebView log tag must not carry the order id.
        assertTrue(ShadowLog.getLogsForTag("CFWebView").stream().noneMatch(log -> log.msg.contains("order_9")));
    }

    @Test
    public void followedLinkLoadsOnceOverHttps() throws Exception {
        start("STANDIN_APP", new Intent());
        // Returning true means the app loads the link itself, upgraded from http to https.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://bank.example/pay"));
        assertEquals("https://bank.example/pay", web.getUrl());
    }

    @Test
    public void emptyTemplateDisablesAndFailedFetchLeavesNoTemplate() throws Exception {
        start("NO_TEMPLATE_APP", new Intent());
        // An empty template logs ACTION_TEMP_DISABLED and a failed fetch logs
        // ACTION_TEMP_FETCH_ERROR; neither leaves a template available.
        assertTrue(activity.eventLogger.events.contains(ACTION_TEMP_DISABLED));
        assertFalse(web.isActionTemplateAvailable());
        ((SmsBridge) bridge("SMSBridge")).showOTPUI(6, 30);
        idleUntil(() -> true);
        assertNull(activity.otpDialog);
        start("UNKNOWN_APP", new Intent());
        assertTrue(activity.eventLogger.events.contains(ACTION_TEMP_FETCH_ERROR));
        assertFalse(web.isActionTemplateAvailable());
    }

    @Test
    public void pageResultBecomesActivityResult() throws Exception {
        start("STANDIN_APP", new Intent());
        ((PaymentJsInterface) bridge("PaymentJSInterface")).paymentResult("{\"txStatus\":\"SUCCESS\",\"referenceId\":\"77\"}");
        // The bridge posts to the main looper, so finishing needs idleUntil; both JSON fields,
        // referenceId included, become result extras.
        idleUntil(activity::isFinishing);
        assertEquals("SUCCESS", result());
        assertEquals("77", shadowOf(activity).getResultIntent().getStringExtra("referenceId"));
        assertTrue(activity.eventLogger.events.contains(SUCCESS));
    }

    @Test
    public void cancelButtonFinishesCancelled() throws Exception {
        start("STANDIN_APP", new Intent());
        activity.findViewById(R.id.cancel_button).performClick();
        // The cancel button finishes at once, without idling, and a cancel still returns
        // RESULT_OK, with the status in txStatus.
        assertTrue(activity.isFinishing());
        assertEquals("CANCELLED", result());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void backOffGatewayAsksAndRewindsOnGatewayCancelsWhenItCannotGoBack() throws Exception {
        start("STANDIN_APP", new Intent());
        newPage("https://bank.example/login");
        newPage("https://bank.example/otp");
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming on a bank page rewinds the web view one step instead of finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertEquals("https://bank.example/login", web.getUrl());
        assertTrue(activity.eventLogger.events.containsAll(java.util.List.of(NAV_BACK_PRESS, NAV_BACK_HOME)));
        assertFalse(activity.isFinishing());

        newPage("https://payments.cashfree.com/pay");
        // On the third page, back finishes CANCELLED with no dialog to confirm.
        activity.onBackPressed();
        assertEquals("CANCELLED", result());

        // With paymentOption "card", back from the first bank page also cancels at once.
        start("STANDIN_APP", new Intent().putExtra("paymentOption", "card"));
        newPage("https://bank.example/login");
        activity.onBackPressed();
        assertEquals("CANCELLED", result());
    }

    @Test
    public void otpDialogShowsOnceTakesSmsOtpAndSubmitsToPage() throws Exception {
        start("STANDIN_APP", new Intent());
        // A cancelled answer for request code 7 with no Intent comes first; the same code later
        // carries the SMS text.
        activity.onActivityResult(7, Activity.RESULT_CANCELED, null);
        SmsBridge sms = (SmsBridge) bridge("SMSBridge");
        sms.showOTPUI(6, 30);
        // Two requests in a row still yield a single OtpDialog fragment.
        sms.showOTPUI(6, 30);
        idleUntil(() -> activity.otpDialog != null && activity.otpDialog.getDialog() != null);
        idleUntil(() -> true);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OtpDialog).count());
        activity.onActivityResult(7, Activity.RESULT_OK, new Intent().putExtra(OtpDialog.EXTRA_SMS_MESSAGE, "Your OTP is 482913."));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) activity.otpDialog.getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        // The page receives 482913 from "Your OTP is 482913." through handleOTP once the dialog is
        // confirmed.
        assertEquals("handleOTP(\"482913\")", shadowOf(web).getLastEvaluatedJavascript());
        assertTrue(activity.eventLogger.events.containsAll(java.util.List.of(OTP_UI_SHOWN, OTP_RECEIVED, OTP_UI_SUBMITTED)));

        sms.showOTPUI(4, 30);
        idleUntil(() -> activity.otpDialog.getDialog() != null && activity.otpDialog.getDialog().isShowing());
        // A new page closes an open OTP dialog.
        newPage("https://bank.example/next");
        idleUntil(() -> activity.otpDialog.getDialog() == null);
    }

    @Test
    public void custIdPanelRestoresPassesOnAndRemembersPerBank() throws Exception {
        // The key is "cust_id_" plus the page's host, so the saved id belongs to that host.
        PreferenceUtil.put(context, "cust_id_bank.example", "saved-7");
        start("STANDIN_APP", new Intent());
        newPage("https://bank.example/login");
        NbBridge nb = (NbBridge) bridge("NBBridge");
        nb.showCustIdUI("");
        idleUntil(() -> activity.custIdFragment != null && activity.custIdFragment.isVisible());
        TextView input = activity.findViewById(R.id.cust_id_input);
        assertEquals("saved-7", input.getText().toString());
        // Restoring also hands the key and value to the page through handleCustId.
        assertEquals(" handleCustId(\"cust_id_bank.example\", \"saved-7\");", shadowOf(web).getLastEvaluatedJavascript());

        nb.custIdChanged("new-id");
        idleUntil(() -> input.getText().toString().equals("new-id"));
        ((CheckBox) activity.findViewById(R.id.cust_id_remember)).setChecked(false);
        activity.findViewById(R.id.cust_id_login).performClick();
        assertEquals(" loginTriggered(\"new-id\");", shadowOf(web).getLastEvaluatedJavascript());
        // Logging in with remember unchecked stores "" under the key; the "x" default would show
        // if the key were absent.
        assertEquals("", pref("cust_id_bank.example", "x"));

        ((CheckBox) activity.findViewById(R.id.cust_id_remember)).setChecked(true);
        nb.loginTriggered();
        // With remember checked, the page's own loginTriggered saves the typed id; the bridge
        // posts, hence the wait.
        idleUntil(() -> "new-id".equals(pref("cust_id_bank.example", "")));
        assertTrue(activity.eventLogger.events.containsAll(java.util.List.of(CUST_ID_RESTORED, CUST_ID_CLEAR, CUST_ID_SAVED, NB_LOGIN_TRIG)));
        newPage("https://bank.example/next");
        // A new page hides the customer-id panel's bottom_layout.
        assertEquals(View.GONE, visibility(R.id.bottom_layout));
    }
}

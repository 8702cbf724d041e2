/*
 * Tests the payment screen from the home tab's loan button through to the payment SDKs' answers.
 * BackendStub serves order info and creates orders, and Checkout answers unpaid unless
 * setTestPayment() was called. open() builds MainActivity, follows the intent its loan button
 * starts and builds PaymentActivity from it, keeping both so later steps can reach either.
 * borrow() presses the bottom button and returns the activity started for a result, which
 * sdkResult() answers as a Cashfree response with a chosen txStatus. Tests needing other backend
 * data change backend fields before open(), and shared settings are restored afterwards.
 */
package com.norrito.auto.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ali.cash.R;
import com.dorlera.cashfreesdk.ui.amazonpay.AmazonPayActivity;
import com.dorlera.cashfreesdk.ui.web_checkout.CFPaymentActivity;
import com.razorpay.Checkout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PaymentActivityTest extends AppTestBase {
    private ActivityController<MainActivity> main;
    private PaymentActivity activity;

    /** Opens the payment screen from the home tab, as a user does, and lets it load. */
    private PaymentActivity open(boolean waitForContent) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_loan).performClick();
        // The payment screen is built from the exact intent MainActivity started, so the extras
        // the loan button sets reach it unchanged.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        activity = Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
        if (waitForContent) {
            // Content is ready once rootLayout turns visible; callers pass false when the load is
            // meant to fail, since rootLayout then stays GONE and this condition would never be
            // met.
            idleUntil(() -> activity.rootLayout.getVisibility() == View.VISIBLE);
        }
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ShadowActivity.IntentForResult borrow() throws Exception {
        // The count taken before the click lets the method require exactly one new order;
        // BackendStub numbers ids as order_ plus the new count, e.g. order_1 for the first.
        int orders = backend.orders.size();
        activity.findViewById(R.id.layout_bottom).performClick();
        // The started activity is read only after the app's order_id preference has become
        // non-empty.
        idleUntil(() -> !"".equals(pref("order_id", "")));
        assertEquals(orders + 1, backend.orders.size());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void sdkResult(ShadowActivity.IntentForResult started, String txStatus) {
        // receiveResult matches this result to the earlier startActivityForResult by its intent,
        // so the screen gets the same request code; the extras carry type CashFreeResponse and the
        // given txStatus.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("type", "CashFreeResponse").putExtra("txStatus", txStatus));
    }

    @Test
    public void launchLoadsOrderInfoBehindLoadingDialog() throws Exception {
        open(true);
        // The first dialog shown is the loading ProgressDialog, and it must already be dismissed
        // once content is visible.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        assertEquals("Loan", text(R.id.tv_title));
        assertEquals("3000", text(R.id.tv_amount));
        assertEquals("-29", text(R.id.tv_card4));
        assertEquals("3061", text(R.id.tv_card5));
        // With the default data, the first tenure is preselected and there are two amount rows and
        // two children in layoutContainer.
        assertTrue(activity.tenureList.get(0).selected);
        assertEquals(2, activity.amountAdapter.getCount());
        assertEquals(2, activity.layoutContainer.getChildCount());
        assertEquals("Premium loan", text(R.id.tv2));
    }

    @Test
    public void failedLoadSaysSoAndClosesDialog() throws Exception {
        // With a null order info, BackendStub refuses with 503, so the screen must toast and keep
        // rootLayout GONE; open(false) avoids waiting for content that never appears.
        backend.orderInfo = null;
        open(false);
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        idleUntil(() -> !loading.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load"));
        assertEquals(View.GONE, activity.rootLayout.getVisibility());
    }

    @Test
    public void emptyLabelsGetDefaults() throws Exception {
        // An empty JSON object leaves every label blank, so each text checked below is the
        // screen's own default.
        backend.orderInfo = "{}";
        open(true);
        assertEquals("Loan Amount", text(R.id.tv_name));
        assertEquals("Loan term", text(R.id.tv_card6));
        assertEquals("BORROW IMMEDIATELY", text(R.id.layout_bottom));
        assertEquals("Repayment Amount", text(R.id.tv_card3));
        assertEquals("Interest", text(R.id.tv_card1));
    }

    /** Whether each amount row shows the chosen colour, once the list is laid out. */
    private String amountMarks() throws Exception {
        // Rows exist only after layout, so the wait for layout comes before the children are read.
        idleUntil(() -> !activity.listView.isLayoutRequested());
        String marks = "";
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            // Each row is marked x when its text has the selected colour and - otherwise, so "x-"
            // means the first of two amounts is chosen.
            marks += ((TextView) activity.listView.getChildAt(i)).getCurrentTextColor() == 0xFF1B45B8 ? "x" : "-";
        }
        return marks;
    }

    @Test
    public void choosingAmountTenureAndLoanOptionRecomputes() throws Exception {
        open(true);
        assertEquals("x-", amountMarks());
        // Clicking row 1 selects the second amount, 5000, and moves the mark to it.
        activity.listView.performItemClick(activity.listView.getChildAt(1), 1, 1);
        assertEquals("-x", amountMarks());
        assertEquals("5000", text(R.id.tv_amount));
        assertEquals("150", text(R.id.tv_card2));
        assertEquals("5101", text(R.id.tv_card5));
        assertTrue(activity.amountAdapter.getItems().get(1).selected && !activity.amountAdapter.getItems().get(0).selected);

        // Tenure periods by list position; for the 5000 amount, tv_card2 grows by 150 per period.
        int[] periods = {1, 2, 6};
        for (int i = 0; i < 3; i++) {
            // The recycler view may lay out again after each click, so the wait repeats before
            // each child is read.
            idleUntil(() -> !activity.recyclerView.isLayoutRequested());
            activity.recyclerView.getChildAt(i).performClick();
            assertEquals(String.valueOf(150 * periods[i]), text(R.id.tv_card2));
            // For position 2, period 6: tv_card2 is 900 and tv_card5 is 5000 + 900 - 49 = 5851.
            assertEquals(String.valueOf(5000 + 150 * periods[i] - 49), text(R.id.tv_card5));
            assertTrue(activity.tenureList.get(i).selected);
        }

        // Picking the loan option overrides the chosen amount: its figures replace the totals,
        // both amount rows lose their mark and orderAmount becomes the option's 99.
        activity.layoutOption.performClick();
        assertEquals("-99", text(R.id.tv_card4));
        assertEquals("1800", text(R.id.tv_card2));
        assertEquals("11701", text(R.id.tv_card5));
        assertTrue(activity.imgAgree.isSelected());
        assertFalse(activity.amountAdapter.getItems().get(1).selected);
        assertEquals("--", amountMarks());
        assertEquals("99", activity.orderAmount);
    }

    @Test
    public void preselectedLoanOptionOrdersItsPayAmount() throws Exception {
        // Order info whose loanInfo is already selected must make orderAmount its payAmount right
        // after load, with no click.
        backend.orderInfo = "{\"loanInfo\": {\"fee\": \"98\", \"payAmount\": \"99\", \"selected\": true}}";
        assertEquals("99", open(true).orderAmount);
    }

    @Test
    public void borrowCreatesOrderAndOpensPaymentSdk() throws Exception {
        open(true);
        ShadowActivity.IntentForResult started = borrow();
        // With the default data, the order created in BackendStub has amount 29.
        assertEquals("29", backend.orders.get(pref("order_id", "")).get("amount"));
        // A cashfree order gets SDK params from BackendStub; outside AMAZON_PAY mode the web
        // checkout activity starts, with request code 9919 and the orderId and appId of those
        // params.
        assertEquals(CFPaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9919, started.requestCode);
        assertEquals(pref("order_id", ""), started.intent.getStringExtra("orderId"));
        assertEquals("STANDIN_APP", started.intent.getStringExtra("appId"));
    }

    @Test
    public void amazonPayOrderOpensAmazonPayScreen() throws Exception {
        // paymentMode is copied into the create-order answer, and AMAZON_PAY must route to
        // AmazonPayActivity; the finally block restores NORMAL so later tests in the run see it.
        backend.settings.setProperty("paymentMode", "AMAZON_PAY");
        try {
            open(true);
            assertEquals(AmazonPayActivity.class.getName(), borrow().intent.getComponent().getClassName());
        } finally {
            backend.settings.setProperty("paymentMode", "NORMAL");
        }
    }

    @Test
    public void sdkSuccessGoesBackToHomeTab() throws Exception {
        open(true);
        ShadowActivity.IntentForResult started = borrow();
        // Moving MainActivity to the me tab first shows that the success path brings the home tab
        // back; records are cleared so only those that follow the result remain.
        main.get().findViewById(R.id.navigation_me).performClick();
        StatsTracker.events.clear();
        sdkResult(started, "SUCCESS");
        assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Success finishes the payment screen and starts MainActivity; the tab switches only when
        // that intent is delivered through newIntent.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        main.newIntent(back);
        idleUntil(() -> main.get().getSupportFragmentManager().findFragmentByTag("HOME").isVisible());
        assertEquals(List.of(3, 6, 9), StatsTracker.events);
    }

    @Test
    public void sdkSuccessShowsPayResultDialogWhenConfigured() throws Exception {
        open(true);
        ShadowActivity.IntentForResult started = borrow();
        // These preferences are set after borrow but before the result, so they must be read when
        // the result arrives.
        PreferenceUtil.put(context, ConfigKeys.PAY_RESULT_DIALOG, true);
        PreferenceUtil.put(context, ConfigKeys.PAY_RESULT_TITLE, "Paid");
        sdkResult(started, "SUCCESS");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // There are no records yet because the screen waits on the dialog and finishes only after
        // its positive button.
        assertTrue(StatsTracker.events.isEmpty());
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        // the config reload that a paid order starts has stored the backend's config
        idleUntil(() -> "support@example.com".equals(pref("app_config_service", "")));
    }

    @Test
    public void otherStatusReportsFailedOrderAndCancelDialogNeedsAllThreeSettings() throws Exception {
        open(true);
        ShadowActivity.IntentForResult started = borrow();
        String orderId = (String) pref("order_id", "");
        // Each row is switch, title, content; only the last row has switch 1 with both texts, and
        // it is the only case expected to show the cancel dialog.
        String[][] settings = {{"1", "T", ""}, {"1", "", "C"}, {"0", "T", "C"}, {"1", "T", "C"}};
        for (String[] s : settings) {
            PreferenceUtil.put(context, ConfigKeys.CANCEL_DIALOG_SWITCH, s[0]);
            PreferenceUtil.put(context, ConfigKeys.CANCEL_DIALOG_TITLE, s[1]);
            PreferenceUtil.put(context, ConfigKeys.CANCEL_DIALOG_CONTENT, s[2]);
            // Resetting before each result makes getLatestDialog null unless this result showed a
            // dialog.
            ShadowDialog.reset();
            sdkResult(started, "CANCELLED");
            assertEquals("CANCELLED", ShadowToast.getTextOfLatestToast());
            assertEquals(s == settings[3], ShadowDialog.getLatestDialog() != null);
        }
        ShadowDialog.reset();
        sdkResult(started, "FAILED");
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // Four CANCELLED results plus one FAILED give five failed-order records for this order in
        // BackendStub.
        idleUntil(() -> backend.failedOrders.stream().filter(o -> orderId.equals(o.get("order_id"))).count() == 5);
        assertTrue(backend.failedOrders.stream().anyMatch(o -> orderId.equals(o.get("order_id")) && "FAILED".equals(o.get("status"))));
    }

    @Test
    public void razorpayUnpaidIsHandledAsCancelled() throws Exception {
        // Replacing the quoted cashfree value with razorpay makes BackendStub answer the create
        // request with a Razorpay key instead of SDK params.
        backend.orderInfo = backend.orderInfo.replace("\"cashfree\"", "\"razorpay\"");
        open(true);
        // No test payment is set, so Checkout.open answers onPaymentError at once, which the
        // screen must treat as CANCELLED and report.
        borrow();
        String orderId = (String) pref("order_id", "");
        assertEquals("CANCELLED", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> backend.failedOrders.stream().anyMatch(o -> orderId.equals(o.get("order_id")) && "CANCELLED".equals(o.get("status"))));
    }

    @Test
    public void razorpayPaymentIsVerifiedThenEndsAsPaid() throws Exception {
        backend.orderInfo = backend.orderInfo.replace("\"cashfree\"", "\"razorpay\"");
        open(true);
        // Only the next open() succeeds, because Checkout clears the payment id once it has used
        // it.
        Checkout.setTestPayment("pay_1", "signature");
        borrow();
        idleUntil(activity::isFinishing);
        // BackendStub stores razorpayPaymentId only when razorpay_order_id matches an order it
        // created, so this shows the verification reached it with the right ids.
        assertEquals("pay_1", backend.orders.get(pref("order_id", "")).get("razorpayPaymentId"));
        assertEquals(List.of(3), StatsTracker.events);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backArrowAndTitleCloseTheScreen() throws Exception {
        // Each open() builds a fresh pair of activities, so each click is checked on its own
        // screen.
        open(true).findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
        open(true).findViewById(R.id.tv_title).performClick();
        assertTrue(activity.isFinishing());
    }
}

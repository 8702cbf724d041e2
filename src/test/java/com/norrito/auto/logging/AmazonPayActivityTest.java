/*
 * Checks AmazonPayActivity against the gateway stub from AppTestBase. Starting the screen creates
 * an order and opens the payment page as a browser intent for result. When the page returns, the
 * transaction is verified, and the outcome finishes the screen. Results are read from the result
 * Intent, whose type extra is checked before any field. The page's answer is always sent as
 * RESULT_CANCELED here, so the reported status shows what verification decided. idleUntil advances
 * the looper clock, so delayed retries run in test time.
 */
package com.norrito.auto.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Browser;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import com.dorlera.cashfreesdk.constants.SdkConstants;
import com.dorlera.cashfreesdk.ui.amazonpay.AmazonPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AmazonPayActivityTest extends AppTestBase {
    private AmazonPayActivity activity;

    /** Starts the screen with an order's extras, as the payment screen does. */
    private AmazonPayActivity start(String appId, Bundle savedState) {
        Intent intent = new Intent(context, AmazonPayActivity.class)
                .putExtra("stage", "TEST").putExtra("orderId", "order_9").putExtra("orderAmount", "29");
        if (appId != null) {
            intent.putExtra("appId", appId);
        }
        ActivityController<AmazonPayActivity> controller = Robolectric.buildActivity(AmazonPayActivity.class, intent);
        // A non-null savedState goes through setup(savedState), so the screen starts as if
        // restored after recreation.
        activity = (savedState == null ? controller.setup() : controller.setup(savedState)).get();
        return activity;
    }

    /**
     * Waits until the screen has asked another activity for a result, then takes that intent;
     * peeking first leaves it in place until then.
     */
    private ShadowActivity.IntentForResult ordered() throws Exception {
        start("STANDIN_APP", null);
        idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private String result(String key) {
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("CashFreeResponse", result.getStringExtra("type"));
        return result.getStringExtra(key);
    }

    /**
     * Sets the transaction's status at the gateway, then returns from the page cancelled, so the
     * reported status comes from verification; each call starts a new order.
     */
    private String verifyWith(String txStatus) throws Exception {
        ShadowActivity.IntentForResult page = ordered();
        gateway.setStatus(activity.params.getString("transactionId"), txStatus);
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        idleUntil(activity::isFinishing);
        return result("txStatus");
    }

    @Test
    public void orderOpensAmazonPayPageOfTheTransaction() throws Exception {
        ShadowActivity.IntentForResult page = ordered();
        assertTrue(ShadowDialog.getShownDialogs().get(0).getClass() == android.app.ProgressDialog.class);
        String tx = activity.params.getString("transactionId");
        assertEquals(gateway.transactions.get(tx).get("token"), activity.params.getString("token"));
        // 1010 is also the request code the restart test uses when it delivers the page's answer
        // by hand.
        assertEquals(1010, page.requestCode);
        assertEquals(Intent.ACTION_VIEW, page.intent.getAction());
        assertEquals(context.getString(R.string.endpoint_amazon_init_test) + "?appId=STANDIN_APP&transactionId=" + tx, page.intent.getDataString());
        assertEquals("Bearer " + activity.params.getString("token"), page.intent.getBundleExtra(Browser.EXTRA_HEADERS).getString("Authorization"));
        assertEquals("Stand-in Loans", activity.params.getString("merchantName"));
        assertTrue(activity.analytics.events.contains(SdkConstants.AnalyticsEvent.AMAZON_PAY_OPENED));
    }

    @Test
    public void customTabOpensOnlyWithChrome45OrNewer() throws Exception {
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        // With the browser package at version 44, the page opens as a plain view intent; at 45 it
        // gains the custom-tab session extra.
        chrome.versionName = "44.0.2403";
        shadowOf(context.getPackageManager()).installPackage(chrome);
        assertFalse(ordered().intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
        chrome.versionName = "45.0.2454";
        shadowOf(context.getPackageManager()).installPackage(chrome);
        assertTrue(ordered().intent.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    @Test
    public void refusedOrderEndsFailedWithItsMessage() throws Exception {
        start("UNKNOWN_APP", null);
        idleUntil(activity::isFinishing);
        assertEquals("FAILED", result("txStatus"));
        assertEquals("Unknown app id", result("txMsg"));
    }

    @Test
    public void requestErrorEndsFailed() throws Exception {
        // Without an appId the order request itself fails, with a message that differs from a
        // refused app id.
        start(null, null);
        idleUntil(activity::isFinishing);
        assertEquals("FAILED", result("txStatus"));
        assertEquals("Unable to process request.", result("txMsg"));
    }

    @Test
    public void paidTransactionFinishesWithEveryField() throws Exception {
        assertEquals("SUCCESS", verifyWith("SUCCESS"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("order_9", result("orderId"));
        assertEquals(activity.params.getString("transactionId"), result("transactionId"));
        assertTrue(activity.analytics.events.contains(SdkConstants.AnalyticsEvent.SUCCESS));
    }

    @Test
    public void finalStatusesFinishInAnyCaseOthersCancelAfterFiveRetries() throws Exception {
        long start = SystemClock.uptimeMillis();
        assertEquals("CANCELLED", verifyWith("PENDING"));
        // Five polls 2500 ms apart need at least 12,500 ms of looper time; at 50 ms a round, that
        // is 250 idleUntil rounds, about 1.25 s of sleep, inside its 10 s limit.
        assertTrue(SystemClock.uptimeMillis() - start >= 5 * 2500);
        assertEquals("CANCELLED", gateway.transactions.get(activity.params.getString("transactionId")).get("txStatus"));
        assertEquals("FAILED", verifyWith("FAILED"));
        // Final statuses pass through verbatim, lower-case "failure" included, while INCOMPLETE
        // ends as CANCELLED like PENDING.
        assertEquals("failure", verifyWith("failure"));
        assertEquals("CANCELLED", verifyWith("INCOMPLETE"));
    }

    @Test
    public void backAsksFirstAndCancelsOnYesOnly() throws Exception {
        ordered();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the screen stays open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        assertEquals("CANCELLED", result("txStatus"));
        // Confirming also marks the transaction CANCELLED at the gateway, not only in the result.
        assertEquals("CANCELLED", gateway.transactions.get(activity.params.getString("transactionId")).get("txStatus"));
    }

    @Test
    public void withoutConfirmOnExitBackCancelsAtOnce() throws Exception {
        // No order extras are given; with confirmOnExit false, back finishes without a dialog.
        Intent intent = new Intent(context, AmazonPayActivity.class).putExtra("stage", "TEST").putExtra("appId", "STANDIN_APP").putExtra("confirmOnExit", false);
        activity = Robolectric.buildActivity(AmazonPayActivity.class, intent).setup().get();
        activity.onBackPressed();
        idleUntil(activity::isFinishing);
        assertEquals("CANCELLED", result("txStatus"));
    }

    @Test
    public void restartedScreenCreatesNoSecondOrderAndVerifiesTheSavedOne() throws Exception {
        Bundle saved = new Bundle();
        // PAYMENT_IN_PROGRESS with saved ids makes the restored screen skip ordering and opening
        // the page; the unchanged transaction count proves no second order was made.
        saved.putBoolean("PAYMENT_IN_PROGRESS", true);
        saved.putString("appId", "STANDIN_APP");
        saved.putString("transactionId", "TX-unknown");
        saved.putString("token", "t");
        int transactions = gateway.transactions.size();
        start("STANDIN_APP", saved);
        idleUntil(() -> true);
        assertEquals(transactions, gateway.transactions.size());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        // The page's answer is delivered by hand; TX-unknown is no gateway transaction, so
        // verification fails.
        activity.onActivityResult(1010, Activity.RESULT_CANCELED, null);
        idleUntil(activity::isFinishing);
        assertEquals("FAILED", result("txStatus"));
        assertEquals("Error in payment verification", result("txMsg"));
    }
}

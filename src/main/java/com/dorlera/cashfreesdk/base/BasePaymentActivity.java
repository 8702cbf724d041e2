/*
 * Runs one payment from start to finish and hands the outcome back to the calling activity as
 * result extras. initiatePayment creates the order, and orderCreateListener stores the transaction
 * id and token in params before calling the subclass hook onOrderCreated. Later, verifyPayment
 * polls through verifyListener every 2.5 seconds until the status is final or the retries run out.
 * Outcomes end in handlePaymentResponse or onPaymentCancelled, which set state to FINISHED and
 * call finishWithResult. The paymentInProgress flag is set before each network task, cleared when
 * its answer arrives, and kept across recreation, while one progressDialog is shared by every
 * step.
 */
package com.dorlera.cashfreesdk.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.norrito.auto.logging.BaseActivity;
import com.norrito.auto.logging.CancelPaymentTask;
import com.norrito.auto.logging.ErrorListener;
import com.norrito.auto.logging.Logger;
import com.norrito.auto.logging.ResponseListener;
import com.norrito.auto.logging.VerifyPaymentTask;
import com.dorlera.cashfreesdk.api.request.tasks.CreateOrderTask;
import com.dorlera.cashfreesdk.constants.SdkConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePaymentActivity extends BaseActivity {
    /**
     * getClass() returns the runtime subclass, so log lines carry the concrete activity's name.
     */
    public final String tag = getClass().getName();

    public enum PaymentState {CREATE, VERIFY, CANCEL, FINISHED}

    /**
     * Stays null until a payment ends; the shown code only ever sets it to FINISHED.
     */
    public PaymentState state = null;
    /**
     * Set by initiatePayment and verifyPayment, and cleared by the response listeners. Subclasses
     * read it after onCreate to decide whether to start a new order.
     */
    public boolean paymentInProgress;
    public boolean loaderShowing;
    /**
     * Counts verification polls that came back non-final; once it reaches 5, the next response is
     * treated as final whatever its status.
     */
    public int retryCount;

    /**
     * Built lazily by showLoader and reused after that; each listener dismisses it when its
     * request completes.
     */
    public ProgressDialog progressDialog;
    public CreateOrderTask.PaymentType paymentMode;

    @Override
    public boolean isConfirmOnExit() {
        // The stored value must be a Boolean for this cast to succeed; true is used when the key
        // is absent.
        return (boolean) config.get("confirmOnExit", true);
    }

    @Override
    public int getOrientation() {
        // 0 requests portrait in applyActivityOrientation, and any other value requests landscape.
        return (int) config.get("orientation", 0);
    }

    @Override
    public String getStage() {
        return config.get("stage", "PROD").toString();
    }

    /**
     * Shared by the order and verification tasks, so any transport error on either ends the
     * payment as FAILED with a generic message.
     */
    public ErrorListener failureListener = new ErrorListener() {

        @Override
        public void onError(String errorMessage) {
            progressDialog.dismiss();
            clearPaymentInProgress();
            handleFailure("Unable to process request.", false);
        }
    };

    public ResponseListener verifyListener = new ResponseListener() {
        @Override
        public void onResponse(String response) {
            Logger.d(tag, "On Response payment verification" + response);
            clearPaymentInProgress();
            Map<String, String> resParams = new HashMap<>();
            try {
                // Root JSONObject
                JSONObject jObject = new JSONObject(response);

                // For example, after five PENDING responses retryCount is 5, so the sixth is
                // accepted here; handlePaymentResponse then turns that PENDING into a
                // cancellation.
                if ((jObject.get("txStatus").equals(SdkConstants.TxStatus.SUCCESS.name())
                        || jObject.get("txStatus").equals(SdkConstants.TxStatus.FAILURE.name())
                        || jObject.get("txStatus").equals(SdkConstants.TxStatus.FAILED.name()))
                        || retryCount >= 5) {
                    // Every top-level field is copied as a string, so the caller receives the
                    // whole server response as intent extras.
                    Iterator<String> iter = jObject.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();

                        if (key != null) {
                            resParams.put(key, jObject.get(key).toString());
                        }
                    }
                    progressDialog.dismiss();
                    handlePaymentResponse(resParams);
                } else {
                    retryCount++;
                    Logger.d(tag, "paymentVerification retryCount : " + retryCount);
                    // The no-argument Handler binds to the calling thread's Looper, so the next
                    // poll runs on that thread after 2500 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            verifyPayment();
                        }
                    }, 2500);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(tag, "onResponse(): Error in verification response JSON");
                handleFailure("Error in payment verification", false);
            }
        }
    };

    public ResponseListener orderCreateListener = new ResponseListener() {

        @Override
        public void onResponse(String response) {
            Logger.d(tag, "Order Create Resp received");
            clearPaymentInProgress();
            progressDialog.dismiss();
            try {
                JSONObject jObject = new JSONObject(response);
                // Only "OK" counts as success; jwtToken is stored under "token", the key
                // subclasses use for the Authorization header.
                if (jObject.get("status").equals("OK")) {
                    Logger.d(tag, "Order created successfully");
                    params.putString("transactionId", jObject.getString("transactionId"));
                    params.putString("token", jObject.getString("jwtToken"));
                    // Called after params are updated, so the subclass can read transactionId and
                    // token straight away.
                    onOrderCreated(jObject);
                } else {
                    Logger.d(tag, "Order creation failed");
                    handleFailure(jObject.getString("message"), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleFailure("Unable to process this request", false);
            }
        }
    };

    /**
     * Called only after a successful order response; a JSONException thrown here is reported as a
     * payment failure by orderCreateListener.
     */
    public abstract void onOrderCreated(JSONObject jsonObject) throws JSONException;

    /**
     * Tells the server the payment is cancelled. Both the response and the error path end in
     * onPaymentCancelled, so the activity finishes even if the request fails.
     */
    public void cancelPayment() {
        try {
            showLoader("", "Please wait...");
        } catch (Exception e) {
            // A failure to show the dialog is recorded as an analytics event rather than stopping
            // the cancellation.
            analytics.log(SdkConstants.AnalyticsEvent.DLG_EXP_CANCEL);
        }
        showLoader("", "Please wait...");
        CancelPaymentTask cancelPaymentTask = new CancelPaymentTask();
        cancelPaymentTask.execute(getApplicationContext(), getStage(), paymentMode, params, new ResponseListener() {

            @Override
            public void onResponse(String response) {
                Logger.d(tag, response);
                progressDialog.dismiss();
                onPaymentCancelled();
            }
        }, new ErrorListener() {

            @Override
            public void onError(String errorMessage) {
                progressDialog.dismiss();
                onPaymentCancelled();
            }
        });
    }

    /**
     * The caller always receives txStatus CANCELLED here, after the same status has been passed to
     * reportTxStatus.
     */
    public void onPaymentCancelled() {
        state = PaymentState.FINISHED;
        reportTxStatus(SdkConstants.TxStatus.CANCELLED.name());
        Logger.d(tag, "message = Unable to process payment.");
        Map<String, String> resParams = new HashMap<>();
        resParams.put("txStatus", SdkConstants.TxStatus.CANCELLED.toString());
        finishWithResult(BasePaymentActivity.this, resParams);
    }

    public void clearPaymentInProgress() {
        this.paymentInProgress = false;
    }

    /**
     * Private, so only initiatePayment and verifyPayment can raise the flag.
     */
    private void markPaymentInProgress() {
        this.paymentInProgress = true;
    }

    /**
     * Also re-entered by verifyListener's delayed retry; each call starts a fresh task using the
     * same params.
     */
    public void verifyPayment() {
        Logger.d(tag, "verifying Payment ....");
        markPaymentInProgress();
        try {
            showLoader("Checking", "Please wait while we check the status of your payment.");
        } catch (Exception e) {
            analytics.log(SdkConstants.AnalyticsEvent.DLG_EXP_VERIFY);
        }
        VerifyPaymentTask verificationTask = new VerifyPaymentTask();
        verificationTask.execute(getApplicationContext(), getStage(), paymentMode, params,
                verifyListener, failureListener);
    }

    @Override
    public void onBackPressed() {
        // Back never simply closes the screen: it cancels the payment, asking first when
        // confirmOnExit is set, and "No" just closes the dialog.
        if (isConfirmOnExit()) {
            new AlertDialog.Builder(BasePaymentActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Exiting payment").setMessage("Are you sure you want to exit payment?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, final int which) {
                            Logger.d(tag, "onBackPressed");
                            cancelPayment();
                        }
                    }).setNegativeButton("No", null).show();
        } else {
            Logger.d(tag, "onBackPressed");
            cancelPayment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the dialog window from outliving the activity; clearing the field
        // makes any later showLoader build a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // params come back in BaseActivity; the flag keeps a restarted screen from a second order.
        paymentInProgress = savedInstanceState != null && savedInstanceState.getBoolean("PAYMENT_IN_PROGRESS");
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // The flag and every params entry go into the same top-level bundle before the superclass
        // writes its own state.
        savedState.putBoolean("PAYMENT_IN_PROGRESS", paymentInProgress);
        savedState.putAll(params);
        super.onSaveInstanceState(savedState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only hides the dialog and keeps the instance; the next showLoader shows it again with
        // the new text.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Static helper for other activities. It enables the Up button on KitKat and later when an
     * action bar exists, and a missing bar only produces a log line; orientation 0 means portrait,
     * anything else landscape.
     */
    public static void applyActivityOrientation(AppCompatActivity activity, int orientationVal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                ActionBar actionBar = activity.getSupportActionBar();
                assert actionBar != null;
                actionBar.setDisplayHomeAsUpEnabled(true);
            } catch (Exception e) {
                Logger.d(activity.getClass().getName(), "Action bar not available");
            }
        }
        // Errors from setRequestedOrientation are swallowed, leaving the current orientation in
        // place.
        try {
            if (orientationVal == 0) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
        }
    }

    public void showLoader(String title, String message) {
        Logger.d(tag, "Loader title : " + title + ", msg : " + message);
        // No dialog is shown once the activity is finishing, because showing a window then can
        // fail.
        if (!isFinishing()) {
            // The first call builds the dialog; later calls only retitle and show it when it is
            // hidden. If it is already showing, the new text is ignored, so cancelling during
            // verification keeps the "Checking" text.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(BasePaymentActivity.this);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                // Not cancelable, so the user cannot dismiss it while a request is running.
                progressDialog.setCancelable(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        loaderShowing = false;
                    }
                });
                progressDialog.show();
            } else if (!progressDialog.isShowing()) {
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        }
    }

    public void handleFailure(String failureMsg, boolean sendToast) {
        // This local map shadows the params field. FAILED is one of the final statuses in
        // handlePaymentResponse, so this path finishes the activity instead of cancelling.
        Map<String, String> params = new HashMap<>();
        params.put("txMsg", failureMsg);
        params.put("txStatus", "FAILED");
        Logger.d(tag, "failureResponse = " + failureMsg);
        if (sendToast) showToast(BasePaymentActivity.this, "Payment failed.");
        handlePaymentResponse(params);
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void initiatePayment(CreateOrderTask.PaymentType paymentMode) {
        showLoader("Initiating Payment", "Please wait...");
        markPaymentInProgress();
        CreateOrderTask paymentTask = new CreateOrderTask();
        paymentTask.execute(BasePaymentActivity.this, getStage(), paymentMode,
                params, orderCreateListener, failureListener);
    }

    public void handlePaymentResponse(Map<String, String> resParams) {
        state = PaymentState.FINISHED;
        // The comparison ignores case. A missing txStatus, or any other value such as PENDING or
        // INCOMPLETE, sends the flow into cancelPayment, so the caller sees CANCELLED.
        if (resParams.containsKey("txStatus") && (resParams.get("txStatus").equalsIgnoreCase(SdkConstants.TxStatus.SUCCESS.name())
                || resParams.get("txStatus").equalsIgnoreCase(SdkConstants.TxStatus.FAILURE.name())
                || resParams.get("txStatus").equalsIgnoreCase(SdkConstants.TxStatus.FAILED.name()))) {
            String status = resParams.get("txStatus");
            reportTxStatus(status);
            finishWithResult(BasePaymentActivity.this, resParams);
        } else {
            cancelPayment();
        }
    }

    /**
     * Static so it can end any activity with a FAILED result without an instance of this class.
     */
    public static void finishWithFailure(Activity activity, String errorMsg) {
        Map<String, String> resParams = new HashMap<>();
        resParams.put("txStatus", "FAILED");
        resParams.put("txMsg", errorMsg);
        finishWithResult(activity, resParams);
    }

    public static void finishWithResult(Activity activity, Map<String, String> resParams) {
        // The result code is always RESULT_OK, so the caller reads the outcome from the extras; a
        // "type" key in resParams would overwrite the marker because the loop runs after it.
        Intent intent = new Intent();
        intent.putExtra("type", "CashFreeResponse");

        for (Map.Entry<String, String> entry : resParams.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }

        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}

/*
 * Drives the payment screen: start loads order info into the view, and createOrder asks the
 * backend for an order whose result is then handed to payWithCashfree or payWithRazorpay, which
 * open a payment screen whose outcome returns to the activity. The id of the last created order is
 * kept in preferences under "order_id". onPayFailed reports a failed payment against that id, so
 * createOrder must have succeeded before onPayFailed has an id to send. The view is also the
 * Activity, used for dialogs, preferences and starting screens.
 */
package com.norrito.auto.logging;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.dorlera.cashfreesdk.constants.SdkConstants;
import com.dorlera.cashfreesdk.ui.amazonpay.AmazonPayActivity;
import com.dorlera.cashfreesdk.ui.web_checkout.CFPaymentActivity;
import com.razorpay.Checkout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PaymentPresenter implements BaseMvpActivity.Presenter {
    private final PaymentContract.View view;
    private final Activity activity;
    private final PaymentModel model = new PaymentModel();
    private ProgressDialog loading;

    public PaymentPresenter(PaymentContract.View view) {
        this.view = view;
        // The view must be an Activity; any other implementation fails here with
        // ClassCastException.
        this.activity = (Activity) view;
    }

    /** Loads the order info behind a loading dialog. */
    @Override
    public void start() {
        loading = ProgressDialog.show(activity, "", "Loading...");
        model.getOrderInfo().subscribe(new ApiCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                view.bindOrderInfo(orderInfo);
                view.showContent();
                view.hideLoading();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.show("Failed to load: " + message);
                view.hideLoading();
            }
        });
    }

    /**
     * Closes the dialog opened by start; the null check covers a call before start, and the
     * isShowing check covers a dialog that is already closed.
     */
    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    public void createOrder(String amount, String payType) {
        Map<String, String> params = new HashMap<>(2);
        params.put("amount", amount);
        params.put("pay_type", payType);
        model.createOrder(params).subscribe(new ApiCallback<PaymentResult>() {
            @Override
            public void onSuccess(PaymentResult paymentResult) {
                // Saved before the view is told, for onPayFailed to read; a null orderId is stored
                // as the text "null" by PreferenceUtil.put.
                PreferenceUtil.put(activity, "order_id", paymentResult.orderId);
                view.showPayResult(paymentResult);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                ToastUtil.show(message);
            }
        });
    }

    /** Opens the payment SDK's screen for the order; its result comes back to the activity. */
    public void payWithCashfree(PaymentResult result) {
        // Any paymentMode other than the AMAZON_PAY constant's name, null included, opens
        // CFPaymentActivity.
        Intent intent = new Intent(activity, SdkConstants.PaymentMode.AMAZON_PAY.name().equals(result.paymentMode)
                ? AmazonPayActivity.class : CFPaymentActivity.class);
        // params must be non-null; each entry becomes a String extra of the opened screen.
        for (Map.Entry<String, String> entry : result.params.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        activity.startActivityForResult(intent, SdkConstants.requestCode);
    }

    /** Opens Razorpay's checkout; the activity hears the result as its listener. */
    public void payWithRazorpay(Activity activity, PaymentResult result) {
        Checkout checkout = new Checkout();
        checkout.setKeyID(result.key);
        try {
            JSONObject options = new JSONObject();
            options.put("order_id", result.orderId);
            options.put("amount", result.amount);
            checkout.open(activity, options);
        } catch (JSONException e) {
            ToastUtil.show(e.getMessage());
        }
    }

    public void onPayFailed(String status) {
        Map<String, String> params = new HashMap<>(2);
        // Empty string when no order was created here; a null status is sent as "null".
        params.put("order_id", (String) PreferenceUtil.get(activity, "order_id", ""));
        params.put("status", String.valueOf(status));
        model.reportFailedOrder(params).subscribe(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object o) {
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }
}

/*
 * Shows a loan order screen where the user picks either the default loan option or an amount item,
 * plus a tenure, and sees interest, deduction and repayment figures recomputed on the cards. The
 * presenter fills the screen through bindOrderInfo, and the bottom button asks it to create an
 * order for orderAmount with payType. The presenter then hands back a result through
 * showPayResult, which starts Cashfree or Razorpay depending on payType. Cashfree outcomes return
 * through onActivityResult, while Razorpay outcomes arrive on the listener callbacks and a success
 * is verified by the server before the screen closes. The fields amount, baseInterest, interest,
 * fee and periods carry calculation state between the selection handlers, so each handler works
 * from the values the previous one left behind.
 */
package com.norrito.auto.logging;

import affair.absorb.substance.habitable.abductedman.myarms.insighth.NoListView;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ali.cash.R;
import com.google.android.material.appbar.AppBarLayout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import landmasssea.dairydale.yokefellow.raiserake.qualifi.TenureAdapter;
import landmasssea.pamper.ultrasound.unaided.poactile.constans.PaySuccessHelper;

public class PaymentActivity extends BaseMvpActivity<PaymentModel, PaymentContract.View, PaymentPresenter>
        implements PaymentContract.View, PaymentResultWithDataListener {
    public TextView tvName;
    public TextView tvTitle;
    public TextView tvAmount;
    public TextView tvCard1;
    public TextView tvCard2;
    public TextView tvCard3;
    public TextView tvCard4;
    public TextView tvCard5;
    public RecyclerView recyclerView;
    public TextView tvCard6;
    public LinearLayout layoutContainer;
    public LinearLayout layoutOption;
    public TextView tvTitle1;
    public TextView tvTitle2;
    public ImageView imgAgree;
    public TextView tv1;
    public TextView tv2;
    public TextView tv3;
    public NestedScrollView scrollView;
    public Button btnBorrow;
    public AppBarLayout appBarLayout;
    public TenureAdapter tenureAdapter;
    public CoordinatorLayout rootLayout;
    public AmountAdapter amountAdapter;
    public NoListView listView;
    /**
     * Stored only when the server sends a non-null loan info; the loan option click handler reads
     * it and does nothing to the figures while it is null.
     */
    public OrderInfo.LoanInfo loanInfo;
    public List<OrderInfo.TenureItem> tenureList = new ArrayList<>();
    /**
     * Value passed to createOrder, taken from the payAmount of the selected loan option or amount
     * item; it stays empty until bindOrderInfo or a selection supplies one.
     */
    public String orderAmount = "";
    public String loanFee = "";
    /**
     * Defaults to cashfree and is replaced only by a non-empty server value; it picks the payment
     * route in showPayResult and is sent along in submitPayment.
     */
    public String payType = "cashfree";
    /**
     * Calculation state kept as decimal strings for CalcUtil. baseInterest is the single-period
     * interest, interest is that amount multiplied by the chosen periods, and fee is subtracted to
     * give the repayment.
     */
    public String amount = "0";
    public String interest = "0";
    public String fee = "0";
    public String baseInterest = "0";
    /**
     * Starts at 1 to match the first tenure, which bindOrderInfo marks selected.
     */
    public int periods = 1;

    @Override
    public int getLayoutId() {
        return R.layout.fvgybhnjc;
    }

    @Override
    public void initViews() {
        this.tvName = (TextView) findViewById(R.id.tv_name);
        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        this.tvAmount = (TextView) findViewById(R.id.tv_amount);
        this.tvCard1 = (TextView) findViewById(R.id.tv_card1);
        this.tvCard2 = (TextView) findViewById(R.id.tv_card2);
        this.tvCard3 = (TextView) findViewById(R.id.tv_card3);
        this.tvCard4 = (TextView) findViewById(R.id.tv_card4);
        this.tvCard5 = (TextView) findViewById(R.id.tv_card5);
        this.tvCard6 = (TextView) findViewById(R.id.tv_card6);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.tvTitle1 = (TextView) findViewById(R.id.tv_title1);
        this.layoutContainer = (LinearLayout) findViewById(R.id.layout_container);
        this.layoutOption = (LinearLayout) findViewById(R.id.layout);
        this.listView = (NoListView) findViewById(R.id.listView);
        this.tvTitle2 = (TextView) findViewById(R.id.tv_title2);
        this.tv1 = (TextView) findViewById(R.id.tv1);
        this.imgAgree = (ImageView) findViewById(R.id.img_agree);
        this.tv2 = (TextView) findViewById(R.id.tv2);
        this.tv3 = (TextView) findViewById(R.id.tv3);
        this.scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        this.btnBorrow = (Button) findViewById(R.id.layout_bottom);
        this.appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        this.rootLayout = (CoordinatorLayout) findViewById(R.id.rootLayout);
        findViewById(R.id.img_back).setOnClickListener(view -> finish());
        // Reads orderAmount and payType at click time, so the order always reflects the latest
        // selection.
        findViewById(R.id.layout_bottom).setOnClickListener(view -> presenter.createOrder(this.orderAmount, this.payType));
        findViewById(R.id.tv_title).setOnClickListener(view -> finish());
        // The adapter holds this same list instance, which is why bindOrderInfo refills it in
        // place instead of replacing it.
        this.tenureAdapter = new TenureAdapter(R.layout.gcvdbh, this.tenureList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.tenureAdapter);
        // Selecting the loan option clears any selected amount item and recalculates from the loan info
        this.layoutOption.setOnClickListener(view -> {
            // Deselects every amount item so the loan option is the only highlighted choice.
            if (this.amountAdapter != null && this.amountAdapter.getItems() != null && this.amountAdapter.getItems().size() > 0) {
                for (OrderInfo.AmountItem amountItem : this.amountAdapter.getItems()) {
                    if (amountItem != null) {
                        amountItem.selected = false;
                    }
                }
                this.amountAdapter.notifyDataSetChanged();
            }
            if (this.loanInfo != null) {
                // Each value is overwritten only when the loan info supplies it; an empty field
                // keeps whatever an earlier selection left.
                if (!TextUtils.isEmpty(this.loanInfo.payAmount)) {
                    this.tvCard4.setText(String.format("-%s", this.loanInfo.payAmount));
                    this.orderAmount = this.loanInfo.payAmount;
                }
                if (!TextUtils.isEmpty(this.loanInfo.amountText)) {
                    this.tvAmount.setText(this.loanInfo.amountText);
                }
                if (!TextUtils.isEmpty(this.loanInfo.amount)) {
                    this.amount = this.loanInfo.amount;
                }
                if (!TextUtils.isEmpty(this.loanInfo.interest)) {
                    // Both values are reset so that a later tenure tap multiplies the new base,
                    // not the previous total.
                    this.baseInterest = this.loanInfo.interest;
                    this.interest = this.loanInfo.interest;
                }
                // Total interest is periods times interest; for example, periods 2 and interest 50
                // give 100.
                String totalInterest = CalcUtil.multiply(String.valueOf(this.periods), this.interest).toString();
                // The int cast drops any fraction, so 100.75 is shown as 100.
                this.tvCard2.setText(String.valueOf((int) CalcUtil.toDouble(totalInterest)));
                if (!TextUtils.isEmpty(this.loanInfo.fee)) {
                    this.fee = this.loanInfo.fee;
                }
                // Repayment is amount plus total interest minus fee; amount 1000, interest 100 and
                // fee 200 give 900.
                this.tvCard5.setText(
                        String.valueOf((int) CalcUtil.toDouble(CalcUtil.subtract(CalcUtil.add(this.amount, totalInterest).toString(), this.fee).toString())));
            }
            // The selected agree image marks the loan option as the active choice; tapping an
            // amount item clears it.
            this.imgAgree.setSelected(true);
        });
        this.appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            // The offset grows negative as the app bar collapses, so the label hides once the bar
            // has been scrolled more than 150 px up.
            if (verticalOffset < -150) {
                this.tvName.setVisibility(View.INVISIBLE);
            } else {
                this.tvName.setVisibility(View.VISIBLE);
            }
        });
        this.amountAdapter = new AmountAdapter(this);
        this.listView.setAdapter(this.amountAdapter);
        this.listView.setOnItemClickListener((parent, view, position, id) -> {
            if (this.amountAdapter != null && this.amountAdapter.getItems() != null && this.amountAdapter.getItems().size() > 0) {
                for (OrderInfo.AmountItem amountItem : this.amountAdapter.getItems()) {
                    if (amountItem != null) {
                        amountItem.selected = false;
                    }
                }
                // An amount item is being chosen, so the loan option indicator is switched off.
                this.imgAgree.setSelected(false);
                // The tapped position indexes the adapter's own item list, the list bindOrderInfo
                // passed to setItems.
                OrderInfo.AmountItem chosenItem = this.amountAdapter.getItems().get(position);
                if (chosenItem != null) {
                    if (!TextUtils.isEmpty(chosenItem.payAmount)) {
                        this.tvCard4.setText(String.format("-%s", chosenItem.payAmount));
                        this.orderAmount = chosenItem.payAmount;
                    }
                    if (!TextUtils.isEmpty(chosenItem.amountText)) {
                        this.tvAmount.setText(chosenItem.amountText);
                    }
                    if (!TextUtils.isEmpty(chosenItem.amount)) {
                        this.amount = chosenItem.amount;
                    }
                    if (!TextUtils.isEmpty(chosenItem.interest)) {
                        this.baseInterest = chosenItem.interest;
                        this.interest = chosenItem.interest;
                    }
                    // Same calculation as the loan option handler, using the periods value set by
                    // the last tenure tap.
                    String totalInterest = CalcUtil.multiply(String.valueOf(this.periods), this.interest).toString();
                    this.tvCard2.setText(String.valueOf((int) CalcUtil.toDouble(totalInterest)));
                    if (!TextUtils.isEmpty(chosenItem.fee)) {
                        this.fee = chosenItem.fee;
                    }
                    this.tvCard5.setText(
                            String.valueOf((int) CalcUtil.toDouble(CalcUtil.subtract(CalcUtil.add(this.amount, totalInterest).toString(), this.fee).toString())));
                }
                // The tapped item is flagged after every item was cleared above, so exactly one
                // amount row shows as selected.
                this.amountAdapter.getItems().get(position).selected = true;
                this.amountAdapter.notifyDataSetChanged();
            }
        });
        this.tenureAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (this.tenureAdapter.getData().size() > 0) {
                for (OrderInfo.TenureItem tenureItem : this.tenureAdapter.getData()) {
                    tenureItem.selected = false;
                }
                OrderInfo.TenureItem chosenTenure = this.tenureAdapter.getData().get(position);
                if (chosenTenure != null) {
                    // The tenure position picks the interest multiplier: 1, 2 or 6 periods
                    this.interest = this.baseInterest;
                    // For any position past 2, periods keeps its previous value, interest stays at
                    // the base amount and tvCard2 is not refreshed.
                    if (position == 0) {
                        this.periods = 1;
                        this.interest = CalcUtil.multiply("1", this.interest).toString();
                        this.tvCard2.setText(String.valueOf((int) CalcUtil.toDouble(this.interest)));
                    }
                    if (position == 1) {
                        this.periods = 2;
                        this.interest = CalcUtil.multiply(String.valueOf(this.periods), this.interest).toString();
                        this.tvCard2.setText(String.valueOf((int) CalcUtil.toDouble(this.interest)));
                    }
                    if (position == 2) {
                        this.periods = 6;
                        this.interest = CalcUtil.multiply(String.valueOf(this.periods), this.interest).toString();
                        this.tvCard2.setText(String.valueOf((int) CalcUtil.toDouble(this.interest)));
                    }
                    // Repayment uses the new interest with the current amount and fee; amount
                    // 1000, interest 300 and fee 200 show 1100.
                    String repayment = CalcUtil.subtract(CalcUtil.add(this.amount, this.interest).toString(), this.fee).toString();
                    if (!TextUtils.isEmpty(repayment)) {
                        this.tvCard5.setText(
                                String.valueOf((int) CalcUtil.toDouble(repayment)));
                    }
                    // Only the tapped tenure is flagged, because the loop above cleared all of
                    // them.
                    chosenTenure.selected = true;
                }
                this.tenureAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showContent() {
        this.rootLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Dismissing the loading indicator is left to the presenter.
        presenter.dismissLoading();
    }

    @Override
    public void bindOrderInfo(OrderInfo orderInfo) {
        if (!TextUtils.isEmpty(orderInfo.payType)) {
            this.payType = orderInfo.payType;
        }
        if (!TextUtils.isEmpty(orderInfo.title)) {
            this.tvTitle.setText(orderInfo.title);
        }
        if (!TextUtils.isEmpty(orderInfo.amountLabel)) {
            this.tvName.setText(orderInfo.amountLabel);
        } else {
            this.tvName.setText("Loan Amount");
        }
        if (!TextUtils.isEmpty(orderInfo.termLabel)) {
            this.tvCard6.setText(orderInfo.termLabel);
        } else {
            this.tvCard6.setText("Loan term");
        }
        if (!TextUtils.isEmpty(orderInfo.buttonText)) {
            this.btnBorrow.setText(orderInfo.buttonText);
        } else {
            this.btnBorrow.setText("BORROW IMMEDIATELY");
        }
        if (!TextUtils.isEmpty(orderInfo.repaymentLabel)) {
            this.tvCard3.setText(orderInfo.repaymentLabel);
        } else {
            this.tvCard3.setText("Repayment Amount");
        }
        if (!TextUtils.isEmpty(orderInfo.interestLabel)) {
            this.tvCard1.setText(orderInfo.interestLabel);
        } else {
            this.tvCard1.setText("Interest");
        }
        if (orderInfo.loanInfo != null) {
            this.loanInfo = orderInfo.loanInfo;
            if (!TextUtils.isEmpty(orderInfo.loanInfo.description)) {
                this.tv2.setText(orderInfo.loanInfo.description);
                this.tv2.setVisibility(View.VISIBLE);
            } else {
                this.tv2.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(orderInfo.loanInfo.fee)) {
                this.tv3.setText(orderInfo.loanInfo.fee);
                this.loanFee = orderInfo.loanInfo.fee;
                this.tv3.setVisibility(View.VISIBLE);
            } else {
                this.tv3.setVisibility(View.GONE);
            }
            // The loan option's pay amount becomes the order amount only when the server marks
            // that option as selected.
            if (orderInfo.loanInfo.selected && !TextUtils.isEmpty(orderInfo.loanInfo.payAmount)) {
                this.orderAmount = orderInfo.loanInfo.payAmount;
            }
            // Mirrors the server's selection flag so the loan option indicator matches the initial
            // state.
            this.imgAgree.setSelected(orderInfo.loanInfo.selected);
        }
        if (orderInfo.tenureList != null && orderInfo.tenureList.size() > 0) {
            // The first tenure is preselected, which agrees with the default periods of 1.
            OrderInfo.TenureItem tenureItem = orderInfo.tenureList.get(0);
            if (tenureItem != null) {
                tenureItem.selected = true;
            }
            // Clearing and refilling the shared list keeps the adapter's reference valid; calling
            // this again replaces the tenures instead of appending to them.
            this.tenureList.clear();
            this.tenureList.addAll(orderInfo.tenureList);
            this.tenureAdapter.notifyDataSetChanged();
        }
        if (orderInfo.amountList != null && orderInfo.amountList.size() > 0) {
            // Every selected item updates the shared fields, so if several are flagged the last
            // one wins.
            for (OrderInfo.AmountItem amountItem : orderInfo.amountList) {
                if (amountItem.selected) {
                    if (!TextUtils.isEmpty(amountItem.payAmount)) {
                        this.orderAmount = amountItem.payAmount;
                    }
                    if (!TextUtils.isEmpty(amountItem.interest)) {
                        this.baseInterest = amountItem.interest;
                    }
                    if (!TextUtils.isEmpty(amountItem.amount)) {
                        this.amount = amountItem.amount;
                        this.tvAmount.setText(this.amount);
                        this.tvAmount.setVisibility(View.VISIBLE);
                    } else {
                        this.tvAmount.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(amountItem.interest)) {
                        // The card shows the single-period interest here because the default
                        // tenure is one period.
                        this.tvCard2.setText(String.valueOf((int) CalcUtil.toDouble(amountItem.interest)));
                        this.tvCard2.setVisibility(View.VISIBLE);
                    } else {
                        this.tvCard2.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(amountItem.payAmount)) {
                        // Here fee takes the item's payAmount, the same value shown as the
                        // deduction on tvCard4.
                        this.fee = amountItem.payAmount;
                        this.tvCard4.setText(String.format("-%s", this.fee));
                        this.tvCard4.setVisibility(View.VISIBLE);
                    } else {
                        this.tvCard4.setVisibility(View.GONE);
                    }
                    // Repayment is amount plus baseInterest minus fee; amount 1000, base 50 and
                    // payAmount 200 give 850.
                    this.tvCard5.setText(
                            String.valueOf((int) CalcUtil.toDouble(CalcUtil.subtract(CalcUtil.add(this.amount, this.baseInterest).toString(), this.fee).toString())));
                }
            }
            // The adapter receives the server list with its selected flags, so the preselected row
            // is highlighted.
            this.amountAdapter.setItems(orderInfo.amountList);
        }
        if (!TextUtils.isEmpty(orderInfo.title1)) {
            this.tvTitle1.setText(orderInfo.title1);
            this.tvTitle1.setVisibility(View.VISIBLE);
        } else {
            this.tvTitle1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(orderInfo.title2)) {
            this.tvTitle2.setText(orderInfo.title2);
            this.tvTitle2.setVisibility(View.VISIBLE);
        } else {
            this.tvTitle2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(orderInfo.text1)) {
            this.tv1.setText(orderInfo.text1);
            this.tv1.setVisibility(View.VISIBLE);
        } else {
            this.tv1.setVisibility(View.GONE);
        }
        // Old rows are removed first so repeated binds do not stack duplicate content lines.
        this.layoutContainer.removeAllViews();
        if (orderInfo.contentList != null && orderInfo.contentList.size() > 0) {
            this.layoutContainer.setVisibility(View.VISIBLE);
            for (String content : orderInfo.contentList) {
                try {
                    // Each content string gets its own inflated row, and a null or empty string
                    // shows as a blank line.
                    View inflate = LayoutInflater.from(this).inflate(R.layout.gbbcyg, null);
                    TextView textView = inflate.findViewById(R.id.tv_content);
                    if (!TextUtils.isEmpty(content)) {
                        textView.setText(content);
                    } else {
                        textView.setText("");
                    }
                    this.layoutContainer.addView(inflate);
                } catch (Exception ignored) {
                }
            }
            // Returning here skips the line below that hides the container.
            return;
        }
        this.layoutContainer.setVisibility(View.GONE);
    }

    @Override
    public PaymentPresenter createPresenter() {
        return new PaymentPresenter(this);
    }

    @Override
    public void showPayResult(PaymentResult paymentResult) {
        // Cashfree is chosen only on an exact match of payType; any other value goes to Razorpay.
        if (TextUtils.equals("cashfree", this.payType)) {
            presenter.payWithCashfree(paymentResult);
        } else {
            presenter.payWithRazorpay(this, paymentResult);
        }
    }

    @Override
    @RequiresApi(api = 17)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Bundle extras;
        if (intent != null && (extras = intent.getExtras()) != null) {
            if (TextUtils.equals(extras.getString("txStatus"), "SUCCESS")) {
                onPaySuccess();
            } else {
                onPaymentFailed(extras.getString("txStatus"));
            }
        }
    }

    @RequiresApi(api = 17)
    private void onPaySuccess() {
        loadAppConfig();
        Toast.makeText(this, "SUCCESS", Toast.LENGTH_SHORT).show();
        if ((Boolean) PreferenceUtil.get(this, ConfigKeys.PAY_RESULT_DIALOG, false)) {
            DeviceUtil.showPayResultDialog(this, new DeviceUtil.DialogCallback() {
                @Override
                public void onConfirm() {
                    PaymentActivity.this.finish();
                }

                @Override
                public void onCancel() {
                    PaymentActivity.this.finish();
                }
            });
            return;
        }
        StatsTracker.record(3);
        PaySuccessHelper.handle(this);
        finish();
    }

    /**
     * The presenter is told about every failure and the status is toasted, with null appearing as
     * "null" because of the string concatenation.
     */
    private void onPaymentFailed(String status) {
        presenter.onPayFailed(status);
        ToastUtil.show(status + "");
        // The cancel dialog needs all four conditions: a CANCELLED status, a stored switch of
        // exactly "1", and non-empty stored title and content.
        if (TextUtils.equals(status, "CANCELLED") && TextUtils.equals("1", (String) PreferenceUtil.get(this, ConfigKeys.CANCEL_DIALOG_SWITCH, "0")) && !TextUtils.isEmpty((String) PreferenceUtil.get(this, ConfigKeys.CANCEL_DIALOG_TITLE, "")) && !TextUtils.isEmpty((String) PreferenceUtil.get(this, ConfigKeys.CANCEL_DIALOG_CONTENT, ""))) {
            DeviceUtil.showCancelDialog(this, (String) PreferenceUtil.get(this, ConfigKeys.CANCEL_DIALOG_TITLE, ""), (String) PreferenceUtil.get(this, ConfigKeys.CANCEL_DIALOG_CONTENT, ""));
        }
    }

    /**
     * Razorpay success: the ids and signature are read from paymentData and sent for server
     * verification. An exception there is only logged, so no verification request is made.
     */
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        ToastUtil.show("SUCCESS");
        try {
            submitPayment(paymentData.getPaymentId(), paymentData.getOrderId(), paymentData.getSignature());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the verification request from the three Razorpay values, the current payType and the
     * order id stored in preferences, which is empty if none was saved.
     */
    private void submitPayment(String razorpayPaymentID, String razorpayOrderID, String razorpaySignature) {
        Map<String, String> map = new HashMap<>(5);
        map.put("razorpay_payment_id", razorpayPaymentID);
        map.put("razorpay_order_id", razorpayOrderID);
        map.put("razorpay_signature", razorpaySignature);
        map.put("paytype", this.payType);
        map.put("orderId", (String) PreferenceUtil.get(this, "order_id", ""));
        ApiManager.getInstance().getApiService().verifyRazorpayPayment(map).compose(RxSchedulers.ioMain()).subscribe(new ApiCallback<Object>() {
            @Override
            @RequiresApi(api = 17)
            public void onSuccess(Object obj) {
                // Same close-or-dialog branch as onPaySuccess, reached only after the server
                // accepts the verification.
                if ((Boolean) PreferenceUtil.get(PaymentActivity.this, ConfigKeys.PAY_RESULT_DIALOG, false)) {
                    DeviceUtil.showPayResultDialog(PaymentActivity.this, new DeviceUtil.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            PaymentActivity.this.finish();
                        }

                        @Override
                        public void onCancel() {
                            PaymentActivity.this.finish();
                        }
                    });
                } else {
                    StatsTracker.record(3);
                    PaySuccessHelper.handle(PaymentActivity.this);
                    PaymentActivity.this.finish();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // A rejected verification only shows the message, and the screen stays open.
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Only error code 0 is treated as a user cancellation; every other Razorpay error code is
     * ignored here.
     */
    public void onPaymentError(int code, String description, PaymentData paymentData) {
        if (code == 0) {
            onPaymentFailed("CANCELLED");
        }
    }

    /**
     * Asks the server for app configuration using the app version and platform, and copies the
     * reply into preferences read elsewhere, such as the dialog flags used after payment.
     */
    private void loadAppConfig() {
        Map<String, String> map = new HashMap<>(2);
        map.put("version_num", DeviceUtil.getVersionName(this));
        map.put("os_type", "android");
        ApiManager.getInstance().getApiService().getAppConfig(map).compose(RxSchedulers.ioMain()).subscribe(new ApiCallback<AppConfigResponse>() {
            @Override
            public void onSuccess(AppConfigResponse appConfigResponse) {
                if (appConfigResponse != null) {
                    // String settings are stored only when non-empty, so an empty server value
                    // keeps the previously stored one.
                    if (appConfigResponse.agreement != null) {
                        if (!TextUtils.isEmpty(appConfigResponse.agreement.content)) {
                            PreferenceUtil.put(PaymentActivity.this, "app_config_agree_content", appConfigResponse.agreement.content);
                        }
                        if (!TextUtils.isEmpty(appConfigResponse.agreement.url)) {
                            PreferenceUtil.put(PaymentActivity.this, "app_config_agree_url", appConfigResponse.agreement.url);
                        }
                    }
                    if (appConfigResponse.channel != null) {
                        if (!TextUtils.isEmpty(appConfigResponse.channel.authChannel)) {
                            PreferenceUtil.put(PaymentActivity.this, "auth_channel", appConfigResponse.channel.authChannel);
                        }
                        if (!TextUtils.isEmpty(appConfigResponse.channel.payChannel)) {
                            PreferenceUtil.put(PaymentActivity.this, "pay_channel", appConfigResponse.channel.payChannel);
                        }
                    }
                    if (appConfigResponse.payResultDialog != null) {
                        if (!TextUtils.isEmpty(appConfigResponse.payResultDialog.title)) {
                            PreferenceUtil.put(PaymentActivity.this, ConfigKeys.PAY_RESULT_TITLE, appConfigResponse.payResultDialog.title);
                        }
                        if (!TextUtils.isEmpty(appConfigResponse.payResultDialog.content)) {
                            PreferenceUtil.put(PaymentActivity.this, ConfigKeys.PAY_RESULT_CONTENT, appConfigResponse.payResultDialog.content);
                        }
                        // The enabled flag is written whenever the dialog object is present,
                        // including false; onPaySuccess and submitPayment read it to decide
                        // whether to show the result dialog.
                        PreferenceUtil.put(PaymentActivity.this, ConfigKeys.PAY_RESULT_DIALOG, appConfigResponse.payResultDialog.enabled);
                    }
                    if (appConfigResponse.notice != null) {
                        if (!TextUtils.isEmpty(appConfigResponse.notice.title)) {
                            PreferenceUtil.put(PaymentActivity.this, ConfigKeys.NOTICE_TITLE, appConfigResponse.notice.title);
                        }
                        if (!TextUtils.isEmpty(appConfigResponse.notice.content)) {
                            PreferenceUtil.put(PaymentActivity.this, ConfigKeys.NOTICE_CONTENT, appConfigResponse.notice.content);
                        }
                        // As with the result dialog, the notice flag is written whenever the
                        // notice object exists.
                        PreferenceUtil.put(PaymentActivity.this, ConfigKeys.NOTICE_ENABLED, appConfigResponse.notice.enabled);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.service)) {
                        PreferenceUtil.put(PaymentActivity.this, "app_config_service", appConfigResponse.service);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.payTip)) {
                        PreferenceUtil.put(PaymentActivity.this, ConfigKeys.PAY_TIP, appConfigResponse.payTip);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.cancelDialogSwitch)) {
                        // The switch, title and content stored here are the values onPaymentFailed
                        // checks before showing the cancel dialog.
                        PreferenceUtil.put(PaymentActivity.this, ConfigKeys.CANCEL_DIALOG_SWITCH, appConfigResponse.cancelDialogSwitch);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.cancelDialogTitle)) {
                        PreferenceUtil.put(PaymentActivity.this, ConfigKeys.CANCEL_DIALOG_TITLE, appConfigResponse.cancelDialogTitle);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.cancelDialogContent)) {
                        PreferenceUtil.put(PaymentActivity.this, ConfigKeys.CANCEL_DIALOG_CONTENT, appConfigResponse.cancelDialogContent);
                    }
                    if (!TextUtils.isEmpty(appConfigResponse.serviceIsShow)) {
                        PreferenceUtil.put(PaymentActivity.this, "service_is_show", appConfigResponse.serviceIsShow);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
            }
        });
    }
}

package com.norrito.auto.logging;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

/** The checkout's toolbar: the order's id and amount in the merchant's colours. */
public class CheckoutHeader {
    private final Toolbar toolbar;
    private final TextView orderId;
    private final TextView amount;

    public CheckoutHeader(Toolbar toolbar) {
        this.toolbar = toolbar;
        this.orderId = toolbar.findViewById(R.id.header_order_id);
        this.amount = toolbar.findViewById(R.id.header_amount);
    }

    /** color1 is the background and color2 the text; an empty colour keeps the layout's. */
    public void applyTheme(String color1, String color2, boolean hideOrderId) {
        if (!TextUtils.isEmpty(color1)) {
            toolbar.setBackgroundColor(Color.parseColor(color1));
        }
        if (!TextUtils.isEmpty(color2)) {
            orderId.setTextColor(Color.parseColor(color2));
            amount.setTextColor(Color.parseColor(color2));
        }
        orderId.setVisibility(hideOrderId ? View.GONE : View.VISIBLE);
    }

    public void bindParams(Bundle params) {
        orderId.setText("Order " + params.getString("orderId", ""));
        amount.setText(params.getString("orderCurrency", "") + " " + params.getString("orderAmount", ""));
    }
}

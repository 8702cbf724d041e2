package com.norrito.auto.logging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ali.cash.R;

import java.util.ArrayList;
import java.util.List;

/** The amount rows of the payment screen; the selected row is marked. */
public class AmountAdapter extends BaseAdapter {
    private final Context context;
    private List<OrderInfo.AmountItem> items = new ArrayList<>();

    public AmountAdapter(Context context) {
        this.context = context;
    }

    public List<OrderInfo.AmountItem> getItems() {
        return items;
    }

    public void setItems(List<OrderInfo.AmountItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_amount, parent, false));
        OrderInfo.AmountItem item = items.get(position);
        row.setText(item.amountText != null ? item.amountText : item.amount);
        row.setActivated(item.selected);
        return row;
    }
}

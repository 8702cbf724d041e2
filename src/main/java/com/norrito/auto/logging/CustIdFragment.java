package com.norrito.auto.logging;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dorlera.cashfreesdk.constants.SdkConstants;

/**
 * The customer-id panel under a net-banking page. It remembers an id per bank (the page's host)
 * when the user asks it to, and offers it again on that bank's page.
 */
public class CustIdFragment extends Fragment {
    public interface Callback {
        void navFromCustIdScreen(String customerID);

        void setCustomerId(String actionTemplate, String custID);
    }

    private String url;
    private SdkConfig properties;
    private EventLogger eventLogger;
    private Callback callback;
    private String custId = "";
    private EditText input;
    private CheckBox rememberBox;

    public CustIdFragment() {
        super(R.layout.cust_id_panel);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProperties(SdkConfig properties) {
        this.properties = properties;
    }

    public void setEventLogger(EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private String bankKey() {
        return "cust_id_" + Uri.parse(String.valueOf(url)).getHost();
    }

    /** Shows the page's id, or the one remembered for this bank, which also goes to the page. */
    public void bindCustId(String custID) {
        custId = custID;
        if (input != null) {
            restore();
        }
    }

    private void restore() {
        String saved = (String) PreferenceUtil.get(requireContext(), bankKey(), "");
        rememberBox.setChecked(!saved.isEmpty());
        if (TextUtils.isEmpty(custId) && !saved.isEmpty()) {
            custId = saved;
            eventLogger.log(SdkConstants.AnalyticsEvent.CUST_ID_RESTORED);
            callback.setCustomerId(bankKey(), saved);
        }
        input.setText(custId);
    }

    public void updateCustId(String custID) {
        custId = custID;
        if (input != null) {
            input.setText(custID);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        input = view.findViewById(R.id.cust_id_input);
        rememberBox = view.findViewById(R.id.cust_id_remember);
        Button login = view.findViewById(R.id.cust_id_login);
        String color = properties.get("color1", "").toString();
        if (!color.isEmpty()) {
            login.setBackgroundColor(Color.parseColor(color));
        }
        login.setOnClickListener(v -> {
            onLoginTriggered();
            callback.navFromCustIdScreen(custId);
        });
        restore();
    }

    /** The login was pressed, here or on the page: the id is remembered or forgotten as chosen. */
    public void onLoginTriggered() {
        custId = input.getText().toString();
        boolean remember = rememberBox.isChecked();
        PreferenceUtil.put(requireContext(), bankKey(), remember ? custId : "");
        eventLogger.log(remember ? SdkConstants.AnalyticsEvent.CUST_ID_SAVED : SdkConstants.AnalyticsEvent.CUST_ID_CLEAR);
    }
}

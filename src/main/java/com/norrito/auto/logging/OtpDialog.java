package com.norrito.auto.logging;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dorlera.cashfreesdk.constants.SdkConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks for the OTP of a card or bank page. For `timeout` seconds it also takes the OTP from an
 * SMS result handed to onActivityResult.
 */
public class OtpDialog extends DialogFragment {
    /** The SMS text in an SMS consent result. */
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    public interface Callback {
        void submitOtp(String otp);
    }

    private final int otpLength;
    private final int timeout;
    private Callback callback;
    private EventLogger eventLogger;
    private EditText otpInput;
    private boolean active = true;

    public OtpDialog(int otpLength, int timeout) {
        this.otpLength = otpLength;
        this.timeout = timeout;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setEventLogger(EventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        otpInput = new EditText(requireContext());
        otpInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        otpInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(otpLength)});
        new Handler(Looper.getMainLooper()).postDelayed(() -> active = false, timeout * 1000L);
        eventLogger.log(SdkConstants.AnalyticsEvent.OTP_UI_SHOWN);
        return new AlertDialog.Builder(requireContext())
                .setTitle("Enter OTP")
                .setView(otpInput)
                .setPositiveButton("Submit", (dialog, which) -> {
                    eventLogger.log(SdkConstants.AnalyticsEvent.OTP_UI_SUBMITTED);
                    callback.submitOtp(otpInput.getText().toString());
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        eventLogger.log(SdkConstants.AnalyticsEvent.OTP_UI_CANCELLED);
    }

    /** Fills in the first run of otpLength digits of an SMS result while the dialog waits. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!active || resultCode != Activity.RESULT_OK || data == null || otpInput == null) {
            return;
        }
        Matcher otp = Pattern.compile("\\d{" + otpLength + "}").matcher(String.valueOf(data.getStringExtra(EXTRA_SMS_MESSAGE)));
        if (otp.find()) {
            otpInput.setText(otp.group());
            eventLogger.log(SdkConstants.AnalyticsEvent.OTP_RECEIVED);
        }
    }
}

/*
 * Holds values shared across the SDK: a static config holder, the request code, and enums for
 * payment modes, transaction statuses and analytics event names.
 */
package com.dorlera.cashfreesdk.constants;

import com.norrito.auto.logging.SdkConfig;

public class SdkConstants {
    public static SdkConfig sdkConfig;

    public static int requestCode = 9919;

    public enum PaymentMode {
        GPAY,
        AMAZON_PAY,
        UPI,
        PHONE_PAY,
        NORMAL
    }

    /**
     * Their name() values are matched against the server's txStatus strings. SUCCESS, FAILURE and
     * FAILED count as final, and CANCELLED is set on the device when a payment is cancelled.
     */
    public enum TxStatus {
        FAILED,
        FAILURE,
        SUCCESS,
        INCOMPLETE,
        PENDING,
        CANCELLED
    }

    public enum AnalyticsEvent {
        WEBVIEW_CHECKOUT_OPENED,
        GPAY_OPENED, UPI_LIST_OPENED, UPI_APP_OPENED, PHONEPE_OPENED, AMAZON_PAY_OPENED,
        ACTION_TEMP_RECEIVED, ACTION_TEMP_DISABLED, ACTION_TEMP_FETCH_ERROR,
        OTP_UI_SHOWN, OTP_RECEIVED, OTP_UI_CANCELLED, OTP_UI_SUBMITTED,
        CUST_ID_UI_SHOWN, CUST_ID_SAVED, CUST_ID_CLEAR, CUST_ID_RESTORED,
        NB_LOGIN_TRIG, SET_SAVED_CUST_ID,
        SUCCESS, FAILURE, FAILED, CANCELLED, INCOMPLETE,
        NAV_BACK_PRESS, NAV_BACK_HOME, NAV_BACK_EXIT,
        DLG_EXP_VERIFY, DLG_EXP_CANCEL, DLG_EXP_ON_START
    }
}

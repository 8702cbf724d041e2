package com.norrito.auto.logging;

/** Preference keys of the stored app config. */
public class ConfigKeys {
    public static final String EXTRA_FIRST_TEXT = "extra_first_text";
    public static final String EXTRA_SECOND_TEXT = "extra_second_text";
    public static final String EXTRA_ENABLED = "extra_enabled";
    public static final String FIRST_OPTION = "first_option";
    public static final String SECOND_OPTION = "second_option";
    public static final String THIRD_OPTION = "third_option";
    public static final String FOURTH_OPTION = "fourth_option";
    public static final String PAY_RESULT_TITLE = "pay_result_title";
    public static final String PAY_RESULT_CONTENT = "pay_result_content";
    public static final String PAY_RESULT_DIALOG = "pay_result_dialog";
    public static final String NOTICE_TITLE = "notice_title";
    public static final String NOTICE_CONTENT = "notice_content";
    public static final String NOTICE_ENABLED = "notice_enabled";
    public static final String PAY_TIP = "pay_tip";
    public static final String CANCEL_DIALOG_SWITCH = "cancel_dialog_switch";
    public static final String CANCEL_DIALOG_TITLE = "cancel_dialog_title";
    public static final String CANCEL_DIALOG_CONTENT = "cancel_dialog_content";
}

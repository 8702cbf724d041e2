package com.norrito.auto.logging;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class DeviceUtil {
    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** Shows the stored pay-result title and content; both buttons call back. */
    public static void showPayResultDialog(Activity activity, DialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle((String) PreferenceUtil.get(activity, ConfigKeys.PAY_RESULT_TITLE, ""))
                .setMessage((String) PreferenceUtil.get(activity, ConfigKeys.PAY_RESULT_CONTENT, ""))
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> callback.onConfirm())
                .setNegativeButton("Cancel", (dialog, which) -> callback.onCancel())
                .show();
    }

    public static void showCancelDialog(Activity activity, String title, String content) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(content).setPositiveButton("OK", null).show();
    }
}

/*
 * Shows a short toast through App.instance, which must be set first.
 */
package com.norrito.auto.logging;

import android.widget.Toast;

public class ToastUtil {
    public static void show(String message) {
        Toast.makeText(App.instance, message, Toast.LENGTH_SHORT).show();
    }
}

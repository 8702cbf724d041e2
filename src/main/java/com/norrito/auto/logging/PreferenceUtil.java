/*
 * Stores values in the private "app_prefs" file: Booleans as booleans and everything else as its
 * String.valueOf text, while get picks the getter from the default's type. So a stored 5 reads
 * back as "5", and a key must be read with the same kind of default it was stored with.
 */
package com.norrito.auto.logging;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences: flags and texts, stored and read by the type of the value or default. */
public class PreferenceUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        if (value instanceof Boolean) {
            prefs(context).edit().putBoolean(key, (Boolean) value).apply();
        } else {
            prefs(context).edit().putString(key, String.valueOf(value)).apply();
        }
    }

    public static Object get(Context context, String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return prefs(context).getBoolean(key, (Boolean) defaultValue);
        }
        return prefs(context).getString(key, String.valueOf(defaultValue));
    }
}

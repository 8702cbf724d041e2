package com.norrito.auto.logging;

import android.os.Bundle;

/**
 * Settings a screen was started with, read with a default for each key.
 */
public class SdkConfig {
    private final Bundle values;

    public SdkConfig(Bundle values) {
        this.values = values != null ? values : new Bundle();
    }

    public Object get(String key, Object defaultValue) {
        Object value = values.get(key);
        return value != null ? value : defaultValue;
    }
}

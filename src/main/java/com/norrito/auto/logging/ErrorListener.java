package com.norrito.auto.logging;

public interface ErrorListener {
    void onError(String errorMessage);
}

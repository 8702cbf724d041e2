/*
 * Single-method callback that receives a response as one string.
 */
package com.norrito.auto.logging;

public interface ResponseListener {
    void onResponse(String response);
}

package com.norrito.auto.logging;

public class AuthStatusResponse {
    public boolean authenticated;
}

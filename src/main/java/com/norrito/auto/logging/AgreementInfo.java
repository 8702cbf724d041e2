package com.norrito.auto.logging;

public class AgreementInfo {
    public String content;
    public String url;
}

package com.norrito.auto.logging;

/** The backend's app config (Gson). */
public class AppConfigResponse {
    public AgreementInfo agreement;
    public String service;
    public Channel channel;
    public ExtraConfig extraConfig;
    public String firstOption;
    public String secondOption;
    public String thirdOption;
    public String fourthOption;
    public String serviceIsShow;
    public Dialog payResultDialog;
    public Dialog notice;
    public String payTip;
    public String cancelDialogSwitch;
    public String cancelDialogTitle;
    public String cancelDialogContent;

    public static class Channel {
        public String authChannel;
        public String payChannel;
    }

    public static class ExtraConfig {
        public String firstText;
        public String secondText;
        public boolean enabled;
    }

    public static class Dialog {
        public String title;
        public String content;
        public boolean enabled;
    }
}

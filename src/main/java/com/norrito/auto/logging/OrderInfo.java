package com.norrito.auto.logging;

import java.util.List;

/** What the payment screen shows (Gson). */
public class OrderInfo {
    public String payType;
    public String title;
    public String amountLabel;
    public String termLabel;
    public String buttonText;
    public String repaymentLabel;
    public String interestLabel;
    public LoanInfo loanInfo;
    public List<TenureItem> tenureList;
    public List<AmountItem> amountList;
    public String title1;
    public String title2;
    public String text1;
    public List<String> contentList;

    public static class AmountItem {
        public String amountText;
        public String amount;
        public String interest;
        public String fee;
        public String payAmount;
        public boolean selected;
    }

    /** The loan option: an amount choice with a description. */
    public static class LoanInfo extends AmountItem {
        public String description;
    }

    public static class TenureItem {
        public String title;
        public boolean selected;
    }
}

package com.norrito.auto.logging;

import java.math.BigDecimal;

/** Exact sums and products of decimal strings. */
public class CalcUtil {
    public static BigDecimal add(String a, String b) {
        return new BigDecimal(a).add(new BigDecimal(b));
    }

    public static BigDecimal subtract(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b));
    }

    public static BigDecimal multiply(String a, String b) {
        return new BigDecimal(a).multiply(new BigDecimal(b));
    }

    public static double toDouble(String value) {
        return new BigDecimal(value).doubleValue();
    }
}

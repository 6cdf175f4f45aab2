// Stand-in for the host ERP's BigDecimalUtil: the constants 0 and 100 and null-safe helpers for BigDecimal values.
package com.meldaria.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class BigDecimalUtil {
    public static final BigDecimal ZERO_VALUE = BigDecimal.ZERO;
    public static final BigDecimal CEM_VALUE = BigDecimal.valueOf(100);

    public static BigDecimal getValueOrZero(BigDecimal value) {
        return value == null ? ZERO_VALUE : value;
    }

    public static boolean isNullOrZero(BigDecimal value) {
        return value == null || value.signum() == 0;
    }

    /** The value rounded half up to the given number of decimals; null stays null. */
    public static BigDecimal getRounded(BigDecimal value, int decimals) {
        return value == null ? null : value.setScale(decimals, RoundingMode.HALF_UP);
    }

    /** The greater of the two; a null one gives the other. */
    public static BigDecimal max(BigDecimal a, BigDecimal b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.compareTo(b) >= 0 ? a : b;
    }

    /** The lesser of the two; a null one gives the other. */
    public static BigDecimal min(BigDecimal a, BigDecimal b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.compareTo(b) <= 0 ? a : b;
    }

    public static BigDecimal valueOf(long value) {
        return BigDecimal.valueOf(value);
    }
}

/*
 * Each method wraps its doubles with BigDecimal.valueOf, which uses their shortest decimal string,
 * does the operation exactly, then converts back to double once. Only div rounds. NaN or infinite
 * arguments make valueOf throw NumberFormatException.
 */
package com.torberel.scale.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for prices, weights and totals: doubles go through their decimal
 * string, so 0.1 + 0.2 gives 0.3.
 */
public class DoubleOperation {

    /**
     * Example: add(0.1, 0.2) adds the decimals 0.1 and 0.2 and returns 0.3, where plain double
     * addition gives 0.30000000000000004.
     */
    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double sub(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    /** v1 / v2 rounded half up to scale decimals. */
    public static double div(double v1, double v2, int scale) {
        // Example: div(10, 3, 2) gives 3.33 and div(2, 3, 2) gives 0.67; a zero v2 makes
        // BigDecimal throw ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}

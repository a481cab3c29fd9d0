package com.cw.uhf.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字工具
 */
public class NumberTool {

    /** value rounded half up to the given number of decimal places: (1, 2.46) gives 2.5. */
    public static double getPointDouble(int digits, double value) {
        // valueOf works on the double's shortest decimal text, so a value printed as 2.45 rounds
        // to 2.5.
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }
}

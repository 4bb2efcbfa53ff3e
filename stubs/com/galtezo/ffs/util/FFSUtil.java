// Stand-in for the host's type: amount helpers, fixed-width padding and today's date.
package com.galtezo.ffs.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FFSUtil {
    public static final BigDecimal BD_ZERO = BigDecimal.ZERO;

    public static boolean isZero(BigDecimal value) { return value.signum() == 0; }

    public static boolean isNegative(BigDecimal value) { return value.signum() < 0; }

    public static BigDecimal setScale(BigDecimal value, int scale) { return value.setScale(scale, RoundingMode.HALF_UP); }

    /**
     * Pads value with ch to exactly length characters, on the left when padLeft (numbers, keeping
     * the rightmost characters of a longer value) or on the right (text, keeping the leftmost).
     */
    public static String padWithChar(String value, int length, boolean padLeft, char ch) {
        if (value.length() >= length) {
            return padLeft ? value.substring(value.length() - length) : value.substring(0, length);
        }
        String pad = String.valueOf(ch).repeat(length - value.length());
        return padLeft ? pad + value : value + pad;
    }

    public static String getDateString(String format) { return new SimpleDateFormat(format).format(new Date()); }
}

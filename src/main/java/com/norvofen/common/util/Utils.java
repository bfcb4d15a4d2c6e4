package com.norvofen.common.util;

import android.os.Build;

public class Utils {
    /**
     * True on Lollipop (API 21) and above.
     */
    public static boolean isL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The number in Devanagari digits, e.g. 133.5 gives "१३३.५".
     */
    public static String toDevnagariLipi(double value) {
        // String.valueOf(double) always has a decimal point, so 5 becomes "5.0". Large values use
        // exponent form such as "1.0E7".
        return NepaliDigitUtil.converToNepaliDigit(String.valueOf(value));
    }
}

/*
 * Static helpers for form input and display: regex checks for mobile numbers and letter-digit
 * text, a null-or-empty test, the app's versionName, and a two-decimal formatter.
 */
package com.briroza.linjiang.utils;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GlobalUtil {

    /**
     * 11 位手机号，以 1 开头
     */
    public static boolean isMobileNo(String mobile) {
        // Null input throws; only 11 digits starting with 1 pass, so 10- or 12-digit strings fail.
        return mobile.matches("^1\\d{10}$");
    }

    /**
     * 只含字母与数字，且两者都有
     */
    public static boolean isNumberLetter(String text) {
        // The lookaheads require at least one digit and one letter: "abc123" passes, while "abc",
        // "123" and any text with other characters fail.
        return text.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]+$");
    }

    /**
     * 清单里的 versionName
     */
    public static String getVersionNameInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.d("LJ", "getVersionNameInfo: " + e);
            // Failure yields an empty string, not null.
            return "";
        }
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 保留两位小数，如 "4.5" -> "4.50"；空值为 "0.00"
     */
    public static String convert2dot(String score) {
        if (score == null || score.trim().length() == 0) {
            return "0.00";
        }
        try {
            // HALF_UP turns 4.555 into 4.56 and 4.554 into 4.55; text that is not a number, such
            // as "abc", falls to the catch and also gives "0.00".
            return new BigDecimal(score.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            Log.d("LJ", "convert2dot: " + score);
            return "0.00";
        }
    }
}

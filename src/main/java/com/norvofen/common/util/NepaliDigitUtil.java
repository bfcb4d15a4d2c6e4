/*
 * Turns numbers into Devanagari digit strings by indexing nepaliDigits with each ASCII digit. The
 * double and long forms split off any fraction and format the integer part through toDevnagariLipi
 * or the comma-grouping convertCurrency(int). Fraction digits are appended through
 * converToNepaliDigit. The convert methods and convertCurrency(double) catch parse failures and
 * return "" instead of throwing.
 */
package com.norvofen.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NepaliDigitUtil {

    public static String[] nepaliDigits = {"०", "१", "२", "३", "४", "५", "६", "७", "८", "९"};

    public static String converToNepaliDigit(String number) {
        if (number == null)
            return "";
        StringBuffer result = new StringBuffer(number.length());
        for (int i = 0; i < number.length(); i++) {
            char character = number.charAt(i);
            // Codes 48 to 57 are '0' to '9', so only ASCII digits are swapped; signs, separators
            // and other characters pass through.
            if (character >= 48 && character <= 57) {
                int digit = Integer.parseInt(character + "");
                result.append(nepaliDigits[digit]);
            } else {
                result.append(character);
            }
        }
        return result.toString();
    }

    /**
     * Splits the value's plain decimal form (no exponent) on '.' and swaps the fraction digit by
     * digit, so 1.05 gives the fraction digits "05". An integer part outside int range fails to
     * parse, and the method then returns "".
     */
    public static String convert(double value) {
        String result = "";
        try {
            String text = BigDecimal.valueOf(value).toPlainString();
            String[] parts = text.split("\\.");
            if (parts.length > 1)
                result = toDevnagariLipi(Integer.parseInt(parts[0])) + "." +
                        converToNepaliDigit(parts[1]);
            else
                result = toDevnagariLipi(Integer.parseInt(parts[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The long's text is parsed as an int, so a value outside int range throws, is caught, and
     * yields "".
     */
    public static String convert(long value) {
        String result = "";
        try {
            String text = value + "";
            String[] parts = text.split("\\.");
            result = toDevnagariLipi(Integer.parseInt(parts[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String convertCurrency(double value) {
        String result = "";
        LogUtils.LOGD("Utilty", " value = " + value);
        try {
            String text = BigDecimal.valueOf(value).toPlainString();
            String[] parts = text.split("\\.");
            if (parts.length > 1)
                result = convertCurrency(Integer.parseInt(parts[0])) + "." +
                        converToNepaliDigit(parts[1]);
            else
                result = convertCurrency(Integer.parseInt(parts[0]));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Walks the plain digits while a second cursor, pos, follows the DecimalFormat output and
     * copies its grouping commas. For 12345 the formatted string is "12,345.00"; when pos reaches
     * the ',' a comma is appended first, giving "१२,३४५". The ".00" tail is never reached. Commas
     * appear only when the default locale's grouping separator is ','.
     */
    public static String convertCurrency(int value) {
        String result = "";
        boolean negative = false;
        if (value < 0) {
            negative = true;
            value = value * (-1);
            result = "-";
        }

        // Single digits return directly, skipping the formatter.
        if (value < 10) {
            if (negative)
                return "-" + nepaliDigits[value];
            else
                return nepaliDigits[value];
        }

        DecimalFormat df = new DecimalFormat("#,###.00");
        String formatted = df.format(value);

        String text = String.valueOf(value);
        int pos = 0;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            char ch2 = formatted.charAt(pos);
            if (ch2 == ',') {
                result = result + ",";
                pos++;
            }
            int digit = Integer.parseInt(ch + "");
            result = result + nepaliDigits[digit];
            pos++;
        }
        return result;
    }

    private static String toDevnagariLipi(int english) {
        String nepali = "";
        boolean negative = false;
        if (english < 0) {
            negative = true;
            english = english * (-1);
            nepali = "-";
        }

        // Same single-digit shortcut; larger values map digit by digit with no grouping, so 1234
        // gives "१२३४".
        if (english < 10) {
            if (negative)
                return "-" + nepaliDigits[english];
            else
                return nepaliDigits[english];
        }

        String text = String.valueOf(english);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int digit = Integer.parseInt(ch + "");
            nepali = nepali + nepaliDigits[digit];
        }
        return nepali;
    }
}

/*
 * Turns request and table text into numbers: null, empty or non-numeric text gives null rather
 * than an exception, so callers test the result for null.
 */
package com.zalralix.xcelerate.util;

/**
 * Conversions from text to number objects.
 */
public class TextTo {

    private TextTo() {
    }

    /**
     * The text as a Long, or null when it is null or not a whole number.
     */
    public static Long aLong(String text) {
        if (text == null)
            return null;
        try {
            return Long.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The text as an Integer, or null when it is null or not a whole number.
     */
    public static Integer anInteger(String text) {
        if (text == null)
            return null;
        try {
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

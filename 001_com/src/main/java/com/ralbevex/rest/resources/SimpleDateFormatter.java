/*
 * Converts between Date and ISO 8601-style strings ending in a literal 'Z'. Parsing normalises the
 * fraction to three digits before it uses one fixed pattern. Printing uses a pattern chosen once
 * at class load, with or without milliseconds. Both shared SimpleDateFormat instances are used
 * only inside synchronized static methods.
 */
package com.ralbevex.rest.resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SimpleDateFormatter {

    /**
     * ISO 8601 style date format with milliseconds, enabled by default; can be
     * disabled using -Dcs.useMilliseconds=false property
     */
    private static String dateFormat = !"false".equalsIgnoreCase(System.getProperty("cs.useMilliseconds")) ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
            : "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * format used for parsing; input is normalized to three millisecond
     * digits before it is parsed.
     */
    private static String writeDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances are used only inside the
     * synchronized methods. Neither pattern sets a time zone, so the JVM default applies and the
     * trailing 'Z' is matched as plain text.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
    private static SimpleDateFormat writeformatter = new SimpleDateFormat(writeDateFormat);

    /**
     * Returns null for null input and for any string the parse pattern rejects, so callers cannot
     * tell these two cases apart.
     */
    public static synchronized Date parse(String date) {
        try {
            if (date == null) {
                return null;
            } else if (!date.contains(".")) {
                // A string with no fraction gets ".0" before the Z, so "T10:15:30Z" becomes
                // "T10:15:30.0Z". Every 'Z' in the string is replaced.
                date = date.replace("Z", ".0Z");
            } else {
                // The text after the last '.' still ends with 'Z'. For ".5Z" this is "5Z", which
                // is normalised to "500" and given back its 'Z'.
                String ms = date.substring(date.lastIndexOf('.') + 1);
                date = date.substring(0, date.lastIndexOf('.') + 1) + correctMilliseconds(ms) + 'Z';
            }
            return writeformatter.parse(date);
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Cuts the value at its first 'Z' and right-pads it with zeros to three characters, so "5Z"
     * gives "500" (500 ms) and "25Z" gives "250". A value with no 'Z' throws
     * StringIndexOutOfBoundsException.
     */
    private static String correctMilliseconds(String value) {
        value = value.substring(0, value.indexOf('Z'));
        return StringUtils.rightPad(value, 3, "0");

    }

    /**
     * Uses the pattern chosen at class load, so when milliseconds are disabled the output has no
     * fraction, while parse still accepts both forms.
     */
    public static synchronized String print(Date date) {
        if (date != null) {
            return formatter.format(date);
        } else {
            return null;
        }
    }

    public static SimpleDateFormat getFormatter() {
        return formatter;
    }
}

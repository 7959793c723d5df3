package com.zalralix.xcelerate.util;

import COM.AldeNo.Interfaces.ICS;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains public method (static methods) for locale date converting, formatting and etc
 * using ICS object to retrieve context information.
 */
public final class ConverterUtils {
    private static final Log log = LogFactory.getLog(ConverterUtils.class.getPackage().getName());

    /**
     * returns locale object from locale string.
     * 
     * @param locale
     *            of type String to convert to a Locale object
     * @return Locale object for varName
     */
    public static Locale getLocaleObj(final String locale) {

        String strLocale = StringUtils.defaultString(locale, "en_US");

        return LocaleUtils.toLocale(strLocale);
    }

    public static String convertDateToDBFormat(String date, String locale) {
        if (date != null && !date.equals("")) {

            date = normalizeDateString(date, locale);

            Locale localeObj = getLocaleObj(locale);
            DateFormat df2 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, localeObj);
            Date d = new Date();

            try {
                d = df2.parse(date);
            } catch (ParseException e) {
                try {
                    DateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", localeObj);
                    d = df3.parse(date);
                } catch (ParseException pe) {
                    return ("");
                }

            }

            SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", localeObj);
            String result = sformat.format(d);

            return result;
        } else {
            return ("");
        }

    }

    /**
     * normalizes a date string to support correct parsing for languages and national variations.
     * 
     * @param date
     *            to convert to a common format
     * @return normalized date string
     */
    private static String normalizeDateString(String date, String locale) {
        // CS does not support ES locale, for some date variations
        // thus it is necessary to normalize the date before parsing
        if ("es_ES".equalsIgnoreCase(locale)) {
            if (date.contains(".") || date.contains("sept")) {
                date = date.replace(".", "");

                if (date.contains("sept")) {
                    date = date.replace("sept", "sep");
                }
            }
        }

        return date;
    }

    /**
     * Formats a date for the given time zone and locale.
     * 
     * @param aDate
     * @param aUserTimeZone
     * @param aStrLocale
     * @return String represents a formatted date value.
     */
    public static String getLocalizedDate(final Date aDate, final TimeZone aUserTimeZone, final String aStrLocale) {
        String result = "";

        if (aDate != null && aUserTimeZone != null && aStrLocale != null) {
            final Locale locale = LocaleUtils.toLocale(aStrLocale);
            final DateFormat dtFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
            dtFormat.setTimeZone(aUserTimeZone);
            result = dtFormat.format(aDate);
        }

        return result;
    }

    /**
     * Formats a date for the session's time zone and locale.
     * 
     * @param ics
     * @param aDate
     * @return String represents a formatted date value.
     */
    public static String getLocalizedDate(final ICS ics, final Date aDate) {
        TimeZone userTimeZone = TimeZone.getTimeZone(ics.GetSSVar("time.zone"));
        String userLocale = ics.GetSSVar("locale");

        return getLocalizedDate(aDate, userTimeZone, userLocale);
    }

    /**
     * Convert a String containing a date in "yyyy-MM-dd HH:mm:ss" format into a date string formatted for the
     * given locale.
     * 
     * @param dateStr
     * @param locale
     * @return formatted date, or an empty string if it cannot be parsed
     */
    public static String getLocalizedDate(final String dateStr, final String locale) {
        if (dateStr != null && !dateStr.equals("")) {
            Locale localeObj = getLocaleObj(locale);
            SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat sf1 = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, localeObj);
            Date d = null;

            try {
                d = sformat.parse(dateStr);
            } catch (ParseException e) {
                return "";
            }

            String result = sf1.format(d);

            return result;
        } else {
            return "";
        }
    }

    /**
     * Get date format pattern for the given date locale.
     * 
     * @param systemLocale
     * @return date-time pattern
     */
    public static String getDateFormatPattern(String systemLocale) {
        if (StringUtils.isBlank(systemLocale)) {
            systemLocale = "en_US";
        }
        StringTokenizer tokenizer = new StringTokenizer(systemLocale, "_");
        String language = "";
        String country = "";

        if (tokenizer.hasMoreTokens()) {
            language = tokenizer.nextToken();
        }

        if (tokenizer.hasMoreTokens()) {
            country = tokenizer.nextToken();
        }

        Locale l = new Locale(language, country);
        Locale[] loc = DateFormat.getAvailableLocales();

        for (int i = 0; i < loc.length; i++) {
            if (l.equals(loc[i])) {
                DateFormat df1 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, loc[i]);
                SimpleDateFormat sdf1 = (SimpleDateFormat) df1;

                return sdf1.toPattern();
            }
        }

        // If the all above approach fail to find the right locale. fall-back to "en_US"
        l = new Locale("en", "US");

        DateFormat df1 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, l);

        return ((SimpleDateFormat) df1).toPattern();

    }

    /**
     * convert date to the correct time zone.
     * 
     * @param date
     * @param fromTimeZone
     * @param toTimeZone
     */
    public static String convertJDBCDate(final String date, final String fromTimeZone, final String toTimeZone) {
        String retDate = date;
        if (StringUtils.isBlank(date) || null == fromTimeZone || null == toTimeZone) {
            return retDate;
        }

        String format = null; // no format for unrecognized lengths

        if (date.length() == 19) { // Date is in format "yyyy-MM-dd HH:mm:ss"::19 chars
            format = "yyyy-MM-dd HH:mm:ss";
        } else if (date.length() > 19 && date.length() <= 23) { // Date is in format "yyyy-MM-dd HH:mm:ss.ssss":23
                                                                // chars
            format = "yyyy-MM-dd HH:mm:ss.SSS";
        }

        if (format == null) {
            return retDate;
        }

        SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
        simpleFormat.setTimeZone(TimeZone.getTimeZone(fromTimeZone));

        Date d = null;
        try {
            d = simpleFormat.parse(date);
            retDate = DateFormatUtils.format(d, format, TimeZone.getTimeZone(toTimeZone));
        } catch (ParseException e) {
            log.error("Error occured when parsing date" + date + " for time zone conversion", e);
        }
        return retDate;
    }

    public static String convertToEndecaDate(final Date date)
    {
        String dtStr = "";
        
        if (date == null) {
            return dtStr;
        }

        try {
            final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            dtStr = df.format(date);
        } catch (Exception e) {
            log.error("Error occured when parsing date" + date + " into Endeca date format", e);
        }

        return dtStr;
    }
}

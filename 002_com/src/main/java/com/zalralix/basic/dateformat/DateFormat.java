/*
 * Formats dates, times and date-times for a locale, time zone and style. The value is JDBC date
 * text ("yyyy-MM-dd HH:mm:ss") or milliseconds since 1970. A custom format (a SimpleDateFormat
 * pattern) overrides the style; the styles are SHORT, MEDIUM, LONG and FULL, and an empty style
 * means the locale's default. A value that can't be read gives null.
 */
package com.zalralix.basic.dateformat;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.IDateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormat implements IDateFormat
{
    private static final long serialVersionUID = 1L;

    private Locale locale = Locale.getDefault();
    private int dateStyle = java.text.DateFormat.DEFAULT;
    private int timeStyle = java.text.DateFormat.DEFAULT;
    private TimeZone timeZone = TimeZone.getDefault();

    public DateFormat()
    {
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    private static int style(String name)
    {
        if ("SHORT".equalsIgnoreCase(name))
            return java.text.DateFormat.SHORT;
        if ("MEDIUM".equalsIgnoreCase(name))
            return java.text.DateFormat.MEDIUM;
        if ("LONG".equalsIgnoreCase(name))
            return java.text.DateFormat.LONG;
        if ("FULL".equalsIgnoreCase(name))
            return java.text.DateFormat.FULL;
        return java.text.DateFormat.DEFAULT;
    }

    public void setDateStyle(String dateFormatType)
    {
        dateStyle = style(dateFormatType);
    }

    public void setTimeStyle(String dateFormatType)
    {
        timeStyle = style(dateFormatType);
    }

    public void setTimeZone(String timeZone)
    {
        this.timeZone = timeZone == null || timeZone.length() == 0 ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    private static Date parse(String value)
    {
        String v = value.trim();
        if (v.matches("-?[0-9]+"))
            return new Date(Long.parseLong(v));
        return Util.parseJdbcDate(v);
    }

    private String format(String value, String customFormat, java.text.DateFormat styled)
    {
        Date date = parse(value);
        if (date == null)
            return null;
        java.text.DateFormat format = customFormat != null ? new SimpleDateFormat(customFormat, locale) : styled;
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    public String getDate(String value, String customFormat)
    {
        return format(value, customFormat, java.text.DateFormat.getDateInstance(dateStyle, locale));
    }

    public String getTime(String value, String customFormat)
    {
        return format(value, customFormat, java.text.DateFormat.getTimeInstance(timeStyle, locale));
    }

    public String getDateTime(String value, String customFormat)
    {
        return format(value, customFormat, java.text.DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale));
    }
}

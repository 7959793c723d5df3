package com.zalralix.basic.interfaces;

import java.io.Serializable;
import java.util.Locale;

/**
 * Allows external programs to access the functionality of the DateFormat
 * implementation.
 */
public interface IDateFormat extends Serializable {
	/**
	 * 
	 * Allows the caller to set the locale to use
	 * 
	 * @param locale
	 *            the locale
	 */
	public void setLocale(Locale locale);

	/**
	 * Formats the Date using the set formatting, and returns the formatted Date
	 * as a String. If custom format is null, the date style is used.
	 * 
	 * @param value
	 *            the date to format.
	 * @param customFormat Override for the formatting of the date. 
	 * 
	 * @return the formatted date
	 */
	public String getDate(String value, String customFormat);

	/**
	 * Formats the Time using the set formatting, and returns the formatted Time
	 * as a String If custom format is null, the time style is used.
	 * 
	 * @param value
	 *            the time to format
	 * @param customFormat Override for the formatting of the time. 
	 * 
	 * @return the formatted time
	 */
	public String getTime(String value, String customFormat);

	/**
	 * Formats the DateTime using the set formatting, and returns the formatted
	 * DateTime as a String
	 * 
	 * @param value
	 *            the DateTime to format
	 * @param customFormat Override for the formatting of the datetime. 
	 * 
	 * @return the formatted DateTime
	 */
	public String getDateTime(String value, String customFormat);

	/**
	 * Allows the caller to set the style to use when formatting date values
	 * 
	 * @param dateFormatType
	 *            the style of date format to use
	 */
	public void setDateStyle(String dateFormatType);

	/**
	 * Allows the caller to set the style to use when formatting time values
	 * 
	 * @param dateFormatType
	 *            the style of time format to use
	 */
	public void setTimeStyle(String dateFormatType);

	/**
	 * Allows the caller to set the time zone to use when formatting values
	 * 
	 * @param timeZone
	 *            the time zone to use
	 */
	public void setTimeZone(String timeZone);

}

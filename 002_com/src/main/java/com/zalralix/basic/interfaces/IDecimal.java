package com.zalralix.basic.interfaces;

import java.io.Serializable;
import java.util.Locale;

/**
 * Allows external programs to access the functionality of the Decimal
 * implementation.
 */
public interface IDecimal extends Serializable {

	/**
	 * 
	 * Allows the caller to set the locale to use
	 * 
	 * @param locale
	 *            the locale
	 */
	public void setLocale(Locale locale);

	/**
	 * Allows the caller to set the minimum number of decimal places to use
	 * 
	 * @param minPlaces
	 *            the minimum number of places to use
	 */
	public void setMinimumPlaces(int minPlaces);

	/**
	 * Gets the minimum number of places used during decimal conversion
	 * 
	 * @return the minimum number of places used during decimal conversion
	 */
	public int getMinimumPlaces();

	/**
	 * Allows the caller to set the maximum number of decimal places to use
	 * 
	 * @param maxPlaces
	 *            the maximum number of viable decimal places
	 */
	public void setMaximumPlaces(int maxPlaces);

	/**
	 * Gets the maximum number of places used during decimal conversion
	 * 
	 * @return the maximum number of places used during decimal conversion
	 */
	public int getMaximumPlaces();

	/**
	 * Allows the caller to determine if we use a thousands separator
	 * 
	 * @param useThousands
	 *            if a thousands separator will be used if true
	 */
	public void setThousands(boolean useThousands);

	/**
	 * Returns if a thousands separator is used
	 * 
	 * @return if a thousands separator is used
	 */
	public boolean getThousands();

	/**
	 * Converts the supplied double value into a decimal String
	 * 
	 * @param value
	 *            the value to convert
	 * @return the decimal String
	 */
	public String convertToDecimal(double value);

	/**
	 * Converts the supplied decimal String into a double value
	 * 
	 * @param value
	 *            the decimal String to convert (must use the decimal symbol)
	 * @returns the double value
	 */
	public double convertFromDecimal(String value) throws NumberFormatException;

}

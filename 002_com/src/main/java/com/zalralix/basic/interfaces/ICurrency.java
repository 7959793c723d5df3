package com.zalralix.basic.interfaces;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Allows external programs to access the functionality of the Currency
 * implementation.
 */
public interface ICurrency extends Serializable {
	/**
	 * Separator type indicating the standard java separator should be used
	 */
	public final static int SEPARATOR_DEFAULT = 0;
	/**
	 * Separator type indicating the currency is separated by decimal points
	 */
	public final static int SEPARATOR_DOT = 1;
	/**
	 * Separator type indicating the currency is separated by commas
	 */
	public final static int SEPARATOR_COMMA = 2;

	/**
	 * 
	 * Allows the caller to set the currency type to be used in currency
	 * conversion.
	 * 
	 * @param iso
	 *            the ISO currency type to be used
	 */
	public void setISO(String iso);

	/**
	 * Gets the currency type set thru setISO()
	 * 
	 * @returns the ISO currency type set thru setISO()
	 */
	public String getISO();

	/**
	 * Allows the caller to set the separator to use
	 * 
	 * @param separator
	 *            one of the SEPARATOR_x types
	 */
	public void setSeparator(int separator);

	/**
	 * Converts the supplied BigDecimal value to a currency String of the ISO
	 * type specified.
	 * 
	 * @param value
	 *            the BigDecimal value to convert to a currency String
	 * @returns the currency String
	 */
	public String convertToCurrency(BigDecimal value);

	/**
	 * 
	 * Returns the currency symbol used with the currency type defined
	 * 
	 * @return the currency symbol used with the currency type defined.
	 */
	public String getSymbol();

	/**
	 * Converts the supplied currency String into a BigDecimal value
	 * 
	 * @param value
	 *            the currency String to convert (must use the currency symbol)
	 * @returns the BigDecimal value
	 */
	public BigDecimal convertFromCurrency(String value)
			throws NumberFormatException;

	/**
	 * Rounds the supplied BigDecimal to the appropriate number of decimal
	 * points, always rounding up.
	 * 
	 * @param value
	 *            the value to round
	 * @return the rounded value
	 */
	public BigDecimal roundUp(BigDecimal value);

	/**
	 * Rounds the supplied BigDecimal to the appropriate number of decimal
	 * points, always rounding down.
	 * 
	 * @param value
	 *            the value to round
	 * @return the rounded value
	 */
	public BigDecimal roundDown(BigDecimal value);

	/**
	 * Rounds the supplied BigDecimal value to the appropriate number of decimal
	 * points, normal rounding up.
	 * 
	 * @param amount
	 *            the amount to round
	 */
	public BigDecimal round(BigDecimal amount);
}

/*
 * Hands out new Currency instances behind the ICurrency interface and supplies a site's default
 * ISO currency code.
 */
package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.currency.Currency;

/**
 * Allows external programs to access the functionality of the Currency class.
 */
public class CurrencyFactory {

	/**
	 * Convenience method for creating a new currency conversion object
	 */
	public static ICurrency newCurrency() {
		// Each call returns a fresh instance, so settings such as the ISO code are never shared
		// between callers.
		return new Currency();
	}

	/**
	 * Allows the caller to determine the appropriate default ISO code for this
	 * site. The "default" can be changed by overriding this method.
	 */
	public static String getDefaultISO(ICS ics) {
		// this is the default.
		return "USD";
	}
}

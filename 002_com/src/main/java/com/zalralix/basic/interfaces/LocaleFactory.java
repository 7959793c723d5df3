/*
 * Builds java.util.Locale values either from separate country and language codes or from one
 * combined string.
 */
package com.zalralix.basic.interfaces;

import java.util.Locale;

/**
 * Creates a locale from the information passed in.
 */
public class LocaleFactory {

	private LocaleFactory() {
	}

	/**
	 * Creates a locale from the two parameters passed. Notice that the country
	 * comes first in the parameter list.
	 * 
	 * @param country
	 *            the country code
	 * @param language
	 *            the language code
	 * @return the locale
	 */
	public static Locale getLocale(String country, String language) {
		// The arguments are swapped to match the Locale constructor's (language, country) order.
		return new Locale(language, country);
	}

	/**
	 * create a locale from a combined string (language_COUNTRY).
	 * 
	 * @param localeValue
	 *            the combined locale string
	 * @return the locale
	 */
	public static Locale getLocale(String localeValue) {
		// Splits at the first underscore: "en_US" gives language "en" and country "US", and "en"
		// alone becomes a language-only locale. Anything after the first underscore stays in the
		// country, so "en_US_x" gives country "US_x". A null string throws NullPointerException
		// here.
		int index = localeValue.indexOf("_", 0);
		if (index >= 0) {
			int indexB = localeValue.length();
			String languageValue = localeValue.substring(0, index);
			String countryValue = localeValue.substring(index + 1, indexB);
			return new Locale(languageValue, countryValue);
		} else {
			return new Locale(localeValue);
		}
	}
}

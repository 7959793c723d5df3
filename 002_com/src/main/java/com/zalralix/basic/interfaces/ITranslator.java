package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.FTValList;

import java.util.List;

/**
 * Defines an interface to be implemented by Translator implementations.
 */
public interface ITranslator {

	/**
	 * Allows the caller to set the locale to use.
	 * 
	 * @param in
	 *            the locale to use for translations
	 */
	public void setLocale(String in);

	/**
	 * Allows the caller to set both language and country at the same time.
	 * 
	 * @param language
	 *            the language to use
	 * @param country
	 *            the country to use
	 */

	public void setLocale(String language, String country);

	/**
	 * Returns the translation for the specified translation key.
	 * 
	 * @param key
	 *            the key associated to the translation
	 * @returns the translation for the specified translation key.
	 */
	public String getTranslation(String key);

	/**
	 * Returns the translation for the specified translation key, optionally
	 * encoding the result.
	 * 
	 * @param key
	 *            the key associated to the translation
	 * @param useURLEncoding
	 *            the values of arguments in the keystring are also
	 *            urlencodedoptionally urlencodeded
	 * @returns the translation for the specified translation key.
	 */
	public String getTranslation(String key, boolean useURLEncoding);

	/**
	 * Allows the caller to evaluate translations which contain replaceable
	 * variables.
	 * 
	 * @param translation
	 *            the translation string to evaluate
	 * @returns the evaluated string
	 */
	public String evalTranslation(String translation);

	/**
	 * Allows the caller to evaluate translations which contain replaceable
	 * variables.
	 * 
	 * @param translation
	 *            the translation string to evaluate
	 * @param arguments
	 *            the arguments to use for evaluation
	 * @returns the evaluated string
	 */
	public String evalTranslation(String translation, FTValList arguments);

	/**
	 * Gets the translation key for the 'in' key and 'in' locale passed in.
	 * 
	 * @param in
	 *            the translation key to get
	 * @param locale
	 *            the locale to use for the lookup
	 * @returns a single translation
	 */
	public String getKey(String in, String locale);

	/**
	 * Does the actual job of making sure that characters only allowed in
	 * JavaScript in arrays are properly encoded for display as HTML text
	 * content.
	 * 
	 * @param inStr
	 *            the string to be encoded
	 * @returns the encoded string
	 */
	public String encode(String inStr);

	/**
	 * Escapes the given string for use in JavaScript.
	 * 
	 * @param in
	 *            the string to be escaped
	 * @returns the escaped string
	 */
	public String escapeForScript(String in);

	/**
	 * Sets a translation to the system.
	 * 
	 * @param keyValue
	 *            the translation key to use
	 * @param locale
	 *            the locale to add the key in
	 * @param key
	 *            the literal value to add
	 */
	public void setTranslation(String keyValue, String locale, String key);

	/**
	 * Sets all translations associated with the translation group to the
	 * system.
	 * 
	 * @param keyValue
	 *            the translation key to use
	 * @param locales
	 *            a list of the locales to add translations for
	 * @param translations
	 *            a list of translation values to add
	 */
	public void setTranslation(String keyValue, List<String> locales, List<String> translations);
}

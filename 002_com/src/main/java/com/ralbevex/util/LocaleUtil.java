/*
 * Chooses a locale string for the current user from the locales listed in the LocaleMap table.
 * Preference runs in this order: the logged-in user's stored locale if it is installed, then the
 * browser locales in order, then the first installed locale by ordinal. If the LocaleMap query
 * leaves a nonzero errno, en_US is returned. User lookups run USERMANAGER tags through ICS and
 * throw when a tag sets errno.
 */
package com.ralbevex.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.interfaces.IUser;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocaleUtil {
	private static final String USER_OBJECT = "userObject";
	private static final String TABLENAME = "tablename";
	private static final String LOCALE_MAP = "LocaleMap";
	private static final String EN_US = "en_US";
	private static final String ID = "id";
	private static final String INSTALLED_LOCALES = "installedLocalesList";
	private static Log _log = LogFactory.getLog("oracle.wcsites.locale");

	/**
	 * determine the best locale based on the browser locale list and what the
	 * site has installed
	 * 
	 * @param browserLocales
	 * @param ics
	 * 
	 * @return String
	 */
	public static String getUserLocale(ICS ics, List<Locale> browserLocales)
			throws Exception {
		String locale = null;
		boolean localeFound = false;
		ics.SetVar(TABLENAME, LOCALE_MAP);
		String sql = "Select * from " + LOCALE_MAP + " ORDER BY ordinal";
		// Sorting by ordinal makes the first installed locale the final fallback.
		IList ilistResult = ics.SQL(LOCALE_MAP,
				sql, null, -1, true,
				true, null);
		// Register the list
		ics.RegisterList(INSTALLED_LOCALES, ilistResult);
		// A nonzero errno skips both the user and browser checks and returns en_US.
		if (ics.GetErrno() == 0) {
			List<String> installedLocales = new ArrayList<String>();
			String installedLocale = "";
			IList list = ics.GetList(INSTALLED_LOCALES);
			_log.debug("getting locales from " + LOCALE_MAP);
			if (null != list && list.hasData()) {
				// IList rows are numbered from 1; every row's id value becomes an installed locale
				// string.
				for (int i = 1; i <= list.numRows(); i++) {
					list.moveTo(i);
					try {
						installedLocale = list.getValue(ID);
						installedLocales.add(installedLocale);
					} catch (NoSuchFieldException ex) {
						_log.error(ex);
						throw ex;
					}
				}
				_log.debug("installed Locales : " + installedLocales);
			}
			// Exceptions thrown by the user-manager tags propagate to the caller.
			String userLocalePreference = getUserPreference(ics);
			if (userLocalePreference != null) {
				if (installedLocales.contains(userLocalePreference)) {
					_log.debug("returning user's preferred locale: "
							+ userLocalePreference);
					locale = userLocalePreference;
				} else {
					_log
							.debug("user's preferred locale is not installed: "
									+ userLocalePreference);
				}
			}

			if (locale == null) {
				if (browserLocales != null) {
					for (int i = 0; i < browserLocales.size(); i++) {
						Locale browserLocale = (Locale) browserLocales.get(i);
						String browserLanguage = browserLocale.getLanguage();
						String browserCountry = browserLocale.getCountry()
								.toUpperCase();
						// Locale.getCountry returns an empty string rather than null, so the
						// length test is what selects a language-only browser locale.
						if (browserCountry == null
								|| browserCountry.length() <= 0) {
							_log
									.debug("Trying to find a locale which matches just the language");
							// just match the language
							for (Iterator iterator = installedLocales
									.iterator(); iterator.hasNext();) {
								installedLocale = (String) iterator.next();
								if (installedLocale.startsWith(browserLanguage
										+ "_")) {
									_log.debug("browser locale is returned: "
											+ installedLocale);
									locale = installedLocale;
									localeFound = true;
									break;
								}
							}

							if (!localeFound) {
								_log.debug("browser language is not installed: "
										+ browserLanguage);
							} else {
								break;
							}
						} else {
							// Exact match first: language fr with country CA is looked up as
							// "fr_CA".
							installedLocale = browserLanguage + "_"
									+ browserCountry;
							if (installedLocales.contains(installedLocale)) {
								locale = installedLocale;
								localeFound = true;
								_log.debug("browser locale is returned: "
										+ locale);
								break;
							} else {
								// If the exact locale is not installed, the next browser entry is
								// tried when it has the same language and a country. With browser
								// list fr_CA, fr_FR and only fr_FR installed, this step returns
								// fr_FR.
								if ((i + 1) < browserLocales.size()) {
									browserLocale = (Locale) browserLocales
											.get(i + 1);
									String nextBrowserLanguage = browserLocale
											.getLanguage();
									String nextBrowserCountry = browserLocale
											.getCountry().toUpperCase();

									if (nextBrowserCountry != null
											&& nextBrowserCountry.length() > 0) {
										if (nextBrowserLanguage
												.equalsIgnoreCase(browserLanguage)) {
											installedLocale = nextBrowserLanguage
													+ "_" + nextBrowserCountry;
											if (installedLocales
													.contains(installedLocale)) {
												locale = installedLocale;
												localeFound = true;
												_log
														.debug("browser locale is returned: "
																+ locale);
												break;
											}
										}
									}
								}
								// Otherwise any installed locale with the same language is taken
								// before later browser entries are considered; for example,
								// browser fr_CA with fr_BE installed returns fr_BE.
								if (!localeFound) {
									for (Iterator iterator = installedLocales
											.iterator(); iterator.hasNext();) {
										installedLocale = (String) iterator
												.next();
										if (installedLocale
												.startsWith(browserLanguage
														+ "_")) {
											_log
													.debug("browser locale is returned: "
															+ installedLocale);
											locale = installedLocale;
											localeFound = true;
											break;
										}
									}

									if (localeFound) {
										break;
									}
								}

							}
						}

					}
				}
				if (!localeFound) {
					_log.debug("Locale not found");
					// No browser entry matched, so the first locale by ordinal is used.
					installedLocale = (String) installedLocales.get(0);
					_log.debug("Returing the first language found in CS: "
							+ installedLocale);
					locale = installedLocale;
				}
			}
		} else {
			_log.debug("Returing default locale " + EN_US);
			locale = EN_US;

		}

		return locale;
	}

	public static String getUserLocale(ICS ics,
			Enumeration<Locale> browserLocalesEnum) throws Exception {
		// Copies the enumeration into a list so the list-based overload can look ahead by index.
		List<Locale> browserLocales = new ArrayList<Locale>();
		while (browserLocalesEnum.hasMoreElements()) {
			browserLocales.add((Locale) browserLocalesEnum.nextElement());
		}

		return getUserLocale(ics, browserLocales);
	}

	/**
	 * Returns null when there is no login name, when it is empty, or when it is DefaultReader.
	 * Otherwise it loads that user into the ICS object userObject and returns the user's stored
	 * locale.
	 */
	private static String getUserPreference(ICS ics) throws Exception {
		_log.debug("getting logged in user Name ");
		String loggedInUserName = getLoginUserName(ics);
		_log.debug("getting userPreference for: " + loggedInUserName);
		String locale = null;
		if (loggedInUserName != null && loggedInUserName.length() > 0
				&& !"DefaultReader".equals(loggedInUserName)) {
			usermanagerGetuserfromname(ics, loggedInUserName, USER_OBJECT);
			IUser iuser = (IUser) ics.GetObj(USER_OBJECT);
			locale = iuser.getLocale();
		}
		return locale;

	}

	/**
	 * Runs USERMANAGER.GETUSERFROMNAME so the user object is stored under objvarname; a nonzero
	 * errno becomes an exception.
	 */
	private static void usermanagerGetuserfromname(ICS ics, String user,
			String objvarname) throws Exception {
		FTValList args = new FTValList();
		args.setValString("USERNAME", user);
		args.setValString("OBJVARNAME", objvarname);
		ics.runTag("USERMANAGER.GETUSERFROMNAME", args);
		if (ics.GetErrno() != 0) {
			throw new Exception("Unable to get user from name for user :"
					+ user);
		}
	}

	/**
	 * The tag writes the name into the ICS variable loginusername, which is read back only after
	 * errno is checked.
	 */
	private static String getLoginUserName(ICS ics) throws Exception {
		FTValList args = new FTValList();
		args.setValString("VARNAME", "loginusername");
		ics.runTag("USERMANAGER.GETLOGINUSERNAME", args);
		if (ics.GetErrno() != 0) {
			throw new Exception("Unable to get loginuser user");
		}
		return ics.GetVar("loginusername");
	}

}

/*
 * Keeps one Translator per ICS object store under a fixed key and routes translation requests
 * through it. make builds and stores the instance on first use. translate fills in a default
 * locale, fetches the shared instance and evaluates a key, with an optional argument list.
 */
package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.translator.Translator;

/**
 * Creates an instance of the ITranslator interface based on the input data.
 */
public class TranslatorFactory {

	private static final String OBJNAME = "_Translator_";

	private TranslatorFactory() {
	}

	/**
	 * Creates/loads a single instance of the {@link ITranslator ITranslator}
	 * without specifying a locale.
	 * 
	 * @param ics
	 *            the ics object
	 * @return the {@link ITranslator ITranslator}
	 */
	public static ITranslator make(ICS ics) {
		// Passes a null locale, which reaches setLocale only if no translator is stored yet.
		return make(ics, null);
	}

	/**
	 * Creates/loads a single instance of the {@link ITranslator ITranslator}.
	 * The locale is only applied when a new instance is created.
	 * 
	 * @param ics
	 *            the ics object
	 * @param locale
	 *            the name (en_US) to use as the locale.
	 * @return the {@link ITranslator ITranslator}
	 */
	public static ITranslator make(ICS ics, String locale) {
		Object translator = ics.GetObj(OBJNAME);
		// A stored translator is returned unchanged, so a locale passed here takes effect only on
		// the first call for a given ICS; later calls with another locale reuse the first one.
		if (translator == null || !(translator instanceof ITranslator)) {
			translator = new Translator(ics);
			((ITranslator) translator).setLocale(locale);
			ics.SetObj(OBJNAME, translator);
		}
		return (ITranslator) translator;
	}

	/**
	 * Uses the translator instance {@link ITranslator ITranslator} to
	 * translate the data (provided as a local key). A null locale falls back
	 * to en_US.
	 * 
	 * @param args
	 *            the arguments to provide when translating
	 * @param locale
	 *            the locale to load the translator for
	 * @param local
	 *            the key to load
	 * @return the translated value
	 */
	public static String translate(ICS ics, FTValList args, String locale,
			String local) {
		// The en_US default reaches the translator only when make creates a new instance; an
		// existing instance keeps its own locale.
		if (locale == null)
			locale = "en_US";
		ITranslator t = make(ics, locale);
		return t.evalTranslation(local, args);
	}

	/**
	 * Uses the translator instance {@link ITranslator ITranslator} to
	 * translate the data (provided as a local key) without arguments.
	 * 
	 * @param locale
	 *            the locale to load the translator for
	 * @param local
	 *            the key to load
	 * @return the translated value
	 */
	public static String translate(ICS ics, String locale, String local) {
		// Passes null arguments, so the key is evaluated with no argument list.
		return translate(ics, null, locale, local);
	}

}

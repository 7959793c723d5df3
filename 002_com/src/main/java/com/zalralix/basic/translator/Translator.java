/*
 * Looks up UI strings for a locale, caching each hit under a "locale:key" entry, and can fall back
 * to a default locale. setLocale must be called first, because with no locale every lookup yields
 * null. The eval methods wrap the lookup, flag misses in the _missingkey_ variable and fill in
 * values. setTranslation adds, updates or deletes rows of SystemLocaleString through the catalog
 * manager.
 */
package com.zalralix.basic.translator;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.seed.TextFormat;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Translator implements ITranslator {
	/**
	 * Cache of translations found so far, keyed by makeKey. It lives as long as this instance and
	 * nothing here ever clears it.
	 */
	private Map<String, String> loadedMap = new HashMap<String, String>();

	private String locale;
	
	private String defaultlocale;

	private ICS ics;

	private static final String CUSTOM_PREFIX = "UI/Custom/";

	private static final String HELP_PREFIX = "UI/Help/";

	private static final String VARIABLES = "Variables.";

	private static final String COLON = ":";

	private static final String TABLENAME = "SystemLocaleString";

	private static final String TYPE_HELP = "help";

	public Translator(ICS ics) {
		this.ics = ics;
	}

	public String getTranslation(String key) {
		return getTranslation(key, false);
	}
	
	/**
	 * On a cache miss, ICS is asked for the current locale. The default-locale fallback checks
	 * only the cache and never ICS. A hit is cached under whichever key matched, so a repeat call
	 * returns from the cache.
	 */
	public String getTranslation(String key, boolean useDefaultLocale) {
		String s = null;
		if (locale != null) {

			String map = makeKey(locale, key);
			s = loadedMap.get(map);

			if (s == null) {
				s = ics.getLocaleString(key, locale);
				if (s==null && useDefaultLocale && defaultlocale!=null) {
					map = makeKey(defaultlocale, key);
					s = loadedMap.get(map);
				}
				if (s != null) {
					loadedMap.put(map, s);
				}
			}
		}

		return s;
	}


	public String evalTranslation(String key) {
		// Errno is saved and restored so that a missing key leaves no error code behind for the
		// caller.
		int errno = ics.GetErrno();
		// Cleared first so the flag reflects only this lookup; it is set to -1 below on a miss.
		ics.RemoveVar("_missingkey_");
		String s = getTranslation(key, true);
		ics.SetErrno(errno);

		if (s == null) {
			ics.SetVar("_missingkey_", "-1");
			return "Missing translation key: locale='" + locale + "', key='" + key + "'";
		}

		return ics.ResolveVariables(s);
	}

	public String evalTranslation(String key, FTValList list) {
		int errno = ics.GetErrno();
		ics.RemoveVar("_missingkey_");
		String s = getTranslation(key, true); 
		ics.SetErrno(errno);

		if (s == null) {
			ics.SetVar("_missingkey_", "-1");
			return "Missing translation key: locale='" + locale + "', key='" + key + "'";
		}

		// Only names in the list are substituted here; ICS variables are not resolved, unlike the
		// one-argument form.
		if (list != null)
			s = translate(s, list);

		return s;
	}

	/**
	 * Replaces each "Variables.<name>" whose name is a key of fvl with that key's value, trying
	 * names in the order Utilities.sortWords returns. For example, "Hi Variables.who!" with
	 * who=Ann gives "Hi Ann!". When no name matches, "Variables." is copied as is and scanning
	 * resumes after it.
	 */
	private static String translate(String s, FTValList fvl) {
		Vector names = Utilities.sortWords(fvl.keysVector());
		int x = 0;
		StringBuffer sb = new StringBuffer();

		while (true) {
			int y = s.indexOf(VARIABLES, x);
			if (y == -1) {
				sb.append(s.substring(x));
				break;
			} else {
				sb.append(s.substring(x, y));
				int z = y + VARIABLES.length();
				int i;
				for (i = 0; i < names.size(); ++i) {
					String k = (String) names.elementAt(i);
					if (s.length() < z + k.length() || !k.equals(s.substring(z, z + k.length())))
						continue;
					x = z + k.length();
					sb.append(fvl.getValString(k));
					break;
				}
				if (i == names.size())
				{
					sb.append(VARIABLES);
					x = z;
				}
			}
		}

		return sb.toString();
	}

	/**
	 * For example, "fr_FR" and "Title" give "fr_FR:Title".
	 */
	private static String makeKey(String locale, String key) {
		StringBuffer sb = new StringBuffer();
		sb.append(locale);
		sb.append(COLON);
		sb.append(key);
		return sb.toString();
	}

	public void setLocale(String locale) {
		this.locale = locale;
		// The default locale is re-read from the xcelerate.defaultlang property on every call.
		defaultlocale = XcelProperties.getProperty(ics, "xcelerate.defaultlang");
	}

	public void setLocale(String locale, String defaultLocale) {
		this.locale = locale;
		this.defaultlocale = defaultLocale;
	}

	/**
	 * Type "help" gives "UI/Help/<name>". Any other type, null included, gives
	 * "UI/Custom/<type>/<name>", so "Page" and "Title" give "UI/Custom/Page/Title".
	 */
	public String getKey(String name, String type) {
		StringBuilder sb = null;

		if (TYPE_HELP.equals(type)) {
			sb = new StringBuilder(HELP_PREFIX);
			sb.append(name);

		} else {

			sb = new StringBuilder(CUSTOM_PREFIX);
			sb.append(type).append("/").append(name);
		}

		return sb.toString();
	}
	
	

	public String encode(String s) {
		return TextFormat.EncodeString(s);
	}

	/**
	 * Only single and double quotes get a backslash, so It's becomes It\'s; every other character
	 * is copied unchanged.
	 */
	@Override
	public String escapeForScript(final String input) {
		final StringBuilder sb = new StringBuilder();

		for (int idx = 0, inputLen = input.length(); idx < inputLen;) {
			final char c = input.charAt(idx++);

			if (c == '\'' || c == '"') {
				sb.append('\\');
			}

			sb.append(c);
		}

		return sb.toString();
	}

	public void setTranslation(final String name, final String locale, final String value) {
		setTranslation(name, Collections.singletonList(locale), Collections.singletonList(value));
	}

	/**
	 * Runs only when both lists are non-null and equally long, pairing entries by index. An
	 * existing row is deleted if its new value is empty and updated otherwise. A missing row is
	 * added if the value is non-empty and skipped otherwise.
	 */
	public void setTranslation(final String name, final List<String> locale, final List<String> value) {

    	if (locale != null && value != null && locale.size() == value.size()) {
    		final StringBuffer buf = new StringBuffer();

    		// The select below uses name and locale as its where columns, so both are set as ICS
    		// variables first.
    		ics.SetVar("name", name);

    		FTValList args = new FTValList();
    		IList current;
    		boolean skip;

    		args.setValString("tablename", TABLENAME);

    		for (int i = 0; i < locale.size(); i++) {
    			skip = false;

    			current = null;

    			ics.SetVar("locale", locale.get(i));

    			current = ics.SelectTo(TABLENAME, "name", "name,locale", null, -1, null, true, buf);
    			ics.ClearErrno();
				if((current != null) && current.hasData()) {
					
					if(!Utilities.goodString(value.get(i))) 
						args.setValString("ftcmd", "deleterow");
					else
						args.setValString("ftcmd", "updaterow");
				} else {
					if(Utilities.goodString(value.get(i)))
						args.setValString("ftcmd", "addrow");
					else
						skip = true;
				}

				// args is reused for every entry, so name, locale and value are overwritten here
				// each time.
				if(!skip) {
					args.setValString("name", name);
					args.setValString("locale", locale.get(i));
					args.setValString("value", value.get(i));
					ics.CatalogManager(args);
				}
    		}
    	}
	}
}

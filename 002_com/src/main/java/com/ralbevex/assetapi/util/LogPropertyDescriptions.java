/*
 * Declares one logger property, the asset API logger, with default INFO under the Loggers group,
 * for the commons-logging.properties file.
 */
package com.ralbevex.assetapi.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList {
	private static final String _GROUP = "Loggers";

	public static final String LOG_NAME = "oracle.wcsites.assetapi";

	private static final List<Description> _descrs = Arrays
			.asList(new Description[] { new Description(LOG_NAME,
					"This logger is used by assetapi implementation. \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\nThe default value is INFO.",
					"INFO", _GROUP) });

	public Iterator iterator() {
		// Wrapped as unmodifiable so that the iterator's remove fails instead of changing the
		// shared static list.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	public String name() {
		return "commons-logging.properties";
	}

}

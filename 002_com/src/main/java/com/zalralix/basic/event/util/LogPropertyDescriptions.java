/*
 * Describes the single logger setting used by the event system so a properties framework can list
 * it. The iterator walks one fixed entry with a default of INFO, and name() ties that entry to the
 * logging properties file it belongs in.
 */
package com.zalralix.basic.event.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList {
	private final static String _GROUP = "Loggers";
	public final static String LOG_NAME = "oracle.wcsites.basic.event";
	private final static List<Description> _descrs = Arrays
			.asList(new Description[] { new Description(
					LOG_NAME,
					"This logger is used by event system. \n"
							+ "\n"
							+ "Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"
							+ "The default value is INFO.", "INFO",
					_GROUP) });

	@Override
	public Iterator iterator() {
		// The shared static list is handed out only through an unmodifiable view, so callers
		// cannot change it.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	@Override
	public String name() {
		return "commons-logging.properties";
	}

}

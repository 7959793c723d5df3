/*
 * Describes the asset-search logger, with default level INFO in group Loggers, as the property
 * list for commons-logging.properties.
 */
package com.ralbevex.search.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList
{
	private static final String _GROUP="Loggers";

	public final static String LOG_NAME = "oracle.wcsites.search.asset";

	private final static List<Description> _descrs = Arrays.asList(
			new Description(LOG_NAME, "This logger is used by asset related search. \n" + 
			"\n" + 
			"Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n" + 
			"The default value is INFO.", "INFO", _GROUP)
			);

	@Override
	public Iterator iterator()
	{
		// The list is wrapped as unmodifiable so that callers cannot change the shared static list
		// through the iterator.
		return Collections.unmodifiableList(_descrs).iterator();
	}

	@Override
	public String name()
	{
		return "commons-logging.properties";
	}
}

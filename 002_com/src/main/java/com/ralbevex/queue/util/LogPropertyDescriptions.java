/*
 * Registers one logger property, LOG_NAME, with the default INFO and help text, under the Loggers
 * group of commons-logging.properties; iterator hands out the descriptions read-only.
 */
package com.ralbevex.queue.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList {
	// properties
	private static final String	_GROUP			= "Loggers";				// Property group for logging properties

	public static final String	LOG_NAME		= "oracle.wcsites.queue";

	private static final List<Description>	_descrs			= Arrays.asList( //
			new Description(LOG_NAME, //
							"This logger is used by asset related search. \n\n" + "Possible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n" + "The default value is INFO.", // help
							"INFO", // default value
							_GROUP ) //
			);

    public Iterator iterator() {
		// Wraps the fixed single-element list, so callers cannot add or remove descriptions
		// through the returned iterator.
		return Collections.unmodifiableList( _descrs ).iterator();
	}

    public String name() {
		return "commons-logging.properties";
	}

}

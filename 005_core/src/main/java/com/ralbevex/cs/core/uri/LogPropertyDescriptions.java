/*
 * Publishes descriptions of the two loggers used by URI assembly, Assembler.LOG_NAME and
 * Definition.LOG_NAME, each with default level INFO under the Loggers group, for the
 * commons-logging.properties file.
 */
package com.ralbevex.cs.core.uri;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.annotations.Exported;

	/**
	 * Describes the loggers used by the URI assembly code.
	 */
	@Exported
	public class LogPropertyDescriptions implements DescriptionList
	{
	
	    private static final String GROUP_LOGGERS = "Loggers";
		private static List list;
		
		static
		{
			list = new ArrayList();
					
			list.add(new Description(Assembler.LOG_NAME,
					"This is logger used by the URI assembler engine and all assemblers.",
					"INFO",
					GROUP_LOGGERS));

			list.add(new Description(Definition.LOG_NAME,
					"This is the logger used by URI definitions and the related implementations.",
					"INFO",
					GROUP_LOGGERS));

		}
		
	
	
		public Iterator iterator()
		{
			// Wraps the shared static list so that callers iterating it cannot remove entries.
			return Collections.unmodifiableList(list).iterator();
		}
	
		/**
		 * standard name for commons-logging.properties file
		 */
	
		public String name()
		{
			return "commons-logging.properties";
		}
	
	}

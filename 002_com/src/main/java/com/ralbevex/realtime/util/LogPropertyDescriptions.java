/*
 * Describes one logger setting for the commons-logging.properties file: the realtime publishing
 * logger, with default level INFO, in the Loggers group.
 */
package com.ralbevex.realtime.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList
{
    private static final String GROUP_LOGGERS = "Loggers";

    public static final String REALTIME_LOGGER = "oracle.wcsites.realtime";

    private static List list = new ArrayList();

    /**
     * Filled once when the class loads; no other code in this class adds to the list.
     */
    static
    {
        list .add(new Description(REALTIME_LOGGER ,
                                  "This is logger used by real time publishing module.",
                                  "INFO",
                                  GROUP_LOGGERS));
    }

    public Iterator iterator()
    {
        // The unmodifiable view makes the iterator's remove throw, so callers cannot change the
        // shared static list.
        return Collections.unmodifiableList(list).iterator();
    }

    public String name()
    {
        return "commons-logging.properties";
    }
}

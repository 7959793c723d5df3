/*
 * Publishes a single property description for the filter logger, giving its name, a short text,
 * the default level INFO and the category "Loggers". It is grouped under the properties file name
 * returned by name().
 */
package com.ralbevex.firstsite.filter;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LoggerPropDesc
        implements DescriptionList
{
    public static final String LOG_NAME = "oracle.wcsites.firstsite.filter";

    private static List list = new ArrayList();

    static
    {
        list.add(new Description(LOG_NAME, "This is logger used by the FirstSite filters.",
                "INFO", "Loggers"));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralbevex.cs.core.properties.DescriptionList#iterator()
     */
    public Iterator iterator()
    {
        // Each call wraps the shared static list in an unmodifiable view, so callers cannot add to
        // or remove from it.
        return Collections.unmodifiableList( list ).iterator();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralbevex.cs.core.properties.DescriptionList#name()
     */
    public String name()
    {
        return "commons-logging.properties";
    }
}

/*
 * Publishes a fixed list of logger descriptions through the DescriptionList interface and names
 * commons-logging.properties as their property file. The static block fills the shared list once,
 * when the class loads. Each entry gives a logger name built from visitorBase, a description, the
 * default level INFO and the group Loggers. iterator() hands out a read-only view, so callers
 * cannot change the list.
 */
package com.zalralix.visitor.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DebugProperties implements DescriptionList {

    protected static final String propertyFileName = "commons-logging.properties";
    public static final String visitorBase         = "oracle.wcsites.visitor";
    public static final String rulesetLoggerName   = visitorBase + ".ruleset";
    public static final String visitorObjectLoggerName   = visitorBase + ".object";
    public static final String visitorCartLogger   = visitorBase + ".cart";

    private static List list = new ArrayList();

    public String name()
    {
        return propertyFileName;
    }

    public Iterator iterator()
    {
        return Collections.unmodifiableList( list ).iterator();
    }

    static {
        list.add(
            new Description(
                    rulesetLoggerName,
                    "This is the logger for ruleset compilation.",
                    "INFO",
                    "Loggers"
            )
        );
        list.add(
            new Description(
                    visitorObjectLoggerName,
                    "This is the logger for tracking visitor object lifecycle.",
                    "INFO",
                    "Loggers"
            )
        );
    }
}

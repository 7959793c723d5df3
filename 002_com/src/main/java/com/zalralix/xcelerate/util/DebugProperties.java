/*
 * Describes logger settings for commons-logging.properties. A static block fills one shared list
 * with a Description per logger name, each carrying a help text, the default level INFO and the
 * Loggers category. The iterator hands that list out read-only, so callers walk the same entries
 * on every call without being able to alter them.
 */
package com.zalralix.xcelerate.util;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DebugProperties implements DescriptionList {

    protected static final String propertyFileName = "commons-logging.properties";
    protected static final String applicationsCategory = "Applications";
    public static final String xcelerateBase = "oracle.wcsites.xcelerate";
    public static final String approvalLoggerName = xcelerateBase + ".approval";
    public static final String templateLoggerName = xcelerateBase + ".template";
    public static final String assetLoggerName = xcelerateBase + ".asset";
    public static final String assetMakerLoggerName = xcelerateBase + ".assetmaker";
    public static final String publishLoggerName = xcelerateBase + ".publish";
    public static final String messagingLoggerName = xcelerateBase + ".messaging";

    /**
     * Static and shared by all instances; it is filled once, when the class loads.
     */
    private static List list = new ArrayList();

    static {
        String catLoggers = "Loggers";
        list.add(new Description(approvalLoggerName,  "This is the logger for asset approval processing.", "INFO", catLoggers));
        list.add(new Description(templateLoggerName, "This is the logger for Template, CSElement, and SiteEntry asset processing.", "INFO", catLoggers));
        list.add(new Description(xcelerateBase, "This is the logger for generic xcelerate log messages.", "INFO", catLoggers));
        list.add(new Description(assetLoggerName, "This is the logger for generic asset processing.", "INFO", catLoggers));
        list.add(new Description(assetMakerLoggerName, "This is the logger for assetmaker processing.", "INFO", catLoggers));
        list.add(new Description(publishLoggerName, "This logger captures publishing logs. (NOTE: DEBUG and TRACE settings produce a large quantity of logs and can impact adversely on performance)", "INFO", catLoggers));
    }

    @Override
    public String name() {
        // Names the property file the descriptions belong to, not any single logger.
        return propertyFileName;
    }

    @Override
    public Iterator iterator() {
        // The unmodifiable wrapper makes Iterator.remove throw UnsupportedOperationException
        // instead of changing the shared list.
        return Collections.unmodifiableList(list).iterator();
    }

    /**
     * Returns the given XStream as passed, with no settings added.
     */
    public XStream setupSecurityForXstream(XStream xstream) {
        return xstream;
    }
}

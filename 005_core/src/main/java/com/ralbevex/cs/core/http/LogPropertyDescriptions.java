/*
 * Publishes the list of logger names that HttpAccess and the HttpComponents library use, each with
 * help text, a default level and a display group. iterator hands the entries out read-only, and
 * name identifies the logging properties file these loggers are configured in.
 */
package com.ralbevex.cs.core.http;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class LogPropertyDescriptions implements DescriptionList {

    /**
     * Every entry is placed in this one group, so the entries are displayed together.
     */
    private static final String _GROUP = "Loggers";

    /**
     * Each Description takes the logger name, the help text, the default level and the group.
     * Everything defaults to INFO except the wire logger, which defaults to ERROR because of how
     * much it writes.
     */
    private static final List _descrs = Arrays.asList(new Description[]{
            new Description("oracle.wcsites.core.http.HttpAccess", 
            "This logger is used by HttpAccess API. Errors and warnings encountered during Http access are logged here." +
            " This log produces Http Request and Response information, including headers, parameters and body content." + 
            " DEBUG generally produces large amounts of log.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n" +
            "The default value is INFO.", "INFO", _GROUP),
            
            new Description("org.apache.http", 
            "Top level logger used by HttpComponents library. "+
    		"For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"+
            		"The default value is INFO.", "INFO", _GROUP),                                     

            new Description("org.apache.http.client",
    		"This logger is used by HttpComponents library for context logging. "+
    		"For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"+
                    "The default value is INFO.", "INFO", _GROUP),                                     

            new Description("org.apache.http.impl.client", 
    		"This logger is used by HttpComponents library for context logging. "+
    		"For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"+
                    "The default value is INFO.", "INFO", _GROUP),                                     

            new Description("org.apache.http.impl.conn", 
    		"This logger is used by HttpComponents library for connection management. "+
    		"See http://hc.apache.org/httpcomponents-client-ga/logging.html"+
    		  " for more details.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"+
                    "The default value is INFO.", "INFO", _GROUP),                                     

            new Description("org.apache.http.wire", 
    		"This logger is used to log all data transmitted to and from servers when executing HTTP requests. " +
    		"This log should only be enabled to debug problems, as it will produce an extremely large amount of log data, some of it in binary format. " +
    		"For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"+
                    "The default value is ERROR.", "ERROR", _GROUP),                                     

            new Description("org.apache.http.headers", 
    		"This loggers is used to log only the http headers."+
    		"For more details see apache Http components documentation.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n"+
                    "The default value is INFO.", "INFO", _GROUP),                                     
        });

    /*
     * @see DescriptionList#iterator()
     */
    public Iterator iterator() {
        // The iterator comes from an unmodifiable view, so callers cannot remove entries from the
        // shared static list through it.
        return Collections.unmodifiableList(_descrs).iterator();
    }

    /*
     * @see DescriptionList#name()
     */
    public String name() {
        // The file that these logger settings belong to.
        return "commons-logging.properties";
    }

}

/*
 * Publishes one logger setting, the oracle.wcsites.webreference logger with default level INFO in
 * the Loggers group, as the description list for commons-logging.properties.
 */
package oracle.ralbevex.sites.webreference;

import com.ralbevex.cs.core.properties.Description;
import com.ralbevex.cs.core.properties.DescriptionList;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class LogPropertyDescriptions implements DescriptionList {

    private static final String _GROUP = "Loggers";
    public static final String LOG_NAME = "oracle.wcsites.webreference";

    private static final List<Description> _descrs = Arrays.asList(new Description[]{
        new Description(LOG_NAME, "This is logger used by the URL resolution and creation.", "INFO", _GROUP)});

    @Override
    public Iterator iterator() {
        // Wrapped read-only so callers cannot alter the shared static list through the iterator.
        return Collections.unmodifiableList(_descrs).iterator();
    }

    @Override
    public String name() {
        return "commons-logging.properties";
    }

}

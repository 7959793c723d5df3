/*
 * Selects the files of a directory whose names end with the configured ending, such as ".xml",
 * ignoring case.
 */
package COM.AldeNo.XML.Post;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

class XMLPostFilenameFilter implements FilenameFilter
{
    private final String ending;

    XMLPostFilenameFilter(String ending)
    {
        this.ending = ending.toLowerCase(Locale.ROOT);
    }

    public boolean accept(File dir, String name)
    {
        return name.toLowerCase(Locale.ROOT).endsWith(ending);
    }
}

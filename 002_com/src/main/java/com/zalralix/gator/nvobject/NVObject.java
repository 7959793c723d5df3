/*
 * Name/value pairs kept in the order set. The string form is a URL query string
 * (name=value&name=value, both URL encoded in UTF-8), and setFromString reads that form back.
 */
package com.zalralix.gator.nvobject;

import com.zalralix.gator.interfaces.INVObject;
import com.zalralix.gator.interfaces.RepresentationException;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class NVObject implements INVObject
{
    /**
     * A LinkedHashMap keeps insertion order, so getAsString writes pairs in the order first set.
     * Setting an existing name again keeps its place.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public NVObject()
    {
    }

    public String getValue(String name)
    {
        return values.get(name);
    }

    public void setValue(String name, String value)
    {
        // A null value removes the name, so the map never holds null and getAsString never has
        // null to encode.
        if (value == null)
            values.remove(name);
        else
            values.put(name, value);
    }

    public String getAsString()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : values.entrySet())
        {
            // The & goes before every pair but the first. An object with no pairs gives the empty
            // string.
            if (sb.length() > 0)
                sb.append('&');
            // URLEncoder turns & into %26, = into %3D and a space into +. For example, name "a b"
            // with value "x&y" becomes a+b=x%26y, so splitting on & and the first = reads it back.
            sb.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    public void setFromString(String s) throws RepresentationException
    {
        // Clears first, so a null or empty string gives an empty object. A failure part way leaves
        // the pairs read before it.
        values.clear();
        if (s == null || s.length() == 0)
            return;
        // split drops trailing empty pieces, so "a=1&" reads as one pair. An empty piece inside,
        // as in "a=1&&b=2", has no = and throws.
        for (String pair : s.split("&"))
        {
            // Only the first = splits, so "a=b=c" gives name a and value b=c.
            int eq = pair.indexOf('=');
            if (eq < 0)
                throw new RepresentationException("Not a name=value pair: " + pair);
            try
            {
                // A name that appears twice keeps its last value, at the place of its first
                // appearance.
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            catch (IllegalArgumentException e)
            {
                // URLDecoder throws IllegalArgumentException on a malformed escape such as %zz.
                // That exception is turned here into a RepresentationException naming the pair.
                throw new RepresentationException("Bad encoding in " + pair);
            }
        }
    }
}

/*
 * A map read from text in the form of a web query string, "name=value&name=value2": each name is
 * mapped to the list of its values in the order given; names and values are URL-decoded. A name
 * without '=' gets an empty value, and null text gives an empty map.
 */
package com.zalralix.directory.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

public class WebMap extends LinkedHashMap<String, List<String>>
{
    private static final long serialVersionUID = 1L;

    public WebMap(String text)
    {
        if (text == null)
            return;
        for (StringTokenizer pairs = new StringTokenizer(text, "&"); pairs.hasMoreTokens();)
        {
            String pair = pairs.nextToken();
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = get(name);
            if (values == null)
                put(name, values = new ArrayList<String>());
            values.add(value);
        }
    }

    private static String decode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Turns request parameters into a deterministic string. As a TreeMap it keeps keys in alphabetical
 * order, and before printing it sorts the comma-separated values of expand, fields, segments, code
 * and links through QueryParamsUtil. Equal parameter sets written in different orders therefore
 * print the same string.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import oracle.ralbevex.rest.util.QueryParamsUtil;

/**
 * A Map to define of query parameters to be used. The map also contains constant keys. The purpose
 * of this map is to create a way to have deterministic nature of the request parameters. So if you
 * have a set of request parameters and pass them into the map, you'll get the same string every
 * time.
 */

public class QueryParametersMap extends TreeMap<String, String[]> {

	public static final String DELIMITER = "@"; // this can be any character provided it does not occur in a key (reserved characters are not allowed in a key) or value (reserved characters must be encoded)
	public static final String PREFIX_SUFFIX = "#";
	public static final String KEY_VALUE_SEPARATOR = "=";

	public static final String EXPAND  = "expand";
	public static final String FIELDS  = "fields";
	public static final String SEGMENTS= "segments";
	public static final String CODE    = "code";
	public static final String LINKS   = "links";

	/**
	 * A customized tostring which returns the keys and values in alphabetical order.
	 */
	@Override
	public String toString() {
		// Sorting rewrites the stored values, so calling toString also changes the map's contents.
		sortAllQueryParamValues();
		Iterator<Map.Entry<String, String[]>> i = entrySet().iterator();
		// An empty map prints as the prefix and suffix alone.
		if (! i.hasNext())
			return "##";
		StringBuilder sb = new StringBuilder();
		sb.append( PREFIX_SUFFIX );
		for (;;) {
			Map.Entry<String, String[]> e = i.next();
			String key = e.getKey();
			// Only the first value of each parameter is printed. Example: expand=["y,x"] and
			// fields=["b,a"] print as "#expand=x,y@fields=a,b#".
			String value = (e.getValue())[0];
			sb.append(key);
			sb.append(KEY_VALUE_SEPARATOR);
			sb.append(value);
			if (! i.hasNext())
				return sb.append(PREFIX_SUFFIX).toString();
			sb.append(DELIMITER);
		}
	}


	/**
	 * Sorts the comma separated values of the supported query parameters.
	 */

	public QueryParametersMap sortAllQueryParamValues() {

		// Loop through all supported query parameters 
		if (containsKey( EXPAND ) )
			put(EXPAND , new String[]{ QueryParamsUtil.sortExpandParam(get(EXPAND)[0])});
		
		// Each supported key is replaced by a one-element array holding its sorted first value,
		// and any further values are dropped.
		if (containsKey( FIELDS ) )
			put(FIELDS , new String[]{ QueryParamsUtil.sortFieldsParam(get(FIELDS)[0])});

        if (containsKey( SEGMENTS ) )
	       put(SEGMENTS , new String[]{ QueryParamsUtil.sortSegments(get(SEGMENTS)[0])});

	    if (containsKey( CODE ) )
	       put(CODE , new String[]{ QueryParamsUtil.sortCodeParam(get(CODE)[0])});

	    if (containsKey( LINKS ) )
	        put(LINKS, new String[]{ QueryParamsUtil.sortLinks(get(LINKS)[0])});		
		
		return this;
	}
}

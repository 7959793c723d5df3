/*
 * Converts a String map to and from a flat "key=value;" string, escaping "=" as %3D and ";" as %3B
 * so they cannot split entries. Also builds combined asset type names.
 */
package com.ralbevex.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class StringParserUtil {
	
	/**
	 * Prints the strings into a single String seperated by ;
	 * 
	 * @param props
	 * @return a single String 
	 */
	public  static String stringMapToString(Map<String,String> props) {
		
		// Entries with a null key or value are skipped, and the output follows the key set's
		// iteration order: {a: "x=1"} gives "a=x%3D1;".
		StringBuffer ret = new StringBuffer();
		Set<String> keys =  props.keySet();;
		for (String key : keys) {
			if ( null == key || null == props.get(key)) continue;
			ret.append(_endcode(key));
			ret.append("=");
			ret.append(_endcode(props.get(key)));
			ret.append(";");
				
			}
		return ret.toString();
		
	}
	

	private static String _endcode(String key) {
		String ret = null;
		if ( null != key) {
		ret = key.replace("=", "%3D");
		ret = ret.replace(";", "%3B");
		}
		return ret;
		
	}
	private static String _decode(String key) {
		String ret = null;
		if ( null != key) {
		ret = key.replace("%3D", "=");
		ret = ret.replace("%3B", ";");
		}
		return ret;
		
	}
	
	/**
	 * Null or empty input returns an immutable empty map. A segment with no value is dropped, so
	 * "a=x%3D1;b" gives {a: "x=1"}.
	 */
	public static  Map<String,String> parseStringMap(String value) {
		
		if(null == value || value.length() ==0) {
			return Collections.emptyMap();
		}
		Map<String,String> ret = new HashMap<String,String>();
		StringTokenizer st = new StringTokenizer(value, ";");
		while(st.hasMoreTokens()) {
			String t=st.nextToken();
			StringTokenizer st1 = new StringTokenizer(t,"=");
			if(st1.hasMoreTokens()) {
				String key = _decode(st1.nextToken());
				if( st1.hasMoreTokens() ) {
				String v =  _decode(st1.nextToken());
				ret.put(key, v);
				}
			}
		}
		return ret;
	
	}

	public static String getCombinedNameForAssetType(String assettype, String subtype) {
		
		// Without a subtype, the asset type is returned unchanged. Otherwise the result is type,
		// the type's length and subtype joined by underscores, so "Page" and "Article" give
		// "Page_4_Article".
		if (  null == subtype || subtype.length() == 0) {
			return assettype;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append(assettype).append("_").append(assettype.length()).append("_").append(subtype);
		return sb.toString();
		
		
	}

}

/*
 * Matches a string against one configured pattern. A pattern containing '*' is compiled once into
 * a WildcardPattern; any other pattern is matched by exact equality. Exactly one of the two fields
 * is set, or neither when the mapping is null, and then nothing matches.
 */
package com.ralbevex.wem.sso.cas.filter.util;

import COM.AldeNo.Util.WildcardPattern;

import com.ralbevex.wem.sso.cas.validator.Utils;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SimplePattern {
	private Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.simplePattern");
	/**
	 * This one instance is shared by every SimplePattern for both compiling and matching.
	 */
	private static final WildcardPattern wildcard = new WildcardPattern();
	int[] wildcardPattern;
	String simplePattern;

	public SimplePattern(String mapping) {
		if (log.isTraceEnabled()) {
			log.trace("constructor SimplePattern(String mapping=" + mapping
					+ ")");
		}
		if (mapping != null && mapping.indexOf('*') > -1)
			wildcardPattern = wildcard.compilePattern(mapping);
		else
			simplePattern = mapping;
	}
	public boolean match(String string) {
		if (log.isTraceEnabled()) {
			log.trace("match(string=" + string + ")");
		}

		// Blank input never matches, whatever the pattern is.
		if (!Utils.isBlank(string)) {
			if (null != simplePattern && simplePattern.equals(string)) {
				if (log.isTraceEnabled()) {
					log
							.trace("(null != simplePattern && simplePattern.equals(string)) IS true");
				}
				return true;
			} else if (null != wildcardPattern
					&& wildcard.matchPattern(new HashMap(), string,
							wildcardPattern)) {
				if (log.isTraceEnabled()) {
					log
							.trace("(null != wildcardPattern && wildcard.match(new HashMap(), string, wildcardPattern)) IS true");
				}
				return true;
			}
		}
		return false;
	}
}

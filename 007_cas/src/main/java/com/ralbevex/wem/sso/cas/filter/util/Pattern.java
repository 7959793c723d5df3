/*
 * Matches a request path and its parameter map against one mapping rule. The constructor splits
 * the rule at '?'. The part before it goes to the SimplePattern superclass as the path pattern.
 * The bracketed list after it becomes three rules: names that must be present, names whose values
 * must match value patterns, and a flag that lets unlisted parameters through. match tests the
 * path through the superclass first, then walks every request parameter against those rules.
 */
package com.ralbevex.wem.sso.cas.filter.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Pattern extends SimplePattern {

	private Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.pattern");

	/**
	 * Maps a parameter name to the alternative value patterns written after its '=' and separated
	 * by '|'.
	 */
	Map<String, List<SimplePattern>> keyValue = new HashMap<String, List<SimplePattern>>();
	Set<String> keyOnly = new HashSet<String>();
	boolean allowOtherParameters = false;

	/**
	 * For example, "ContentServer?[pagename=Foo*|Bar, c, #]" gives the base "ContentServer",
	 * keyValue {pagename=[Foo*, Bar]}, keyOnly {c} and allowOtherParameters true. A mapping
	 * containing '?' must also contain '[' and ']'.
	 */
	public Pattern(String mapping) {
		super(mapping.indexOf('?') < 0 ? mapping : mapping.substring(0, mapping
				.indexOf('?')));

		if (log.isTraceEnabled()) {
			log.trace("constructor Pattern(mapping=" + mapping + ")");
		}

		if (mapping.indexOf('?') < 0)
			return;
		String params = mapping.substring(mapping.indexOf('[') + 1, mapping
				.lastIndexOf(']'));

		for (String rParam : params.split(",")) {
			rParam = rParam.trim();
			if (rParam.equals("#")) {
				allowOtherParameters = true;
			} else if (rParam.indexOf("=") >= 0) {
				String[] stringValues = rParam
						.substring(rParam.indexOf("=") + 1, rParam.length())
						.trim().split("\\|");
				ArrayList<SimplePattern> matchValues = new ArrayList<SimplePattern>();
				for (String value : stringValues) {
					matchValues.add(new SimplePattern(value));
				}
				keyValue.put(rParam.substring(0, rParam.indexOf("=")).trim(),
						matchValues);
			} else {
				keyOnly.add(rParam);
			}
		}
	}

	@SuppressWarnings("unchecked")
	public boolean match(String string, Map parameter) {
		if (log.isTraceEnabled()) {
			log.trace("match(string=" + string + ", parameter=" + parameter
					+ ")");
		}
		if (super.match(string)) {
			if (log.isTraceEnabled()) {
				log.trace("super.match(string) IS true");
			}
			// With no parameter rules, the path match alone decides the result.
			if (keyValue.isEmpty() && keyOnly.isEmpty()) {
				return true;
			} else {
				if (log.isTraceEnabled()) {
					log.trace("(!keyValue.isEmpty() || !keyOnly.isEmpty()) IS true");
				}
				int matchedKeys = 0;
				int matchedKeyValues = 0;

				for (Object key : parameter.keySet()) {

					// A key-only name only counts as present; its values are never looked at.
					if (!keyOnly.contains(key)) {
						if (keyValue.containsKey(key)
								&& null != parameter.get(key)) {
							if (log.isTraceEnabled()) {
								log
										.trace("if (keyValue.containsKey(key) && null != parameter.get(key)) IS true");
							}
							List<SimplePattern> configuredValues = keyValue
									.get(key);
							for (SimplePattern valuePattern : configuredValues) {
								// Values are cast to String[], which is the shape a servlet
								// parameter map uses.
								List<String> paramValues = Arrays
										.asList((String[]) parameter.get(key));

								for (String paramValue : paramValues) {
									if (valuePattern.match(paramValue)) {
										if (log.isTraceEnabled()) {
											log
													.trace("(valuePattern.match(paramValue)) IS true, paramValue="
															+ paramValue);
										}
										matchedKeyValues++;
									}
								}
							}
						} else if (!(allowOtherParameters || key
								.equals("ticket"))) {
							// This point is reached for a parameter with no rule, or for a
							// value-rule key whose value is null. "ticket" is always tolerated so
							// a request carrying a CAS ticket is not rejected for it.
							if (log.isTraceEnabled()) {
								log
										.trace("(!allowOtherParameters && !key.equals(\"ticket\")) IS true");
							}
							return false;
						}
					} else {
						matchedKeys++;
					}
				}

				// Every key-only name must have appeared. matchedKeyValues counts each pair of
				// value pattern and parameter value that matched, and it must equal the number of
				// value-rule keys. For example, rules pagename=Foo*|Bar and c with
				// {pagename=[Foo1], c=[x]} give 1 and 1, so the request matches.
				return (matchedKeys == keyOnly.size() && matchedKeyValues == keyValue
						.size());
			}

		} else {
			return false;
		}
	}
}

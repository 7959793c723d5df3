/*
 * Reads a stored caching flag into one of three rules, and names the two caching systems, each
 * tied to an attribute name and a default caching string. get turns a stored value into a rule,
 * and globalCaching gives the string to write back for that rule.
 */
package com.ralbevex.csdt.valueobject.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum CacheRule {
	CACHED("Cached", "true,~0"), UNCACHED("Uncached", "false"), ADVANCED(
			"Advanced", null);

	public static enum CachingSystem {
		SITES("Sites", "cscacheinfo", "true,~0"), SATELLITE("Satellite Server",
				"sscacheinfo", "true,~0");

		private String label;
		private String attribute;
		private String defaultCaching;

		private CachingSystem(String label, String attribute,
				String defaultCaching) {
			this.label = label;
			this.attribute = attribute;
			this.defaultCaching = defaultCaching;
		}

		public String label() {
			return label;
		}

		public String attribute() {
			return attribute;
		}
		public String defaultCaching() {
			return defaultCaching;
		}

		/**
		 * @param attribute
		 *            the attribute name
		 * @return the caching system or null if no caching system matches
		 */
		public static CachingSystem valueByAttribute(final String attribute) {
			// Attribute names are compared exactly. So "cscacheinfo" gives SITES, and any other
			// spelling, case or null gives null.
			for (CachingSystem each : values()) {
				if (each.attribute().equals(attribute)) {
					return each;
				}
			}
			return null;
		}
	}

	private String label;
	private String globalCaching;

	private CacheRule(String label, String globalCaching) {
		this.label = label;
		this.globalCaching = globalCaching;
	}

	public String label() {
		return label;
	}

	/**
	 * @return what to store in the global cache info attributes; null if cache
	 *         info does not apply to this value
	 */
	public String globalCaching() {
		return globalCaching;
	}

	/**
	 * Null input gives null, while an empty or all-blank string gives ADVANCED. Otherwise the
	 * match is a case-sensitive prefix test: "true,~0" gives CACHED, "false" gives UNCACHED, and
	 * "TRUE" or "yes" gives null.
	 */
	public static CacheRule get(final String value) {
		if (value == null) {
			return null;
		}
		if (StringUtils.isBlank(value)) {
			return ADVANCED;
		}
		if (value.startsWith("true")) {
			return CACHED;
		}
		if (value.startsWith("false")) {
			return UNCACHED;
		}
		return null;
	}
}

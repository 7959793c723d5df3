/*
 * Maps template usage codes and descriptions to constants in both directions. It also keeps every
 * description in a static array in declaration order.
 */
package com.ralbevex.csdt.valueobject.enumeration;

public enum TemplateUsage {
	UNSPECIFIED("", "Usage unspecified"),
	WITHIN_HTML("b", "Element is used within an HTML page"),
	EXTERNAL("x", "Element defines a whole HTML page and can be called externally"),
	LAYOUT("l", "Element is used as a Layout"),
	RAW_DATA("r", "Element is streamed as raw data"),;

	private String code;
	private String description;
	private static final String[] descriptions;

	static {
		// The static block runs after all constants are built, so each description is already set,
		// and descriptions[i] equals values()[i].description().
		final TemplateUsage[] values = values();
		descriptions = new String[values.length];
		int i=0;
		for (final TemplateUsage each: values) {
			descriptions[i++] = each.description();
		}
	}
	
	private TemplateUsage(final String code, final String description) {
		this.code = code;
		this.description = description;
	}

	public String code() { return code; }

	public String description() { return description; }
	
	public static String[] descriptions() {
		return descriptions;
	}

	/**
	 * Description matching is exact and case-sensitive. An unknown or null description gives null.
	 */
	public static TemplateUsage valueByTemplateDescription(final String description) {
		for (final TemplateUsage each: values()) {
			if (each.description().equals(description)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * @param code
	 *            the value of templateType attribute
	 * @return the corresponding enum member or null if no member corresponds to such code
	 */
	public static TemplateUsage valueByTemplateType(final String code) {
		// The empty code gives UNSPECIFIED, and "B" gives null because the match is
		// case-sensitive.
		for (final TemplateUsage each: values()) {
			if (each.code().equals(code)) {
				return each;
			}
		}
		return null;
	}
}

/*
 * Maps a status code to a resource status, ignoring case, with NONE for blank or unknown codes.
 */
package com.ralbevex.csdt.valueobject.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum ResourceStatus {
	NONE(""), NEW("PL"), EDITED("ED"), VOIDED("VO");
	
	private String code;
	
	private ResourceStatus(final String code) { this.code = code; }
	
	/** @param code the status code, matched ignoring case */
	public static ResourceStatus fromCode(final String code) {
		// The blank test runs first, so NONE is chosen without matching its empty code. For
		// example, "ed" gives EDITED, and "XX" falls through to NONE.
		if (StringUtils.isBlank(code)) {
			return NONE;
		}
		
		for (final ResourceStatus each : values()) {
			if (each.code.equalsIgnoreCase(code)) {
				return each;
			}
		}

		return NONE;
	}
}

/*
 * Enumerates logged asset actions, each with a short code that toString returns and fromString
 * maps back to the constant.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

@Exported
public enum AssetStatisticsAction {

	CREATE("C"),
	EDIT("E"),

	DELETE("D"),

	WORKFLOW("W"),

	CHECKOUT("CO"),
	CHECKIN("CI"),

	SEARCH("S"),

	PLACEPAGE("P"),
	UNPLACEPAGE("U"),

	UNDOCHECKOUT("UC"),
	ROLLBACK("RB"),

	APPROVED("AP"),
	UNAPPROVED("UA"),

	PUBLISHED("PL"),
	SHARE("SH");

	private final String myName;

	AssetStatisticsAction(final String name) { myName = name; }

	public String toString() { return myName; }

	/**
	 * Reverses toString with a case-insensitive match, so fromString("co") gives CHECKOUT. Null or
	 * an unknown code gives null. valueOf cannot be used for this, because the codes differ from
	 * the constant names.
	 */
	public static AssetStatisticsAction fromString(final String value) {
		AssetStatisticsAction ret = null;
		if(null != value) {
			for(AssetStatisticsAction action : values()) {
				if(action.myName.equalsIgnoreCase(value)) {
					ret = action;
					break;
				}
			}
		}
		return ret;
	}
}

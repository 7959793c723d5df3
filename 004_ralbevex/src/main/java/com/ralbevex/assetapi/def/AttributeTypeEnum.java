/*
 * Enumerates attribute data types, each bound to a lowercase name that getName and toString both
 * return. fromValue maps such a name back to its constant.
 */
package com.ralbevex.assetapi.def;

import oracle.javatools.annotations.Exported;

/**
 * Attribute type (field type) enum.
 * 
 */
@Exported
public enum AttributeTypeEnum {

	INT("int"),
	FLOAT("float"),
	STRING("string"),
	LONG("long"),
	DATE("date"),
	MONEY("money"),
	/**
	 * The stored name is "text", not derived from the constant's name, so fromValue("text") yields
	 * LARGE_TEXT.
	 */
	LARGE_TEXT("text"),
	ASSET("asset"),
	ASSETREFERENCE("assetreference"),
	BLOB("blob"),
	URL("url"),
	ARRAY("array"),
	STRUCT("struct"),
	LIST("list"),
	ONEOF("oneof"),
	WEBREFERENCE("webreference");

	private String _type;

	AttributeTypeEnum(String type) {
		_type = type;
	}

	/**
	 * type name
	 * 
	 * @return lowercase string constant
	 */
	public String getName() {
		return _type;
	}

	/**
	 * return type name, same as getName()
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Scans the constants for an exact, case-sensitive match on the lowercase name. For example,
	 * "text" gives LARGE_TEXT, while "TEXT", "large_text" or null give null rather than an
	 * exception.
	 */
	public static AttributeTypeEnum fromValue(String v) {

		AttributeTypeEnum[] enums = AttributeTypeEnum.values();
		for (AttributeTypeEnum e : enums) {
			if (e.toString().equals(v)) {
				return e;
			}
		}
		return null;
	}
}

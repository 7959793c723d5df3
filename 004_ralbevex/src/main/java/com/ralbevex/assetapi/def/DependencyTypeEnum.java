/*
 * Lists the dependency kinds an asset association can have. value and fromValue convert between a
 * constant and its exact name.
 */
package com.ralbevex.assetapi.def;

import oracle.javatools.annotations.Exported;

/**
 * Indicates the type of dependency in an asset association.
 * 
 */
@Exported
public enum DependencyTypeEnum {

	EXACT, EXISTS, NONE, GREATER;

	/**
	 * Returns the constant's own name, so fromValue(value()) gives back the same constant.
	 */
	public String value() {

		return name();

	}

	/**
	 * Relies on valueOf, so an unknown or differently cased name throws IllegalArgumentException
	 * and null throws NullPointerException. AttributeTypeEnum.fromValue returns null in those
	 * cases instead.
	 */
	public static DependencyTypeEnum fromValue(String v) {

		return valueOf(v);

	}

}

/*
 * Kinds of value a user attribute holds: a single string or a list of strings.
 */
package com.ralbevex.assetapi.site;

import oracle.javatools.annotations.Exported;

/**
 * Value type of a {@link UserAttributeDef}.
 */
@Exported
public enum UserAttributeTypeEnum {
	/** a single text value */
	STRING,
	/** a list of text values */
	LIST
}

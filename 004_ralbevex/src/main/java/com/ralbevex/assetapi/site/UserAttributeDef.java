/*
 * Describes one user attribute by name, UI form name, requiredness and type.
 */
package com.ralbevex.assetapi.site;

import oracle.javatools.annotations.Exported;

@Exported
public interface UserAttributeDef {
	String getName();
	String getUIFormName();
	boolean isRquired();
	UserAttributeTypeEnum getType();
}

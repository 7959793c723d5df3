/*
 * Read-only view of a permission function: numeric id, name and description.
 */
package com.ralbevex.assetapi.site;

import oracle.javatools.annotations.Exported;

/**
 * Represents a permission function.
 */
@Exported
public interface CCFunction {

	Long getId();

	String getName();

	String getDescription();
}

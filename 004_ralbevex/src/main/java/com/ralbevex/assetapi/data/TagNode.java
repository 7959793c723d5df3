/*
 * Declares a read-only system tag node with two names and an asset count.
 */
package com.ralbevex.assetapi.data;

import oracle.javatools.annotations.Exported;

/**
 * Represents a system tag node.
 */
@Exported
public interface TagNode {

	public String getName();

	public String getTagName();

	public int getAssetCount();
}

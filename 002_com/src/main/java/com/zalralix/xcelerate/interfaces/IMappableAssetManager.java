/*
 * Declares one string lookup keyed by an id, a name, a type and a further string.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public abstract interface IMappableAssetManager {
	public abstract String lookupKey(Long id, String name, String type,
			String common) throws AssetException;
}

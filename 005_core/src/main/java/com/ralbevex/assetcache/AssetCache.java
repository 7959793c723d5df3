/*
 * Caches loaded assets under keys "<type>:<id>:<load type>[:<version>]". Each entry depends on
 * its asset, so invalidating the asset removes all its entries.
 */
package com.ralbevex.assetcache;

import java.net.URL;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;

public interface AssetCache {
	/**
	 * @param memory invalidations made on other servers, or null
	 * @param configuration the cache configuration, or null for the default
	 */
	void start(InvalidationMemory memory, URL configuration);

	/** @return true when assets of the type are cached */
	boolean isAvailable(String assettype);

	void put(String key, Object asset);

	/** @return the cached asset, or null */
	Object get(String key);

	void invalidateDependencies(InvalidationData data);
}

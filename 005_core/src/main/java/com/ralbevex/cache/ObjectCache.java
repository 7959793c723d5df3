/*
 * A cache of Cacheable objects in named regions. Entries are removed when they expire or when one
 * of their dependencies is invalidated.
 */
package com.ralbevex.cache;

import java.net.URL;
import java.util.List;

public interface ObjectCache {
	/**
	 * Starts the cache.
	 * 
	 * @param memory where invalidations made elsewhere are read from, or null
	 * @param configuration the cache configuration to use, or null for the default one
	 */
	void start(InvalidationMemory memory, URL configuration);

	boolean isAvailable();

	void shutdown();

	/** @return the value under the key in the region, or null */
	Object get(String region, String key);

	void put(String region, String key, Cacheable value);

	/** Removes every entry that depends on one of the invalidated dependencies. */
	void invalidateDependencies(InvalidationData data);

	List<String> getRegions();

	/** Empties the region. */
	void clear(String region);

	/** Empties every region. */
	void clear();
}

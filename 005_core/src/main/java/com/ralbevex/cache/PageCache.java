/*
 * The cache of generated pages.
 */
package com.ralbevex.cache;

public interface PageCache {
	/** Removes every page that depends on one of the invalidated dependencies. */
	void invalidateDependencies(InvalidationData data);

	/** Removes every page. */
	void clear();
}

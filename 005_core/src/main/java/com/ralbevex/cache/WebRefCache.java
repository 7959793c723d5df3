/*
 * Caches resolved web references by host and page.
 */
package com.ralbevex.cache;

import java.util.List;

public interface WebRefCache {
	/** @return the cached reference, or null */
	WebReference get(String host, String page);

	void put(String host, String page, WebReference ref);

	/** Removes the references that depend on one of the dependencies (asset ids). */
	void invalidateDependencies(List<String> deps);
}

/*
 * Hands out the page caches: "cs-cache" for pages made here, "ss-cache" for the Satellite Server
 * cache.
 */
package com.ralbevex.cache.ehcache;

import com.ralbevex.cache.PageCache;

public final class PageCacheProvider {
	private PageCacheProvider() {
	}

	/** @return the cs-cache page cache, or null when cs-cache.xml is not on the class path */
	public static PageCache getCache() {
		return getCache("cs-cache");
	}

	/** @return the page cache of the configuration, or null when it is not on the class path */
	public static PageCache getCache(String name) {
		return CacheProvider.get(name);
	}
}

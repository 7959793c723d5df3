/*
 * Hands out the ObjectCache of a configuration name (e.g. "cs-cache" for cs-cache.xml), one per
 * name, started when its configuration is on the class path.
 */
package com.ralbevex.cache.ehcache;

import java.util.HashMap;
import java.util.Map;

import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.ObjectCachePropagater;

public final class CacheProvider {
	private static final Map<String, EhObjectCache> CACHES = new HashMap<String, EhObjectCache>();

	private CacheProvider() {
	}

	/**
	 * @return the cache of the configuration, or null when name + ".xml" is not on the class path
	 */
	public static ObjectCache getCache(String name) {
		return get(name);
	}

	static synchronized EhObjectCache get(String name) {
		EhObjectCache c = CACHES.get(name);
		if (c == null) {
			c = new EhObjectCache(name);
			if (c.defaultConfiguration() == null) {
				return null;
			}
			CACHES.put(name, c);
		}
		if (!c.isAvailable()) {
			c.start(null, null);
		}
		return c;
	}

	/**
	 * @return a propagater that removes an entry of the configuration's cache; with replication
	 *         configured for the region the removal reaches the other servers
	 */
	public static ObjectCachePropagater getCachePropagatorFor(final String name) {
		return new ObjectCachePropagater() {
			public void propagate(String region, String key) {
				EhObjectCache c = get(name);
				if (c != null && c.isAvailable()) {
					net.sf.ehcache.Ehcache r = c.manager().getEhcache(region);
					if (r != null) {
						r.remove(key);
					}
				}
			}
		};
	}
}

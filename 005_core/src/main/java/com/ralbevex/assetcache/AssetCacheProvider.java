/*
 * Hands out the AssetCache, kept in the cs-cache object cache: the assets of a type are cached in
 * the region "AssetCache-<type>", and only types with such a region in cs-cache.xml are cached.
 */
package com.ralbevex.assetcache;

import java.io.Serializable;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.ehcache.CacheProvider;

public final class AssetCacheProvider {
	static final String REGION_PREFIX = "AssetCache-";

	private AssetCacheProvider() {
	}

	/**
	 * Each call builds a new, unstarted cache: until start runs, cache is null, so isAvailable is
	 * false, put stores nothing and get returns null.
	 */
	public static AssetCache getCache() {
		return new AssetCache() {
			private ObjectCache cache;

			public synchronized void start(InvalidationMemory memory, URL configuration) {
				// If no cache named cs-cache is found, cache stays null and every method below
				// acts as if no asset type were cached.
				cache = CacheProvider.getCache("cs-cache");
				if (cache != null) {
					cache.start(memory, configuration);
				}
			}

			public boolean isAvailable(String assettype) {
				return cache != null && cache.isAvailable() && cache.getRegions().contains(REGION_PREFIX + assettype);
			}

			public void put(String key, Object asset) {
				// The key must hold at least a type and an id. For example, "Page:123:full" goes
				// to region "AssetCache-Page".
				String[] parts = key.split(":");
				if (isAvailable(parts[0])) {
					cache.put(REGION_PREFIX + parts[0], key, new Entry(asset, parts[0], parts[1]));
				}
			}

			public Object get(String key) {
				String type = key.split(":")[0];
				Object v = isAvailable(type) ? cache.get(REGION_PREFIX + type, key) : null;
				// The asset field is transient, so an Entry that went through serialization comes
				// back with a null asset, and get then returns null.
				return v instanceof Entry ? ((Entry) v).asset : null;
			}

			public void invalidateDependencies(InvalidationData data) {
				if (cache != null) {
					cache.invalidateDependencies(data);
				}
			}
		};
	}

	/** A cached asset; it depends on "asset-<id>:<type>" and "<type>:<id>". */
	private static final class Entry implements Cacheable, Serializable {
		private static final long serialVersionUID = 1L;
		final transient Object asset;
		final List<String> deps;
		final Date created = new Date();

		Entry(Object asset, String type, String id) {
			this.asset = asset;
			// For type "Page" and id "123" the dependencies are "asset-123:Page" and "Page:123".
			this.deps = Arrays.asList("asset-" + id + ":" + type, type + ":" + id);
		}

		public Date getExpireTime() {
			return null;
		}

		public Date getCreatedTime() {
			return created;
		}

		public List<String> getDeps() {
			return deps;
		}
	}
}

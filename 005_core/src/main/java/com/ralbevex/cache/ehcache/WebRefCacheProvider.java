/*
 * Hands out the WebRefCache, kept in the "WebReferenceCache" region of cs-cache. Each reference
 * depends on its asset ("asset-<id>:<type>" and "<type>:<id>").
 */
package com.ralbevex.cache.ehcache;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.WebRefCache;
import com.ralbevex.cache.WebReference;

public final class WebRefCacheProvider {
	static final String REGION = "WebReferenceCache";

	private WebRefCacheProvider() {
	}

	/** @return the cache, or null when cs-cache.xml is not on the class path */
	public static WebRefCache getCache() {
		final EhObjectCache cache = CacheProvider.get("cs-cache");
		if (cache == null) {
			return null;
		}
		return new WebRefCache() {
			public WebReference get(String host, String page) {
				Object v = cache.get(REGION, host + "|" + page);
				return v instanceof Entry ? ((Entry) v).ref : null;
			}

			public void put(String host, String page, WebReference ref) {
				cache.put(REGION, host + "|" + page, new Entry(ref));
			}

			public void invalidateDependencies(List<String> deps) {
				cache.invalidateDependencies(new InvalidationData(deps, System.currentTimeMillis()));
			}
		};
	}

	private static final class Entry implements Cacheable, Serializable {
		private static final long serialVersionUID = 1L;
		final WebReference ref;
		final Date created = new Date();

		Entry(WebReference ref) {
			this.ref = ref;
		}

		/** Entries live until invalidated; the resolver itself applies start and end dates. */
		public Date getExpireTime() {
			return null;
		}

		public Date getCreatedTime() {
			return created;
		}

		public List<String> getDeps() {
			if (ref.getAssetid() == null) {
				return Collections.emptyList();
			}
			return Arrays.asList("asset-" + ref.getAssetid() + ":" + ref.getAssettype(), ref.getAssettype() + ":" + ref.getAssetid());
		}
	}
}

/*
 * ObjectCache and PageCache over an Ehcache CacheManager configured by <name>.xml on the class
 * path. Each region is an Ehcache cache (made from the default cache settings when first used).
 * Dependencies of the entries are indexed here, so invalidating a dependency removes its entries
 * from every region; the invalidation is also announced in the notifier region and, when an
 * InvalidationMemory is given, invalidations recorded there by other servers are applied at most
 * every SYNC_MILLIS before a read.
 */
package com.ralbevex.cache.ehcache;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.PageCache;

/**
 * Serves as both ObjectCache and PageCache through the same methods. CacheProvider creates one
 * instance per configuration name and starts it. The state shared by all calls is the manager, the
 * memory with its lastSync time, and depIndex.
 */
class EhObjectCache implements ObjectCache, PageCache {
	/**
	 * The minimum gap between two reads of the InvalidationMemory. A get 4000 ms after the last
	 * sync skips the read, while a get 10000 ms or more after it applies everything recorded
	 * since.
	 */
	private static final long SYNC_MILLIS = 10000L;

	private final String name;
	/**
	 * Volatile because isAvailable and the other reads use it without the lock, while shutdown
	 * sets it to null.
	 */
	private volatile CacheManager manager;
	private InvalidationMemory memory;
	/**
	 * Written only under the instance lock, by start and _sync.
	 */
	private long lastSync;
	/** dependency -> region -> keys */
	private final Map<String, Map<String, Set<String>>> depIndex = new ConcurrentHashMap<String, Map<String, Set<String>>>();

	EhObjectCache(String name) {
		this.name = name;
	}

	/** @return the default configuration, name + ".xml" on the class path, or null */
	URL defaultConfiguration() {
		return EhObjectCache.class.getClassLoader().getResource(name + ".xml");
	}

	/**
	 * A non-null memory replaces the earlier one and resets lastSync to now, so invalidations
	 * recorded before this call are not replayed. A null memory keeps whatever was set before.
	 */
	public synchronized void start(InvalidationMemory memory, URL configuration) {
		if (memory != null) {
			this.memory = memory;
			lastSync = System.currentTimeMillis();
		}
		// On a running cache a second start only updates the memory; the configuration argument is
		// then ignored.
		if (isAvailable()) {
			return;
		}
		URL url = configuration != null ? configuration : defaultConfiguration();
		if (url == null) {
			throw new IllegalStateException(name + ".xml not found on the class path");
		}
		manager = CacheManager.newInstance(url);
	}

	CacheManager manager() {
		return manager;
	}

	public boolean isAvailable() {
		CacheManager m = manager;
		return m != null && m.getStatus() == Status.STATUS_ALIVE;
	}

	public synchronized void shutdown() {
		if (manager != null) {
			manager.shutdown();
			manager = null;
		}
		depIndex.clear();
	}

	/**
	 * Syncs first, so that invalidations made on other servers remove stale entries before the
	 * lookup. Values that are not Cacheable are returned without an expiry check.
	 */
	public Object get(String region, String key) {
		if (!isAvailable()) {
			return null;
		}
		_sync();
		Ehcache c = manager.getEhcache(region);
		Element e = c == null ? null : c.get(key);
		if (e == null) {
			return null;
		}
		Object v = e.getObjectValue();
		if (v instanceof Cacheable) {
			Date expires = ((Cacheable) v).getExpireTime();
			// An entry with an expire time one second in the past is removed and read as absent. A
			// null expire time never expires.
			if (expires != null && expires.before(new Date())) {
				// This removes the entry from the region only; its depIndex keys stay until a
				// dependency is invalidated or the region is cleared.
				c.remove(key);
				return null;
			}
		}
		return v;
	}

	/**
	 * addCacheIfAbsent creates the region from the default settings on first use. The key is
	 * indexed under each dependency, and the set ignores a repeated key.
	 */
	public void put(String region, String key, Cacheable value) {
		if (!isAvailable()) {
			return;
		}
		Ehcache c = manager.addCacheIfAbsent(region);
		c.put(new Element(key, value));
		List<String> deps = value.getDeps();
		if (deps != null) {
			for (String dep : deps) {
				Map<String, Set<String>> byRegion = depIndex.get(dep);
				if (byRegion == null) {
					depIndex.put(dep, byRegion = new ConcurrentHashMap<String, Set<String>>());
				}
				Set<String> keys = byRegion.get(region);
				if (keys == null) {
					byRegion.put(region, keys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>()));
				}
				keys.add(key);
			}
		}
	}

	/**
	 * Removes the entries here first, then announces the invalidation. The notification is put, so
	 * the region's listeners see it, and removed at once, which leaves the notifier region empty;
	 * the element's value is the invalidation time.
	 */
	public void invalidateDependencies(InvalidationData data) {
		if (!isAvailable()) {
			return;
		}
		_invalidateLocal(data);
		Ehcache notifier = manager.getEhcache(Constants.NOTIFIER_REGION);
		if (notifier != null) {
			InvalidationNotification n = new InvalidationNotification(Constants.INSTANCE_KEY, data);
			notifier.put(new Element(n, Long.valueOf(data.getTime())));
			notifier.remove(n);
		}
	}

	/**
	 * Removing the dependency from the index makes a repeat of the same invalidation a no-op. For
	 * an entry with dependencies A and B, invalidating A removes the entry, but B's index still
	 * lists its key.
	 */
	private void _invalidateLocal(InvalidationData data) {
		for (String dep : data.getDeps()) {
			Map<String, Set<String>> byRegion = depIndex.remove(dep);
			if (byRegion == null) {
				continue;
			}
			for (Map.Entry<String, Set<String>> e : byRegion.entrySet()) {
				Ehcache c = manager.getEhcache(e.getKey());
				if (c != null) {
					for (String key : e.getValue()) {
						c.remove(key);
					}
				}
			}
		}
	}

	/**
	 * The lock only guards the claim of the window, so one thread fetches per SYNC_MILLIS while
	 * the fetch itself runs unlocked. Example: lastSync 0, now 15000 gives since 0 and lastSync
	 * 15000.
	 */
	private void _sync() {
		InvalidationMemory m = memory;
		if (m == null) {
			return;
		}
		long now = System.currentTimeMillis();
		long since;
		synchronized (this) {
			if (now - lastSync < SYNC_MILLIS) {
				return;
			}
			since = lastSync;
			lastSync = now;
		}
		// This server's own invalidations come back too; they find nothing in depIndex and do
		// nothing.
		for (InvalidationData data : m.getInvalidationsSince(since)) {
			_invalidateLocal(data);
		}
	}

	public List<String> getRegions() {
		if (!isAvailable()) {
			return Collections.emptyList();
		}
		// Copied into a new list so the caller may change it.
		return new ArrayList<String>(Arrays.asList(manager.getCacheNames()));
	}

	public void clear(String region) {
		if (!isAvailable()) {
			return;
		}
		Ehcache c = manager.getEhcache(region);
		if (c != null) {
			c.removeAll();
		}
		// Drops the region from each dependency's map so the index no longer holds keys that were
		// just removed. Emptied maps stay in depIndex.
		for (Map<String, Set<String>> byRegion : depIndex.values()) {
			byRegion.remove(region);
		}
	}

	/**
	 * Goes through getRegions, so it does nothing when unavailable, and it also empties the
	 * notifier region.
	 */
	public void clear() {
		for (String region : getRegions()) {
			clear(region);
		}
	}
}

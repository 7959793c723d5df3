/*
 * Keeps cached values in a ConcurrentHashMap and passes cache file events through a single slot
 * rather than a queue. Initialize sets the running flag and setCacheFileEvent overwrites the slot.
 * getCacheFileEvent polls the slot once a second until it finds an event or terminate clears the
 * flag.
 */
package oracle.sites.nio.filesystem.cache.impl;

import java.util.concurrent.ConcurrentHashMap;

import oracle.sites.nio.filesystem.cache.CacheFileEvent;
import oracle.sites.nio.filesystem.cache.CacheFileProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Simple Cache Provider
 *   In-memory cache holding at most one pending cache file event.
 */
public class SimpleCacheProvider implements CacheFileProvider {

	private static Log log					= LogFactory.getLog("oracle.sites.nio.cache");

	private boolean running					= false;
	private CacheFileEvent cacheFileEvent	= null;
	/**
	 * Static, so every instance of this provider reads and writes the same map.
	 */
	private static ConcurrentHashMap<String,Object> cacheMap = new ConcurrentHashMap<String,Object>();

	public	Object get (String key) {
		return cacheMap.get(key);
	}

	public void put (String key, Object value) {
		if (cacheMap.containsKey(key))
			log.trace("Cache modify=" + key);
		else
			log.trace("Cache: add=" + key);
		cacheMap.put(key, value);
	}

	public boolean contains (String key) {
		return cacheMap.containsKey(key);
	}

	public Object remove (String key) {
		if (cacheMap.containsKey(key)) {
			log.trace("Cache: remove=" + key);
			return cacheMap.remove(key);
		} else {
			return null;
		}
	}

	public Object expire (String key) {
		if (cacheMap.containsKey(key)) {
			log.trace("Cache: expire=" + key);
			return cacheMap.remove(key);
		} else {
			return null;
		}
	}

	public void Initialize () throws Exception {
		running	= true;
	}

	public void terminate () {
		running = false;
	}

	@Override
	public CacheFileEvent getCacheFileEvent() {
		// Checks once every 1000 ms. If two events are set between checks, only the later one is
		// returned. Returns null once running is false, including when Initialize was never
		// called.
		while (running) {
			if (cacheFileEvent != null) {
				CacheFileEvent thisEvent	= cacheFileEvent;
				cacheFileEvent	= null;
				return thisEvent;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ex) {
				// Eat exception
			}
		}
		return null;
	}

	@Override
	public CacheFileEvent setCacheFileEvent (CacheFileEvent cacheFileEvent) {
		CacheFileEvent oldEvent	= cacheFileEvent;
		this.cacheFileEvent = cacheFileEvent;
		return oldEvent;
	}
}

/*
 * Backs a string-keyed cache with an EHCACHE cache and turns that cache's element events into
 * CacheFileEvent objects on a blocking queue. Initialize must run first: it obtains the
 * CacheManager, adds and fetches the named cache, and registers a CacheObserver. The observer's
 * callbacks feed setCacheFileEvent, and consumers drain the queue through getCacheFileEvent.
 * Whether the cache is local or clustered is decided by the configuration that
 * CacheManager.create() loads.
 */
package oracle.sites.nio.filesystem.cache.impl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

import oracle.sites.nio.filesystem.cache.CacheFileEvent;
import oracle.sites.nio.filesystem.cache.CacheFileProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EhCacheProvider implements CacheFileProvider {

	private static Log log						= LogFactory.getLog("oracle.sites.nio.cache.ehcache");

	private final String cacheName				= "WCS_NIO.Cluster.Cache";
	private Cache cache;
	private CacheManager cacheManager;
	private CacheObserver observer;

	/**
	 * Unbounded queue shared by the observer as producer and getCacheFileEvent as consumer, so
	 * adding an event never blocks the notifying thread.
	 */
	private	LinkedBlockingQueue<CacheFileEvent> eventQueue	= new LinkedBlockingQueue<CacheFileEvent>();

	/**
	 * Returns the EHCACHE Element that wraps the value, not the value itself, or null when the key
	 * is absent.
	 */
	public Object get (String key) {
		return cache.get(key);
	}

	/**
	 * The presence check only chooses the trace message; put replaces any existing element for the
	 * key either way.
	 */
	public void put (String key, Object value) {
		if (cache.isKeyInCache(key))
			log.trace("Cache modify=" + key);
		else
			log.trace("Cache: add=" + key);
		cache.put(new Element (key,value));
	}

	public boolean contains (String key) {
		return cache.isKeyInCache(key);
	}

	/**
	 * Returns the boolean result of cache.remove boxed as a Boolean, not the removed value, or
	 * null when the key is absent.
	 */
	public Object remove (String key) {
		if (cache.isKeyInCache(key)) {
			log.trace("Cache: remove=" + key);
			return cache.remove(key);
		} else {
			return null;
		}
	}

	/**
	 * Performs the same removal as remove; only the trace text differs.
	 */
	public Object expire (String key) {
		if (cache.isKeyInCache(key)) {
			log.trace("Cache: expire=" + key);
			return cache.remove(key);
		} else {
			return null;
		}
	}

	/**
	 * Failures here are printed to standard error and not rethrown, so the call returns normally.
	 */
	public void Initialize () throws Exception {
		// Setup EHCACHE - For local/clustered cache depending on ehcache.xml
		try {
			cacheManager = CacheManager.create();
			cacheManager.addCache(cacheName);
			cache = cacheManager.getCache(cacheName);
			observer = new CacheObserver ();
			cache.getCacheEventNotificationService().registerListener(observer);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void terminate () {
		cacheManager.shutdown();
	}

	@Override
	public CacheFileEvent getCacheFileEvent() {
		CacheFileEvent cacheFileEvent = null;
		try {
			// Waits up to 30 seconds for an event and returns null on timeout or when the waiting
			// thread is interrupted.
			cacheFileEvent = eventQueue.poll(30000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException ex) {
			InterruptedException ex1	= null;	// Eat the exception
		}
		return cacheFileEvent;
	}

	@Override
	public CacheFileEvent setCacheFileEvent (CacheFileEvent cacheFileEvent) {
		eventQueue.add(cacheFileEvent);
		return cacheFileEvent;
	}

	/*
	 * Listens for EHCACHE element events and queues them as cache file events.
	 */
	public class CacheObserver implements CacheEventListener  {

		/**
		 * Each callback funnels into this method, which builds the event, traces it and queues it
		 * on the outer provider's queue.
		 */
		private CacheFileEvent createEvent (String key, int type) {
			CacheFileEvent event = new CacheFileEvent(key,type);
			log.trace("CacheObserver " + event);
			setCacheFileEvent(event);
			return event;
		}

		@Override
		public void dispose() {
		}
		@Override
		public CacheObserver clone() {
			// Returns this same instance rather than a copy.
			return this;
		}
		@Override
		public void notifyElementEvicted(Ehcache cache, Element element) {
			// Eviction, expiry and removal all produce type 2, put produces 1 and update produces
			// 4, while removeAll and dispose produce no event.
			createEvent((String) element.getObjectKey(), 2);
		}
		@Override
		public void notifyElementExpired(Ehcache cache, Element element) {
			createEvent((String) element.getObjectKey(), 2);
		}
		@Override
		public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
			createEvent((String) element.getObjectKey(), 1);
		}
		@Override
		public void notifyElementRemoved(Ehcache cache, Element element)
				throws CacheException {
			createEvent((String) element.getObjectKey(), 2);
		}
		@Override
		public void notifyElementUpdated(Ehcache cache, Element element)
				throws CacheException {
			createEvent((String) element.getObjectKey(), 4);
		}
		@Override
		public void notifyRemoveAll(Ehcache cache) {
		}
	}
}

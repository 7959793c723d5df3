/*
 * Keeps CAS assertions keyed by a multi-ticket string in the "ticketcache" region of a shared
 * object cache. It does this through one lazily created instance whose methods are synchronized,
 * except propagate and cleanUp. Each value is wrapped in an AssertionHolder that records its
 * creation time, an optional expiry and a dependency list holding its own key. Every read and
 * write first calls _initCache, which replaces the cache and propagator when the cache reports
 * itself unavailable, so callers need no separate start step. Removal passes the holder's
 * dependency list to invalidateDependencies rather than naming the entry.
 */
package com.ralbevex.wem.sso.cas.cache;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.ObjectCachePropagater;
import com.ralbevex.cache.ehcache.CacheProvider;
import com.ralbevex.wem.sso.cas.SSOAssertionCASAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MultiTicketStorage {
	private static MultiTicketStorage instance;
	private static final String CAS_CACHE_XML = "cas-cache";
	private static final String TICKET_CACHE_REGION = "ticketcache";
	private ObjectCache cache = null;
	private ObjectCachePropagater cachePropagator;

	private MultiTicketStorage() {
		_initCache();
	}

	/**
	 * The cache and its propagator come from the same "cas-cache" configuration and are replaced
	 * together, so propagate uses the propagator that matches the current cache.
	 */
	private void _initCache() {
		if (null == this.cache || !this.cache.isAvailable()) {
			this.cache = CacheProvider.getCache(CAS_CACHE_XML);
			this.cachePropagator = CacheProvider
					.getCachePropagatorFor(CAS_CACHE_XML);
			this.cache.start(null, null);
		}
	}

	/**
	 * Synchronized on the class so two first callers cannot each build an instance and start the
	 * cache twice.
	 */
	public static synchronized MultiTicketStorage getInstance() {
		if (instance == null)
			instance = new MultiTicketStorage();
		return instance;
	}

	public synchronized void save(String multiticket,
			SSOAssertionCASAdapter assertion, long validityTime) {
		final AssertionHolder holder = new AssertionHolder(assertion,
				validityTime);
		// The key goes into the holder's own dependency list so that remove can later drop the
		// entry via invalidateDependencies.
		holder.addDep(multiticket);
		_initCache();
		this.cache.put(TICKET_CACHE_REGION, multiticket, holder);
	}

	public synchronized SSOAssertionCASAdapter retrieve(String multiticket) {

		_initCache();
		final AssertionHolder holder = (AssertionHolder) this.cache.get(
				TICKET_CACHE_REGION, multiticket);
		if (holder == null)
			return null;
		else
			return holder.getAssertion();

	}

	public synchronized AssertionHolder get(String multiticket) {

		_initCache();
		final AssertionHolder holder = (AssertionHolder) this.cache.get(
				TICKET_CACHE_REGION, multiticket);
		if (holder == null)
			return null;
		else
			return holder;

	}

	/**
	 * A null holder is ignored. Otherwise the key is appended to its dependencies, so putting the
	 * same holder under a second key leaves both keys in its list.
	 */
	public synchronized void put(String multiticket, AssertionHolder holder) {
		if (holder != null) {
			holder.addDep(multiticket);
			_initCache();
			this.cache.put(TICKET_CACHE_REGION, multiticket, holder);
		}
	}

	public synchronized void remove(String multiticket) {
		_initCache();
		final AssertionHolder assertionHolder = (AssertionHolder) this.cache
				.get(TICKET_CACHE_REGION, multiticket);
		// A missing entry leaves nothing to invalidate.
		if (assertionHolder == null)
			;
		else
			this.cache.invalidateDependencies(new InvalidationData(
					assertionHolder.getDeps(), System.currentTimeMillis()));
	}

	/**
	 * Not synchronized and does not call _initCache, so it uses whichever propagator the last
	 * initialization set.
	 */
	public void propagate(String multiticket) {
		if (multiticket != null)
			this.cachePropagator.propagate(TICKET_CACHE_REGION, multiticket);
	}

	public void cleanUp() {
		this.cache.shutdown();
	}

	public static class AssertionHolder implements Cacheable, Serializable {
		private static final long serialVersionUID = 7556208457470625511L;
		private SSOAssertionCASAdapter assertion;
		private List<String> deps;
		private Date expiryTime;
		private Date createdTime;

		public AssertionHolder(SSOAssertionCASAdapter assertion,
				long timeoutDuration) {
			this.assertion = assertion;
			this.deps = new ArrayList<String>();
			long currentTimeInMillis = System.currentTimeMillis();
			this.createdTime = new Date(currentTimeInMillis);
			// A negative duration means no expiry. For example, a holder created at time T with
			// 30000 gets an expiry of T + 30000 ms.
			this.expiryTime = (timeoutDuration < 0) ? null : new Date(
					currentTimeInMillis + timeoutDuration);
		}

		public SSOAssertionCASAdapter getAssertion() {
			return this.assertion;
		}

		public Date getExpireTime() {
			return this.expiryTime;
		}

		public Date getCreatedTime() {
			return this.createdTime;
		}

		public List<String> getDeps() {
			return this.deps;
		}

		public void addDep(String dep) {
			this.deps.add(dep);
		}
	}
}

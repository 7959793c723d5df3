/*
 * Maps CAS tickets to HTTP sessions in two places: the "sessioncache" region of a shared object
 * cache, and an in-memory map from ticket to live HttpSession objects held by this instance. In
 * the cache, each ticket key holds a SessionIdHolder listing session identifiers, and each session
 * identifier key holds a TicketHolder naming its ticket, so lookups work in both directions. A
 * session's identifier is also stored as a session attribute, which removeSession, isSessionValid
 * and getSessionTicket read back instead of calling getId. add builds both mappings, and the
 * remove methods tear them down through invalidateDependencies and map removal. Propagation to
 * other nodes happens only in addAndPropagate and when removeSession rewrites a ticket's list.
 */
package com.ralbevex.wem.sso.cas.cache;

import com.ralbevex.cache.Cacheable;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.ObjectCachePropagater;
import com.ralbevex.cache.ehcache.CacheProvider;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionMappingStorage {
	private static final String IDENTIFIER = "identifier";
	private static final String CAS_CACHE_XML = "cas-cache";
	private static final String SESSION_CACHE_REGION = "sessioncache";
	private ObjectCache cache = null;
	private ObjectCachePropagater cachePropagator;
	private static Log log = LogFactory
			.getLog("oracle.wcsites.wem.sso.cas.SessionMappingStorage");
	/**
	 * Holds the HttpSession objects themselves, which are never put in the cache; only the
	 * synchronized methods add, removeSession and removeByTicketId touch it.
	 */
	private final Map<String, List<HttpSession>> ticketToSessionMapping = new HashMap<String, List<HttpSession>>();

	public SessionMappingStorage() {
		_initCache();
	}

	private void _initCache() {
		if (null == this.cache || !this.cache.isAvailable()) {
			this.cache = CacheProvider.getCache(CAS_CACHE_XML);
			this.cachePropagator = CacheProvider
					.getCachePropagatorFor(CAS_CACHE_XML);
			this.cache.start(null, null);
		}
	}

	/**
	 * Example: ticket T added with session A and then B leaves T → [A, B] and A → T, B → T in the
	 * cache, plus the map entry T → [A, B]. Adding the same session twice under one ticket puts
	 * its identifier in the list twice.
	 */
	public synchronized void add(String ticketId, HttpSession session) {
		final String sessionIdentifier = session.getId();

		// Stored on the session so that later removal can find the cache key from the session
		// alone.
		session.setAttribute(IDENTIFIER, sessionIdentifier);

		SessionIdHolder sessionIdHolder = (SessionIdHolder) this.cache.get(
				SESSION_CACHE_REGION, ticketId);
		if (sessionIdHolder == null)
			sessionIdHolder = new SessionIdHolder(sessionIdentifier);
		else {
			List<String> sessionIdList = sessionIdHolder
					.getSessionIdentifiers();
			// The cached list is extended in place and then wrapped in a fresh holder, whose
			// dependency list starts empty and receives only the ticket key.
			sessionIdList.add(sessionIdentifier);
			sessionIdHolder = new SessionIdHolder(sessionIdList);
		}
		sessionIdHolder.addDep(ticketId);
		_initCache();
		this.cache.put(SESSION_CACHE_REGION, ticketId, sessionIdHolder);
		// The reverse entry lists the session identifier, not the ticket, as its dependency, and
		// removeSession later passes exactly that list to invalidateDependencies.
		TicketHolder ticketHolder = new TicketHolder(ticketId);
		ticketHolder.addDep(sessionIdentifier);
		this.cache.put(SESSION_CACHE_REGION, sessionIdentifier, ticketHolder);

		List<HttpSession> sessionList = this.ticketToSessionMapping
				.get(ticketId);
		if (null == sessionList) {
			sessionList = new ArrayList<HttpSession>();
			sessionList.add(session);
			this.ticketToSessionMapping.put(ticketId, sessionList);
		} else {
			sessionList.add(session);
		}

	}

	/**
	 * add runs first so both cache entries exist before propagate is asked to send them. This
	 * method is not synchronized, so another call may run between add and the propagate calls.
	 */
	public void addAndPropagate(String ticket, HttpSession session) {
		add(ticket, session);

		final String sessionIdentifier = session.getId();

		this.cachePropagator
				.propagate(SESSION_CACHE_REGION, sessionIdentifier);
		this.cachePropagator.propagate(SESSION_CACHE_REGION, ticket);
	}

	public synchronized void removeSession(HttpSession session) {
		final String sessionIdentifier = (String) session
				.getAttribute(IDENTIFIER);
		if (sessionIdentifier != null) {
			final TicketHolder ticketHolder = (TicketHolder) this.cache.get(
					SESSION_CACHE_REGION, sessionIdentifier);
			if (ticketHolder != null) {
				final String ticketId = ticketHolder.getTicketId();
				final SessionIdHolder sessionIdHolder = (SessionIdHolder) this.cache
						.get(SESSION_CACHE_REGION, ticketHolder.getTicketId());

				final List<HttpSession> sessionList = this.ticketToSessionMapping
						.get(ticketId);
				if (sessionList != null) {
					// Only the first map entry whose identifier attribute matches is removed and
					// invalidated; the loop breaks right after, so the shifted indexes are never
					// reused.
					for (int i = 0; i < sessionList.size(); i++) {

						final String idendifier = (String) sessionList.get(i)
								.getAttribute(IDENTIFIER);
						if (idendifier == null) {
							if (log.isDebugEnabled())
								log.debug("Session Identifier is null");
						} else {
							if (idendifier.equals(sessionIdentifier)) {
								if (log.isTraceEnabled())
									log.trace("Removing session having hash value "
											+ getHashValue(sessionIdentifier)
											+ " from map and invalidating the session.");

								try {
									HttpSession theSession = sessionList
											.get(i);
									// The session leaves the list before it is invalidated.
									sessionList.remove(i);
									theSession.invalidate();
								} catch (IndexOutOfBoundsException ex) {
								}
								if (log.isDebugEnabled())
									log.debug("Found ticket");
								break;
							}
						}
					}
					// An emptied list also drops the ticket key, so the map keeps no empty
					// entries.
					if (sessionList.isEmpty())
						this.ticketToSessionMapping.remove(ticketId);
				}
				if (log.isTraceEnabled())
					log.trace("Removing ticket " + ticketId
							+ " linked to session having hash value "
							+ getHashValue(sessionIdentifier) + " from ehcahce");
				_initCache();
				// Invalidates this session's reverse entry through its dependency list, which
				// holds the session identifier.
				this.cache
						.invalidateDependencies(new InvalidationData(ticketHolder
								.getDeps(), System.currentTimeMillis()));

				// Runs at most once, because every path ends in return or break; it acts as a
				// guarded block for when the ticket still has a cached list.
				for (; sessionIdHolder != null;) {
					List<String> sessionIdentifierList = sessionIdHolder
							.getSessionIdentifiers();
					if (sessionIdentifierList == null)
						return;
					int i = 0;
					while (i < sessionIdentifierList.size()) {
						if (sessionIdentifierList.get(i).equals(
								sessionIdentifier)) {
							if (log.isTraceEnabled())
								log.trace("Removing session having hash value "
										+ getHashValue(sessionIdentifier)
										+ " linked to " + ticketId
										+ " from ehcache");
							sessionIdentifierList.remove(i);
							break;
						}
						i++;
					}

					// Example: with [A, B], removing A rewrites [B] and propagates it. With [A],
					// removing A empties the list, so the whole ticket entry is invalidated
					// instead of being stored empty.
					if (sessionIdentifierList.isEmpty()) {
						this.cache
								.invalidateDependencies(new InvalidationData(
										sessionIdHolder.getDeps(),
										System.currentTimeMillis()));
						break;
					}

					// The shortened list is stored under a new holder whose only dependency is the
					// ticket. The ticket key is then propagated so other nodes see the change.
					SessionIdHolder newSessionIdHolder = new SessionIdHolder(
							sessionIdentifierList);
					newSessionIdHolder.addDep(ticketId);
					this.cache
							.put(SESSION_CACHE_REGION, ticketId,
									newSessionIdHolder);

					this.cachePropagator.propagate(SESSION_CACHE_REGION,
							ticketId);
					break;
				}
			}
		} else {
			if (log.isDebugEnabled())
				log.debug("Session Identifier is null");
		}
	}

	/**
	 * Invalidates the reverse entry of every session listed for the ticket, then the ticket entry
	 * itself. It then removes the ticket's live sessions from the map and returns them, or returns
	 * null if none were mapped; the returned sessions are not invalidated here.
	 */
	public synchronized List<HttpSession> removeByTicketId(String ticketId) {
		List<HttpSession> sessionList = null;

		final SessionIdHolder sessionIdHolder = (SessionIdHolder) this.cache
				.get(SESSION_CACHE_REGION, ticketId);
		if (sessionIdHolder != null) {
			List<String> sessionIdList = sessionIdHolder
					.getSessionIdentifiers();
			_initCache();
			for (int i = 0; i < sessionIdList.size(); i++) {
				TicketHolder ticketHolder = (TicketHolder) this.cache.get(
						SESSION_CACHE_REGION,
						sessionIdList.get(i));
				if (log.isTraceEnabled())
					log.trace("Removing ticket "
							+ ticketHolder.getTicketId()
							+ " linked to session having hash value "
							+ getHashValue(sessionIdList.get(i))
							+ " from ehcache");
				this.cache.invalidateDependencies(new InvalidationData(
						ticketHolder.getDeps(), System.currentTimeMillis()));
			}
			if (log.isTraceEnabled())
				log.trace("Removing all sessions linked to ticket " + ticketId
						+ " from ehcache");
			this.cache.invalidateDependencies(new InvalidationData(
					sessionIdHolder.getDeps(), System.currentTimeMillis()));
		}

		// The map is cleared even when the cache had no entry for the ticket.
		sessionList = this.ticketToSessionMapping.get(ticketId);
		if (log.isTraceEnabled())
			log.trace("Removing all session linked to " + ticketId
					+ " from map");
		this.ticketToSessionMapping.remove(ticketId);
		return sessionList;
	}

	/**
	 * A session counts as valid only while its reverse cache entry exists. A session that never
	 * went through add has no identifier attribute and is reported invalid.
	 */
	public boolean isSessionValid(HttpSession session) {
		final String sessionIdentifier = (String) session
				.getAttribute(IDENTIFIER);
		if (sessionIdentifier == null) {
			if (log.isDebugEnabled())
				log
						.debug("[SessionMappingStorage - isSessionValid] Session Identifier is null so returing false for the validity");

			return false;
		}
		_initCache();
		final TicketHolder ticketHolder = (TicketHolder) this.cache.get(
				SESSION_CACHE_REGION, sessionIdentifier);

		return ticketHolder != null;
	}

	/**
	 * Same lookup as isSessionValid, but returns the ticket named by the reverse entry, or null.
	 */
	public String getSessionTicket(HttpSession session) {
		final String sessionIdentifier = (String) session
				.getAttribute(IDENTIFIER);
		if (sessionIdentifier == null) {
			if (log.isDebugEnabled())
				log
						.debug("[SessionMappingStorage - isSessionValid] Session Identifier is null so returing false for the validity");

			return null;
		}
		_initCache();
		final TicketHolder ticketHolder = (TicketHolder) this.cache.get(
				SESSION_CACHE_REGION, sessionIdentifier);

		return ticketHolder != null ? ticketHolder.getTicketId() : null;
	}

	public void cleanUp() {
		this.cache.shutdown();
	}

	/**
	 * Used only in trace logs in place of the raw identifier. Each SHA-256 byte is appended as
	 * unpadded hex, so 0x0A becomes "a" and 0xFF becomes "ff". Any exception leaves the empty
	 * string as the result.
	 */
	private String getHashValue(String in) {
		if (in == null)
			return in;
		String hashValue = "";
		try {
			StringBuffer hexString = new StringBuffer();
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] b = md.digest(in.getBytes());
			for (int i = 0; i < b.length; i++) {
				hexString.append(Integer.toHexString(0xFF & b[i]));
			}
			hashValue = hexString.toString();
		} catch (Exception e) {
		}

		return hashValue;
	}

	/**
	 * Value of a reverse entry, naming the ticket of one session; expiryTime is always null.
	 */
	public static class TicketHolder implements Cacheable, Serializable {
		private static final long serialVersionUID = 3298295470610139212L;
		private final String ticketId;
		private List<String> deps;
		private Date expiryTime;
		private Date createdTime;

		public TicketHolder(String id) {
			this.ticketId = id;
			this.deps = new ArrayList<String>();
			long currentTimeInMillis = System.currentTimeMillis();
			this.createdTime = new Date(currentTimeInMillis);
			this.expiryTime = null;
		}

		public String getTicketId() {
			return this.ticketId;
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

	/**
	 * Value of a forward entry, listing the session identifiers attached to one ticket; expiryTime
	 * is always null.
	 */
	public static class SessionIdHolder implements Cacheable, Serializable {
		private static final long serialVersionUID = 9178850487851579851L;
		private List<String> sessionIdentifierList;
		private List<String> deps;
		private Date expiryTime;
		private Date createdTime;

		public SessionIdHolder(String id) {
			this.sessionIdentifierList = new ArrayList<String>();
			this.sessionIdentifierList.add(id);
			this.deps = new ArrayList<String>();
			long currentTimeInMillis = System.currentTimeMillis();
			this.createdTime = new Date(currentTimeInMillis);
			this.expiryTime = null;
		}

		/**
		 * Keeps the given list itself rather than a copy, so add and removeSession carry forward
		 * the list taken from the previous holder.
		 */
		public SessionIdHolder(List<String> sessionIdentifierList2) {
			this.sessionIdentifierList = sessionIdentifierList2;
			this.deps = new ArrayList<String>();
			long currentTimeInMillis = System.currentTimeMillis();
			this.createdTime = new Date(currentTimeInMillis);
			this.expiryTime = null;
		}

		public List<String> getSessionIdentifiers() {
			return this.sessionIdentifierList;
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

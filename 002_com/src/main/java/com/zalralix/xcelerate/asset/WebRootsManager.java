/*
 * Maps WebRoot assets between names, root URLs and environments. Two maps are filled lazily:
 * environment to a set of root URLs, and root URL to WebRoot name. populateHosts builds both from
 * a SQL read of WebRoot rows whose status is not 'VO'. Each row's rooturl goes under "real", and
 * each "env=url" entry of its virtualrooturls blob goes under that env. getWebRoot queries the
 * asset API on every call, and getWebRootsForSite reads rows afresh and filters them by the
 * publication column. The current environment comes from the key-value store, defaulting to "real"
 * when empty.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebRootsManager {
	
	/**
	 * Column and attribute holding comma-separated "environment=rootURL" entries.
	 */
	private static final String VIRTUALROOTURLS = "virtualrooturls";
	private static final String ROOTURL = "rooturl";
	/**
	 * Stays null with the no-arg constructor. readWebroots then catches the resulting exception
	 * and returns null, so the maps stay empty.
	 */
	private ICS ics = null;
	private static final String SITES_ENV = "sites.environment";
	/**
	 * The environment that holds every row's own rooturl, and the default when none is configured.
	 */
	private static final String REAL = "real";

	/**
	 * Filled only by populateHosts. Nothing in this class clears it, so rows changed after the
	 * first fill are not seen.
	 */
	private Map<String, Set<String>> environmentWebRootsMap = new HashMap<String, Set<String>>();

	// WebRoot.rootURL => WebRoot.name
	private Map<String, String> webRootHostNameMap = new HashMap<String, String>();

	private static Log _log = LogFactory.getLog("oracle.wcsites.webreference");

	/**
	 * Default constructor.
	 */
	public WebRootsManager() {
	}

	/**
	 * Argument constructor.
	 * 
	 * @param ics {@link ICS}
	 */
	public WebRootsManager(ICS ics) {
		this.ics = ics;
	}

	/**
	 * Immutable Environment => WebRoot.rootURL mappings.
	 * 
	 * @return {@link Map}
	 */
	protected Map<String, Set<String>> getUnmodifiableEnvironmentWebRootsMap() {
		// A read-only view that still reflects later population of the underlying map.
		return Collections.unmodifiableMap(this.environmentWebRootsMap);
	}

	/**
	 * Immutable WebRoot.rootURL => WebRoot.name mappings.
	 * 
	 * @return {@link Map}
	 */
	protected Map<String, String> getUnmodifiableWebRootHostNameMap() {
		return Collections.unmodifiableMap(this.webRootHostNameMap);
	}

	/**
	 * Resolves the WebRoot name for a root URL.
	 * 
	 * @param lookup {@link String}
	 * @return {@link String}
	 */
	public String resolveHost(String lookup) {

		// Fills the maps on first use. If no rows exist, the maps stay empty and the read repeats
		// on every call.
		if (this.webRootHostNameMap.size() < 1) {
			populateHosts();
		}

		if (_log.isDebugEnabled()) {

			_log.debug("HostName Web Root Map");

			for (final Map.Entry<String, String> entry : this.webRootHostNameMap.entrySet()) {
				_log.debug("Key: " + entry.getKey() + "  Value: " + entry.getValue());
			}
		}

		// Virtual URLs are keys too, so they resolve to their row's name. An unknown URL gives ""
		// rather than null.
		if (null == (lookup = this.webRootHostNameMap.get(lookup))) {
			lookup = "";
		}

		return lookup;
	}

	/**
	 * Gets proper Environment WebRoots.rootURL's
	 * 
	 * @return {@link Set}
	 */
	public Set<String> getWebRoots() {
		final KeyValueStore kvStore = KeyValueStoreProvider.getStore();

		String environment = kvStore.getValue(SITES_ENV, null).toString();
		// An empty configured value falls back to "real".
		if (StringUtils.isEmpty(environment)) {
			environment = REAL;
		}

		if (environmentWebRootsMap.isEmpty()) {
			populateHosts();
		}

		// Null when the environment has no entries. Otherwise this is the internal set itself, so
		// changing it changes the cache.
		final Set<String> webroots = environmentWebRootsMap.get(environment);

		if (_log.isDebugEnabled()) {
			if (null == webroots) {
				_log.debug("No webroots for environment: " + environment);
			} else {
				_log.debug("webroots for environment: " + environment);
				for (final String webroot : webroots) {
					_log.debug("WebRoot: " + webroot);
				}
			}
		}

		return webroots;
	}

	/**
	 * Resolves WebRoot.rootURL from WebRoot.name for the configured environment.
	 *
	 * @param hostName {@link String}
	 * @return {@link String}
	 */
	public String getWebRoot(final String hostName) {
		final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		String environment = kvStore.getValue(SITES_ENV, null).toString();
		if (StringUtils.isEmpty(environment)) {
			environment = REAL;
		}

		return this.getWebRoot(hostName, environment);
	}

	/**
	 * Gets proper environment WebRoot.rootURL considering virtual roots mappings.
	 *
	 * @param name {@link String}
	 * @param environment {@link String}
	 * @return {@link String}
	 */
	public String getWebRoot(final String name, String environment) {
		if (StringUtils.isEmpty(environment)) {
			environment = REAL;
		}
		try {
			final AssetDataManager adm = new AssetDataManagerImpl(ics);
			// The name is lowercased before the equality match.
			final Condition condition = ConditionFactory.createCondition("name", OpTypeEnum.EQUALS, name.toLowerCase(), false, false);
			final Query query = new SimpleQuery("WebRoot", null, condition, null);
			query.getProperties().setIsImmediateOnly(true);
			query.getProperties().setReadAll(true);
			query.getProperties().setIsBasicSearch(true);
			final Iterable<AssetData> data = adm.read(query);

			Iterator<AssetData> iterator = data.iterator();
			// Only the first matching asset matters. For "real" its rooturl is returned directly.
			while (data != null && iterator.hasNext()) {
				final AssetData assetdata = iterator.next();
				final String webroot = (String) assetdata.getAttributeData(ROOTURL, false).getData();

				if (REAL.equals(environment)) {
					return webroot;
				} else {
					// The blob is parsed like the table blob. With "staging=s1,dev=d1" and
					// environment "dev", the result is "d1". Only the value is trimmed, so an
					// entry written ", dev=d1" has key " dev" and does not match.
					final BlobObject current = (BlobObject) assetdata.getAttributeData(VIRTUALROOTURLS, false).getData();

					if (current != null) {
						final InputStream is = current.getBinaryStream();
						if (is != null) {
							// The buffer is sized by available() and filled in one read. It is
							// decoded with the platform default charset.
							final byte[] blob = new byte[is.available()];

							// Entries are "environment=rootURL", comma separated
							is.read(blob);
							final String virtualWebRootsString = new String(blob);
							final String[] webroots = virtualWebRootsString.split(",");

							for (String virtualWebRootString : webroots) {
								final String[] virutalroot = virtualWebRootString.split("=");
								if (virutalroot.length == 2 && virutalroot[0].equals(environment)) {

									return virutalroot[1].trim();
								}
							}
						}
					}
				}
			}

			// Returns null when nothing matches; any exception is logged and also yields null.
			return null;
		} catch (AssetAccessException e) {
			_log.error("Error Accessing WebRoot Asset Type", e);
			return null;
		} catch (Exception e) {
			_log.error("Error Accessing WebRoot Asset Type", e);
			return null;
		}
	}

	/**
	 * Populates environments and hosts maps.
	 */
	protected void populateHosts() {
		populateHosts(readWebroots());
	}

	/**
	 * Reads all WebRoot rows that are not voided.
	 * 
	 * @return {@link IList}
	 */
	protected IList readWebroots() {
		try {
			// Excludes voided rows ('VO'); all columns are needed for rooturl, name,
			// virtualrooturls and publication.
			final StringBuffer SQL_SELECT_WEBROOTS = new StringBuffer("").append("SELECT * FROM WebRoot WHERE status!='VO'");
			final StringBuffer errStr = new StringBuffer();
			final IList webRootList = this.ics.SQL("WebRoot", SQL_SELECT_WEBROOTS.toString(), "webRootList", -1, true, errStr);

			return webRootList;
		} catch (Exception e) {
			_log.error("Error Accessing WebRoot Asset Type", e);
		}
		return null;
	}

	/**
	 * Populates environments and hosts maps from the given WebRoot rows.
	 */
	protected void populateHosts(IList data) {
		// Null data leaves the maps untouched, so the lazy callers will retry on their next call.
		if (data == null) {
			return;
		}
		try {

			// The "real" environment
			this.environmentWebRootsMap.put(REAL, new HashSet<String>());

			if (null != data && data.hasData()) {
				for (int i = 1; i <= data.numRows(); i++) {
					data.moveTo(i);
					final String webroot = data.getValue(ROOTURL);
					final String name = data.getValue("name");

					// A URL shared by two rows ends up mapped to the name of the later row.
					this.environmentWebRootsMap.get(REAL).add(webroot);
					this.webRootHostNameMap.put(webroot, name);

					// Get mappings
					final byte[] blob = (byte[]) data.getObject(VIRTUALROOTURLS);

					// Entries without exactly one "=" are skipped and values are not trimmed. With
					// "dev=d1,bad,qa=q1=x", only dev=d1 is kept.
					if (blob != null) {

						final String virtualWebRootsString = new String(blob);
						final String[] webroots = virtualWebRootsString.split(",");

						for (String virtualWebRootString : webroots) {

							final String[] virutalroot = virtualWebRootString.split("=");
							if (virutalroot.length == 2) {
								if (this.environmentWebRootsMap.get(virutalroot[0]) == null) {
									this.environmentWebRootsMap.put(virutalroot[0], new HashSet<String>());
								}
								this.environmentWebRootsMap.get(virutalroot[0]).add(virutalroot[1]);
								this.webRootHostNameMap.put(virutalroot[1], name);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			_log.error("Error Accessing WebRoot Asset Type", e);
		}
	}

	public Map<String, String> getWebRootsForSite(String publicationName) {
		// A blank site name returns null instead of an empty map.
		if (Utilities.goodString(publicationName)) {
			return getWebRootsForSite(publicationName, readWebroots());
		}
		return null;
	}

	/**
	 * Maps WebRoot name to rootURL for the webroots assigned to the given site
	 * or to all sites.
	 * 
	 * @param publicationName the site name
	 * @param data the WebRoot rows
	 * @return WebRoot name => rootURL
	 */
	protected Map<String, String> getWebRootsForSite(String publicationName, IList data) {
		// for multisite
		Map<String, String> hostnameMap = new LinkedHashMap<String, String>();

		if (data == null) {
			return hostnameMap;
		}
		try {

			if (null != data && data.hasData()) {
				for (int i = 1; i <= data.numRows(); i++) {
					data.moveTo(i);

					// Get mappings
					final byte[] blob = (byte[]) data.getObject("publication");

					if (blob != null) {
						final String virtualWebRootsString = new String(blob);
						String[] publicationString = virtualWebRootsString.split(",");

						List<String> publication = Arrays.asList(publicationString);

						if (publication.contains(publicationName) || publication.contains("0")) {
							final String hostName = data.getValue("name");
							final String webRoot = data.getValue(ROOTURL);

							// The map keeps row order; a repeated name keeps its last row's
							// rooturl.
							hostnameMap.put(hostName, webRoot);

						}
					}
				}
			}
		} catch (Exception e) {
			_log.error("Error Accessing WebRoot Asset Type", e);
		}
		return hostnameMap;
	}

	/**
	 * Get all webroots
	 * 
	 * @return WebRoot name => rootURL
	 */
	public Map<String, String> getAllWebRoots() {
		// Fills the maps lazily, like resolveHost.
		if (this.webRootHostNameMap.isEmpty()) {
			populateHosts();
		}
		return reverseWebRoots();
	}

	/**
	 * @return WebRoot name => rootURL
	 */
	protected Map<String, String> reverseWebRoots() {
		// for multisite
		Map<String, String> hostnameMap = new LinkedHashMap<String, String>();
		if (!this.webRootHostNameMap.isEmpty()) {
			for (final Map.Entry<String, String> entry : this.webRootHostNameMap.entrySet()) {
				// A name has several URLs (real and virtual), so each overwrites the last. Which
				// URL a name keeps depends on HashMap iteration order.
				hostnameMap.put(entry.getValue(), entry.getKey());
			}
		}

		return hostnameMap;
	}
}

/*
 * Keeps the result sets read from one source (a table, a request cache) in memory under a name:
 * either in a LinkedCache region (rsCacheOverInCache) or in an ftTimedHashtable, sized by cachesize
 * entries that live cachetimeout minutes. killCacheHash empties the caches of the source and every
 * cache linked to it; syncKillHash does so once when the source was marked changed.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Util.ftTimedHashtable;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FResultCacher
{
	/**
	 * Names of the sources marked changed whose caches are not yet emptied.
	 */
	private static final Set s_changed = new HashSet();

	private final String m_sCacheName;
	protected int cachesize;
	protected int cachetimeout;	// minutes
	protected boolean bCacheAbs = false;
	protected boolean bCacheNoSync = false;

	/**
	 * @param config size (entries) and timeout (minutes) of the cache, or null for none
	 */
	public FResultCacher(String sName, int[] config)
	{
		m_sCacheName = sName;
		cachesize = config == null ? 0 : config[0];
		cachetimeout = config == null ? 0 : config[1];
	}

	/**
	 * @return the key under which a value of this source is cached
	 */
	protected String dsnKey(String key)
	{
		return key;
	}

	/**
	 * @return true if result sets of this source may be cached
	 */
	public boolean canCache()
	{
		return cachesize > 0;
	}

	/**
	 * Adds to caches the names of the caches built from this source.
	 */
	public void getLinkedCaches(List caches)
	{
		caches.add(dsnKey(m_sCacheName));
	}

	/**
	 * @return the timed table of result sets under the name, made when bCreate
	 */
	public ftTimedHashtable getResultsetHash(boolean bCreate, String sName)
	{
		String sKey = dsnKey(sName);
		ftTimedHashtable hash = ftTimedHashtable.findHash(sKey);
		if (hash == null && bCreate && cachesize > 0)
			hash = ftTimedHashtable.getInstance(sKey, cachesize, cachetimeout * 60L * 1000L, !bCacheAbs, !bCacheNoSync);
		return hash;
	}

	/**
	 * @return the cache region under the name, made when bCreate
	 */
	public LinkedCache getLinkedCache(boolean bCreate, String sName, boolean bTrackDependencies)
	{
		String sKey = dsnKey(sName);
		LinkedCache cache = LinkedCacheProvider.INSTANCE.getCache(sKey);
		if (cache == null && bCreate && cachesize > 0) {
			CacheRegionConfig config = cachetimeout == 0 ? new CacheRegionConfigImpl(cachesize)
					: new CacheRegionConfigImpl(cachesize, false, cachetimeout * 60, cachetimeout * 60, false, false, -1L);
			cache = LinkedCacheProvider.INSTANCE.createIfAbsent(sKey, config, bTrackDependencies);
		}
		return cache;
	}

	/**
	 * Keeps a fully read result set under the key, linked to the tables it was read from.
	 */
	public void saveFRS(String sKey, FSet frs, List linkedTables)
	{
		List links = new ArrayList();
		links.add(dsnKey(m_sCacheName));
		if (linkedTables != null) {
			for (Iterator it = linkedTables.iterator(); it.hasNext();)
				links.add(dsnKey((String) it.next()));
		}
		ftTimedHashtable hash = getResultsetHash(true, m_sCacheName);
		if (hash != null) {
			hash.addLinks(links);
			hash.put(sKey, frs);
		}
	}

	/**
	 * @return the result set kept under the key, or null
	 */
	public FSet getFRS(String sKey)
	{
		ftTimedHashtable hash = getResultsetHash(false, m_sCacheName);
		return hash == null ? null : (FSet) hash.get(sKey);
	}

	/**
	 * Drops the result set kept under the key.
	 */
	public void removeFRS(String sKey)
	{
		ftTimedHashtable hash = getResultsetHash(false, m_sCacheName);
		if (hash != null)
			hash.remove(sKey);
	}

	/**
	 * Marks the source changed, so the next syncKillHash for it empties its caches.
	 */
	public static void markChanged(String sName)
	{
		synchronized (s_changed) {
			s_changed.add(sName);
		}
	}

	/**
	 * Empties the caches of the name if it was marked changed since the last call.
	 */
	protected void syncKillHash(String sName)
	{
		boolean bChanged;
		synchronized (s_changed) {
			bChanged = s_changed.remove(sName);
		}
		if (bChanged)
			clearHash(sName);
	}

	/**
	 * Empties the caches of this source and of every cache linked to it.
	 *
	 * @return true
	 */
	public boolean killCacheHash()
	{
		List caches = new ArrayList();
		getLinkedCaches(caches);
		for (Iterator it = caches.iterator(); it.hasNext();)
			clearHash((String) it.next());
		clearHash(dsnKey(m_sCacheName));
		return true;
	}

	private void clearHash(String sName)
	{
		ftTimedHashtable hash = ftTimedHashtable.findHash(sName);
		if (hash != null)
			hash.clear();
		ftTimedHashtable.clearLinked(sName);
		LinkedCache cache = LinkedCacheProvider.INSTANCE.getCache(sName);
		if (cache != null)
			cache.clear();
		List deps = new ArrayList();
		deps.add(sName);
		for (Iterator it = LinkedCacheProvider.INSTANCE.getCacheNames().iterator(); it.hasNext();) {
			LinkedCache other = LinkedCacheProvider.INSTANCE.getCache((String) it.next());
			if (other != null)
				other.invalidateDependencies(deps);
		}
	}
}

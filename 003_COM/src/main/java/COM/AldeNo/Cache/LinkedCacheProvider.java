/*
 * Creates, hands out and removes the named LinkedCache regions. The regions are kept in one
 * ehcache CacheManager of this JVM. Whether the engine caches results in these regions at all, or
 * in ftTimedHashtable tables instead, is the provider's active flag, which the engine sets from
 * its properties at startup.
 */
package COM.AldeNo.Cache;

import com.ralbevex.cache.CacheRegionConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;

public enum LinkedCacheProvider
{
	INSTANCE;

	private static volatile boolean s_bActive = true;

	private final Map<String, LinkedCache> m_caches = new ConcurrentHashMap<String, LinkedCache>();

	private CacheManager m_manager = null;

	/**
	 * @return true if results are cached in LinkedCache regions
	 */
	public static boolean isActive()
	{
		return s_bActive;
	}

	public static void setActive(boolean bActive)
	{
		s_bActive = bActive;
	}

	/**
	 * @return the region with the name, or null
	 */
	public LinkedCache getCache(String name)
	{
		return m_caches.get(name);
	}

	/**
	 * @return the names of the regions
	 */
	public java.util.Collection<String> getCacheNames()
	{
		return new java.util.ArrayList<String>(m_caches.keySet());
	}

	/**
	 * Returns the region with the name, creating it with the configuration, and with dependency
	 * tracking, when there is none.
	 */
	public LinkedCache createIfAbsent(String name, CacheRegionConfig config)
	{
		return createIfAbsent(name, config, true);
	}

	/**
	 * Returns the region with the name, creating it with the configuration when there is none.
	 *
	 * @param bTrackDependencies false if the dependency keys of the entries are not needed
	 */
	public synchronized LinkedCache createIfAbsent(String name, CacheRegionConfig config, boolean bTrackDependencies)
	{
		LinkedCache cache = m_caches.get(name);
		if (cache == null)
		{
			CacheConfiguration cc = new CacheConfiguration(name, config.getMaxElements());
			if (config.isEternal() || config.getTimeToLiveSeconds() <= 0 && config.getTimeToIdleSeconds() <= 0)
			{
				cc.eternal(true);
			}
			else
			{
				cc.timeToLiveSeconds(Math.max(config.getTimeToLiveSeconds(), 0));
				cc.timeToIdleSeconds(Math.max(config.getTimeToIdleSeconds(), 0));
			}
			Cache region = new Cache(cc);
			getManager().addCache(region);
			cache = new LinkedCache(region, bTrackDependencies);
			m_caches.put(name, cache);
		}
		return cache;
	}

	/**
	 * Removes the region with the name and its entries.
	 */
	public synchronized void removeCache(String name)
	{
		if (m_caches.remove(name) != null)
			getManager().removeCache(name);
	}

	private CacheManager getManager()
	{
		if (m_manager == null)
			m_manager = CacheManager.newInstance(new Configuration().name("LinkedCacheProvider"));
		return m_manager;
	}
}

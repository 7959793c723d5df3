/*
 * Caches the device found for a user agent, keyed by the user agent, in one static store shared
 * by all instances. The store is a LinkedCache region when LinkedCacheProvider is active at class
 * load, and an ftTimedHashtable otherwise. The constructor creates the store, sized from the
 * cc.DeviceCacheOverObjectCacheCSz and cc.DeviceCacheOverObjectCacheTimeout properties; the static
 * clear empties it.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftTimedHashtable;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.ralbevex.cs.core.mobility.device.Device;

public class DeviceCacheOverObjectCache {
	private static final String cacheName = "DeviceCacheOverObjectCache";
	private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
	private static boolean initialized = false;
	private static ftTimedHashtable deviceCacheTimedHashtable = null;
	private static LinkedCache deviceCacheLinkedCache = null;

	public DeviceCacheOverObjectCache()
	{
		synchronized (DeviceCacheOverObjectCache.class) {
			if (!initialized)
			{
				int size = 1000;
				int timeout = 10 * 365 * 24 * 60 * 60;	// ten years
				try {
					ICS ics = Factory.newCS();
					if (null != ics.GetProperty("cc.DeviceCacheOverObjectCacheCSz"))
						size = Integer.parseInt(ics.GetProperty("cc.DeviceCacheOverObjectCacheCSz"));
					if (null != ics.GetProperty("cc.DeviceCacheOverObjectCacheTimeout"))
						timeout = Integer.parseInt(ics.GetProperty("cc.DeviceCacheOverObjectCacheTimeout"));
				} catch (Exception e) {
					size = 1000;
					timeout = 10 * 365 * 24 * 60 * 60;
				}
				if (rsCacheOverLinkedCache) {
					CacheRegionConfig config = new CacheRegionConfigImpl(size, false, timeout, timeout, false, false, 0L);
					deviceCacheLinkedCache = LinkedCacheProvider.INSTANCE.createIfAbsent(cacheName, config);
				} else {
					deviceCacheTimedHashtable = ftTimedHashtable.getInstance(cacheName, size, timeout * 1000L, false, false);
				}
				initialized = true;
			}
		}
	}

	public void put(String userAgent, Device device) {
		if (rsCacheOverLinkedCache) {
			deviceCacheLinkedCache.put(userAgent, device);
		} else {
			deviceCacheTimedHashtable.put(userAgent, device);
		}
	}

	/**
	 * @return the device cached for the user agent, or null
	 */
	public Device get(String userAgent) {
		if (rsCacheOverLinkedCache) {
			return (Device) deviceCacheLinkedCache.get(userAgent);
		}
		return (Device) deviceCacheTimedHashtable.get(userAgent);
	}

	/**
	 * Empties the store; does nothing before a store exists.
	 */
	public static void clear() {
		if (rsCacheOverLinkedCache && null != deviceCacheLinkedCache) {
			deviceCacheLinkedCache.clear();
		} else if (null != deviceCacheTimedHashtable) {
			deviceCacheTimedHashtable.clear();
		}
	}
}

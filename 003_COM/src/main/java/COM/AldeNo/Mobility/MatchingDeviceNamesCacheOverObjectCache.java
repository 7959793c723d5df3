/*
 * Caches arrays of device model names keyed by device group id in one static store shared by all
 * instances. The store is a LinkedCache region when LinkedCacheProvider is active at class load,
 * and an ftTimedHashtable otherwise. The constructor creates the store, sizing it from properties;
 * put, get and remove then go to whichever backend was chosen, and the static clear empties it.
 * put, get and remove need an instance to have been constructed first, since the store starts out
 * null.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftTimedHashtable;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

public class MatchingDeviceNamesCacheOverObjectCache {
	private static final String cacheName = "MatchingDeviceNamesCacheOverObjectCache";
	/**
	 * Read once at class load; every method branches on this value.
	 */
	private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
	private static boolean initialized = false;	
	private static ftTimedHashtable matchingDeviceNamesCacheTimedHashtable = null;	
	private static LinkedCache matchingDeviceNamesCacheLinkedCache = null;	
	
	public MatchingDeviceNamesCacheOverObjectCache()
	{
		if(!initialized) 
		{
			// Defaults are 200 entries and 315,360,000 seconds. The cc.* properties override them,
			// and any failure, such as a value that is not a number, resets both to the defaults.
			int size = 200;
			int timeout = 10 * 365 * 24 * 60 * 60;	// ten years
			try {
				ICS ics = Factory.newCS();
				if(null != ics.GetProperty("cc.MatchingDeviceNamesCacheOverObjectCacheCSz"))
					size = Integer.parseInt(ics.GetProperty("cc.MatchingDeviceNamesCacheOverObjectCacheCSz"));
				if(null != ics.GetProperty("cc.MatchingDeviceNamesCacheOverObjectCacheTimeout"))
					timeout = Integer.parseInt(ics.GetProperty("cc.MatchingDeviceNamesCacheOverObjectCacheTimeout"));				
			} catch(Exception e) {
				size = 200;
				timeout = 10 * 365 * 24 * 60 * 60;
			}
			if (rsCacheOverLinkedCache) {
				// The same timeout is passed for both time limits of the region.
				CacheRegionConfig config = new CacheRegionConfigImpl(size, false,
								timeout, timeout, false, false, 0L);
				matchingDeviceNamesCacheLinkedCache = LinkedCacheProvider.INSTANCE.createIfAbsent(cacheName, config);
			} else {
				matchingDeviceNamesCacheTimedHashtable = ftTimedHashtable.getInstance(cacheName,size,timeout,false,false);
			}		
		} 				
	}
	
	public void put(String deviceGroupId, String[] deviceModelNames) {
		 if(rsCacheOverLinkedCache) {
			matchingDeviceNamesCacheLinkedCache.put(deviceGroupId, deviceModelNames);
		 } else {
			matchingDeviceNamesCacheTimedHashtable.put(deviceGroupId, deviceModelNames);
		 }	
	}

	public String[] get(String deviceGroupId) {
		String [] ret = null;
		 if(rsCacheOverLinkedCache) {
			ret = (String[]) (String[])matchingDeviceNamesCacheLinkedCache.get(deviceGroupId);
		 } else {
			ret = (String[]) (String[])matchingDeviceNamesCacheTimedHashtable.get(deviceGroupId);
		 }	
		return ret;
	}

	public void remove(String deviceGroupId) {
		 if(rsCacheOverLinkedCache) {
			matchingDeviceNamesCacheLinkedCache.remove(deviceGroupId);
		 } else {
			matchingDeviceNamesCacheTimedHashtable.remove(deviceGroupId);
		 }	
	}

	/**
	 * Static, so it can run without an instance. Before any store exists it does nothing, because
	 * both store fields are still null.
	 */
	public static void clear() {
		 if(rsCacheOverLinkedCache && null != matchingDeviceNamesCacheLinkedCache) {
			matchingDeviceNamesCacheLinkedCache.clear();
		 } else if(null != matchingDeviceNamesCacheTimedHashtable) {
			matchingDeviceNamesCacheTimedHashtable.clear();
		 }
	}	
}

/*
 * JMX interface for the cache file store: it reads counters and entry counts, clears the cache or
 * the counters, and reads or sets the memory cutoff and the expirations. Each setter returns the
 * value in force after the call.
 */
package oracle.sites.nio.filesystem.cache;

/**
 * Provides JMX support for the {@link CacheFileStore}.
 */
public interface CacheFileStoreMBean {
	public String getName();

	public long getCacheRequests();

	public long getCacheHits();

	public long getCacheHitPercent();

	public long getCachedSize();

	public long getCachedInMemory();

	public long getCachedOnDisk();

	public void resetCache();

	public void resetCounters();

	public long getMemoryCutoff();

	public long getMemoryExpiration();

	public long getDiskFileExpiration();

	public long setMemoryCutoff(long cutoff);

	public long setMemoryExpiration(long expiration);

	public long setDiskFileExpiration(long expiration);

}

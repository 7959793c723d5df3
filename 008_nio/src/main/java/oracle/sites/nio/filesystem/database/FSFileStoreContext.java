/*
 * Holds the cache timing and on/off settings for the file store as plain mutable fields with
 * getters and setters. The setters apply no range checks.
 */
package oracle.sites.nio.filesystem.database;

/*
 * Cache settings for the file store.
 */
public class FSFileStoreContext {

	// How many ms does a record exist in cache
	private int cacheExpireTime = 30000;

	// the purge interval for the cache
	private int purgeInterval = 90000;

	// is the cache enabled
	private boolean cacheEnabled = Boolean.TRUE;

	// is the directory cache enabled
	private boolean dirCacheEnabled = Boolean.FALSE;

	/**
	 * Expiry time is in milliseconds and defaults to 30000; the purge interval defaults to 90000.
	 */
	public int getCacheExpireTime() {
		return cacheExpireTime;
	}

	public void setCacheExpireTime(int cacheExpireTime) {
		this.cacheExpireTime = cacheExpireTime;
	}

	public int getPurgeInterval() {
		return purgeInterval;
	}

	public void setPurgeInterval(int purgeInterval) {
		this.purgeInterval = purgeInterval;
	}

	/**
	 * Defaults to true, while directory caching defaults to false; both fields are initialised
	 * from unboxed Boolean constants.
	 */
	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	public boolean isDirCacheEnabled() {
		return dirCacheEnabled;
	}

	public void setDirCacheEnabled(boolean dirCacheEnabled) {
		this.dirCacheEnabled = dirCacheEnabled;
	}

}

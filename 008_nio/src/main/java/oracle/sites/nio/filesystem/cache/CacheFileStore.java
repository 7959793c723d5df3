/*
 * Caches file contents for a proxied file system. Small files are kept as byte arrays and larger
 * ones as temporary copies on disk, keyed by the URI of the real path. createCacheInstance fills
 * the shared cachedFiles map under that map's lock and counts requests and hits. purgeInstance
 * removes entries and deletes their temporary files. A daemon timer expires entries every 15
 * seconds, and a cluster monitor thread purges keys named by events from the cache file provider.
 * Space and attribute queries pass straight to the proxied FileStore, while the MBean methods
 * expose counters and adjust the provider's cutoff and expiration settings.
 */
package oracle.sites.nio.filesystem.cache;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileAttributeView;
import java.nio.file.attribute.FileStoreAttributeView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The {@code CacheFileStore} provides the {@link FileStore} of the
 * {@link CacheFileSystem}.
 * <p>
 * Most of the functionality is pass through, but {@link #startTimer startTimer}
 * creates the timed cache clean-up for the {@link CacheFileInstance} objects.
 * 
 */
public class CacheFileStore extends FileStore implements CacheFileStoreMBean {

	// Setup logging
	private static Log log = LogFactory.getLog("oracle.sites.nio.cache");

	// Cache clean-up timer
	private Timer timer;

	// Cache and counters
	private FileStore proxyFileStore;
	/**
	 * The owning file system's isOpen flag decides whether the timer task does work and whether
	 * the cluster monitor keeps looping.
	 */
	private CacheFileSystem fileSystem;
	/**
	 * Supplies the memory cutoff, the expirations, the temp file prefix and suffix, and the
	 * cluster provider. These are read at each use, so JMX changes apply to later entries without
	 * a restart.
	 */
	private CacheFileSystemProvider provider;
	/**
	 * Maps the URI string from getCacheKey to its entry. Every read or change of the map in this
	 * class synchronizes on the map itself, so it serves as the cache's lock.
	 */
	private HashMap<String, CacheFileInstance> cachedFiles = new HashMap<String, CacheFileInstance>();
	/**
	 * Counts every createCacheInstance call, including missing and empty files, while totalHits
	 * counts only reuse of an existing entry.
	 */
	private long totalRequests = 0;
	private long totalHits = 0;

	// 15 second cache clean-up interval in milliseconds
	private static final int CACHE_INTERVAL = 15000;

	/**
	 * Creates a {@link CacheFileStore} object that provides the file store for
	 * the cache file system.
	 * <p>
	 * The {@code CacheFileStore} provides the {@link FileStore} of the
	 * {@link CacheFileSystem}. Most of the functionality is pass through, but
	 * {@link #startTimer startTimer} creates the timed cache clean-up for the
	 * {@link CacheFileInstance} objects.
	 *
	 * @param fileSystem
	 *            the owning {@link CacheFileSystem} to provider the properties
	 * @param proxyFileStore
	 *            the resource's FileStore that this cache instance proxies
	 * @param provider
	 *            the {@link CacheFileSystemProvider} to provider properties
	 */
	public CacheFileStore(CacheFileSystem fileSystem, FileStore proxyFileStore, CacheFileSystemProvider provider) {

		// Set up the internal structures
		this.provider = provider;
		// The fields must be set before the timer and the cluster monitor start, because both read
		// fileSystem and provider from their own threads.
		this.fileSystem = fileSystem;
		this.proxyFileStore = proxyFileStore;

		// Start the clean up timer
		this.startTimer();

		// Create the JMX MBean if we are configured to do so
		if (provider.isAllowJMX()) {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			try {
				// Make the name and register or raise an error
				ObjectName name = new ObjectName("oracle.sites.nio.cache:type=CacheFileStore");
				// The ObjectName is fixed, so a second store in the same JVM gets
				// InstanceAlreadyExistsException. That is only logged, and the store then runs
				// without JMX.
				mbs.registerMBean(this, name);
			} catch (InstanceAlreadyExistsException | MBeanRegistrationException | NotCompliantMBeanException
					| MalformedObjectNameException e) {
				// Errors from creating the ObjectName or registering the MBean
				log.error("JMX setup has failed : " + e);
			}
		}

		// Start the cluster monitor for inter-instance comms
		new Thread(new CacheClusterMonitor()).start();
	}

	/**
	 * @see java.nio.file.FileStore#getAttribute(java.lang.String)
	 */
	@Override
	public Object getAttribute(String attribute) throws IOException {
		return proxyFileStore.getAttribute(attribute);
	}

	/**
	 * @see java.nio.file.FileStore#getFileStoreAttributeView(java.lang.Class)
	 */
	@Override
	public <V extends FileStoreAttributeView> V getFileStoreAttributeView(Class<V> type) {
		return proxyFileStore.getFileStoreAttributeView(type);
	}

	/**
	 * @see java.nio.file.FileStore#getTotalSpace()
	 */
	@Override
	public long getTotalSpace() throws IOException {
		return proxyFileStore.getTotalSpace();
	}

	/**
	 * @see java.nio.file.FileStore#getUnallocatedSpace()
	 */
	@Override
	public long getUnallocatedSpace() throws IOException {
		return proxyFileStore.getUnallocatedSpace();
	}

	/**
	 * @see java.nio.file.FileStore#getUsableSpace()
	 */
	@Override
	public long getUsableSpace() throws IOException {
		return proxyFileStore.getUsableSpace();
	}

	/**
	 * @see java.nio.file.FileStore#isReadOnly()
	 */
	@Override
	public boolean isReadOnly() {
		return proxyFileStore.isReadOnly();
	}

	/**
	 * @see java.nio.file.FileStore#name()
	 */
	@Override
	public String name() {
		// name() and type() return fixed strings, whereas the other FileStore queries report the
		// proxied store's values.
		return "cacheFileStore";
	}

	/**
	 * @see java.nio.file.FileStore#supportsFileAttributeView(java.lang.Class)
	 */
	@Override
	public boolean supportsFileAttributeView(Class<? extends FileAttributeView> attributeViewType) {
		return proxyFileStore.supportsFileAttributeView(attributeViewType);
	}

	/**
	 * @see java.nio.file.FileStore#supportsFileAttributeView(java.lang.String)
	 */
	@Override
	public boolean supportsFileAttributeView(String attributeViewName) {
		return proxyFileStore.supportsFileAttributeView(attributeViewName);
	}

	/**
	 * @see java.nio.file.FileStore#type()
	 */
	@Override
	public String type() {
		return "localCache";
	}

	/**
	 * Starts a timer instance to manage periodic clean-up operations.
	 * <p>
	 * The clean-up operations remove {@link CacheFileInstance} objects that
	 * have expired.
	 */
	protected void startTimer() {
		// Create the timer, based on the interval in the static definition in
		// this class
		TimerTask cacheTimerTask = new CacheCleanupTimerTask(this);
		// The timer thread is a daemon, so it does not keep the JVM alive. The first run comes one
		// interval after start, then one every interval.
		timer = new Timer(true);
		// Expiry is checked only on these ticks. For example, an entry that expires 1 second after
		// a tick stays cached until the next tick, about 14 seconds later.
		timer.schedule(cacheTimerTask, CACHE_INTERVAL, CACHE_INTERVAL);
	}

	/**
	 * Cancels the clean-up {@link Timer}.
	 */
	protected void stopTimer() {
		// Cancel the cache cleanup timer
		if (timer != null) {
			timer.cancel();
			// Clearing the field makes a second stopTimer call do nothing.
			timer = null;
		}
	}

	/**
	 * Generates a key for the cache based on the file's URI.
	 *
	 * @param cachePath
	 *            the path of the file to generate the key for
	 * @return {@link String}
	 */
	protected String getCacheKey(CachePath cachePath) {
		// The key comes from the real path's URI, so two CachePaths that resolve to the same real
		// file share one entry. The same string is sent to the cluster provider and comes back in
		// cluster events.
		return cachePath.getRealPath().toUri().toString();
	}

	/**
	 * Helper method that uses {@link #getCacheKey getCacheKey} to calculate the
	 * cache key and looks up the cached instance.
	 *
	 * @param cachePath
	 *            the path of the file to generate the key for
	 * @return {@link CacheFileInstance}
	 */
	protected CacheFileInstance lookupCacheFileInstance(CachePath cachePath) {
		// Call the String based method
		return lookupCacheFileInstance(getCacheKey(cachePath));
	}

	/**
	 * Looks up the cached instance for the given cache key.
	 *
	 * @param cacheKey
	 *            the generated cache key for the request
	 * @return {@link CacheFileInstance}
	 */
	protected CacheFileInstance lookupCacheFileInstance(String cacheKey) {
		CacheFileInstance instance = null;
		synchronized (cachedFiles) {
			// Returns null for an unknown key. Unlike createCacheInstance, it neither counts a
			// request nor refreshes the expiration.
			instance = cachedFiles.get(cacheKey);
		}
		return instance;
	}

	/**
	 * Helper method that uses {@link #getCacheKey getCacheKey} to calculate the
	 * cache key. If the cache file instance does not exist, it will be created
	 * and stored in the memory or disk cache, depending on its size.
	 * <p>
	 * Empty files are not cached and {@code null} is returned for them.
	 *
	 * @param cachePath
	 *            the path of the file to generate the key for
	 * @param realPath
	 *            the proxied path to the target file
	 * @return {@link CacheFileInstance}
	 * @throws IOException
	 */
	protected CacheFileInstance createCacheInstance(CachePath cachePath, Path realPath) throws IOException {
		// Get the current existence of the instance
		CacheFileInstance instance = null;

		// The input stream is used to copy file contents into the cache
		InputStream input = null;

		// The whole miss path runs while holding the map lock, so concurrent requests for one key
		// load the file only once. Other cache lookups wait until a large copy finishes.
		try {
			// Synch on the cache list for this addition
			synchronized (cachedFiles) {
				// Count the request
				totalRequests++;

				// Get the key from the path
				String cacheKey = getCacheKey(cachePath);

				// Does this instance already exist?
				instance = cachedFiles.get(cacheKey);
				// Every exit from the miss branch returns or throws inside the lock, so the code
				// after the try block runs only for an existing entry.
				if (instance == null) {
					// Start with a nonexistent file exception
					if (!Files.exists(realPath)) {
						// Thrown after totalRequests was already incremented, so a request for a
						// missing file still lowers the hit percentage.
						throw new NoSuchFileException(cacheKey);
					}

					// The instance will be created and set with the steps
					// below.
					instance = new CacheFileInstance();
					instance.setCacheKey(cacheKey);

					// Keys containing "test" in any letter case are passed to log.trace without
					// the isTraceEnabled check the other trace calls use.
					if (cacheKey.toLowerCase().indexOf("test") != -1) {
						log.trace("cacheKey=" + cacheKey);
					}
					// The size is read through cachePath, while the contents below are read from
					// realPath.
					long fileSize = Files.size(cachePath);
					instance.setFileSize(fileSize);

					// Zero size files should simply be passed through without
					// the cache in place
					if (fileSize == 0) {
						// An empty file is never put in the map. Each request for it therefore
						// counts again and checks the file again.
						if (log.isTraceEnabled()) {
							log.trace("Empty file, not cached: " + cacheKey + " size=" + fileSize);
						}

						// Returning null indicates pass through
						return null;
					}

					// Simplest optimization is to load small files in memory,
					// compared to the cutoff property
					if (provider.getMemoryCutoff() >= fileSize) {
						// The memory branch is chosen when the size is at most the cutoff. For
						// example, with a cutoff of 1024, a 500-byte or a 1024-byte file goes to
						// memory and a 2000-byte file goes to disk.
						input = Files.newInputStream(realPath);
						// The int cast assumes the cutoff keeps in-memory file sizes within int
						// range.
						byte[] bytes = new byte[(int) fileSize];
						input.read(bytes);
						input.close();
						// Clearing input keeps the finally block from closing the stream a second
						// time.
						input = null;

						if (log.isTraceEnabled()) {
							log.trace("memory cached: " + cacheKey + " size=" + fileSize);
						}
						instance.setFileInMemory(bytes);
						// The expiry is an absolute time. For example, a memory expiration of
						// 60000 at now = 1,000,000 gives 1,060,000.
						instance.setExpirationTime(provider.getMemoryExpiration() + System.currentTimeMillis());

					} else {
						// Use the real path passed in and the provider's temp
						// object settings
						Path tempFile = Files.createTempFile(provider.getDiskCachePrefix(), provider.getDiskCacheSuffix());
						// createTempFile has already made an empty file at tempFile, so the copy
						// needs REPLACE_EXISTING or it would throw FileAlreadyExistsException.
						Files.copy(realPath, tempFile, StandardCopyOption.REPLACE_EXISTING);
						instance.setFileOnDisk(tempFile);

						long diskExpiration = provider.getDiskFileExpiration();
						// A disk expiration of zero or less is stored unchanged. The timer skips
						// expiry values of zero or less, so such an entry is not expired at
						// creation.
						if (diskExpiration > 0)
							diskExpiration += System.currentTimeMillis();
						instance.setExpirationTime(diskExpiration);
						if (log.isTraceEnabled()) {
							log.trace("disk cached: " + cacheKey + " size=" + fileSize);
						}
					}

					// Now it is ready, add it to the cache
					cachedFiles.put(cacheKey, instance);

					// Share with the other members
					provider.getCacheFileProvider().put(cacheKey, new CacheFileMagic());

					// A newly created entry is counted as a request but not as a hit.
					return instance;
				}
			}
		} catch (IOException ioe) {
			if (log.isTraceEnabled()) {
				log.trace("createCacheInstance error: " + getCacheKey(cachePath) + " exception: " + ioe);
			}
			// The exception is rethrown unchanged after tracing, and the finally block still
			// closes a stream left open by a failed read.
			throw ioe;
		} finally {
			// Close the inputstream
			if (input != null) {
				// Non-null only when the memory read failed before its own close.
				input.close();
			}
		}

		// If the instance exists, set new the expire time for the instance and
		// return it
		if (instance != null) {
			// Another use the file
			totalHits++;

			// Set the new expiration time for memory or disk file instance
			long newExpiration = (instance.getFileInMemory() != null) ? provider.getMemoryExpiration() + System.currentTimeMillis()
					: provider.getDiskFileExpiration() + System.currentTimeMillis();
			// The entry kind is told apart by whether its bytes are in memory. The new expiry uses
			// the provider's current setting plus now.
			instance.setExpirationTime(newExpiration);
		}
		// Return the already cached instance
		return instance;
	}

	/**
	 * Forces the expiration times to be reset for all cached file instances.
	 * The new expiration times are based on the current values of the
	 * memexpiration and diskexpiration properties.
	 */
	private void recalculateExpirations() {
		// Start with now
		long now = System.currentTimeMillis();

		// Set based on in-memory status
		synchronized (cachedFiles) {
			for (CacheFileInstance instance : cachedFiles.values()) {
				// Every entry, including one whose expiry was zero, gets a fresh absolute time of
				// now plus its kind's current setting.
				long newExpiration = (instance.getFileInMemory() != null) ? provider.getMemoryExpiration() : provider.getDiskFileExpiration();
				instance.setExpirationTime(newExpiration + now);
			}
		}
	}

	/**
	 * Helper method purge a {@link CacheFileInstance} object from the cache.
	 * Conditions for elimination depend on the current active users and the
	 * force flag. If the instance can be removed, any temporary files used for
	 * storage are also removed.
	 *
	 * @param cachePath
	 *            the path of the file to generate the key for
	 * @param force
	 *            if true, force a file purge. Ignore active users as well.
	 * @return {@code true} if the instance was removed
	 */
	protected boolean purgeInstance(CachePath cachePath, boolean force) {
		// Call the String based method
		return purgeInstance(getCacheKey(cachePath), force);
	}

	/**
	 * Helper method purge a {@link CacheFileInstance} object from the cache.
	 * Conditions for elimination depend on the current active users and the
	 * force flag. If the instance can be removed, any temporary files used for
	 * storage are also removed.
	 * 
	 * @param cacheKey
	 *            the generated cache key for the request
	 * @param force
	 *            if true, force a file purge. Ignore active users as well.
	 * @return {@code true} if the instance was removed
	 */
	protected boolean purgeInstance(String cacheKey, boolean force) {
		// Get the current existence of the instance
		boolean isCached = false;

		// Synch on the cache list for this purge
		synchronized (cachedFiles) {
			// The instance can be removed when it has no active users or
			// when the purge is forced
			CacheFileInstance instance = cachedFiles.get(cacheKey);
			if (log.isTraceEnabled()) {
				if (instance != null) {
					log.trace("purgeInstance entry: " + cacheKey + " active=" + instance.getActiveCount() + " size=" + instance.getFileSize()
							+ " force=" + force);
				}
			}
			if (instance != null) {
				// An entry still in use is left in the map and false is returned. If it stays
				// expired, the timer tries again on each later tick.
				if (instance.getActiveCount() == 0 || force) {
					isCached = true;
					// The entry is removed from the map before its file is deleted, so lookups
					// made after this point no longer find it.
					cachedFiles.remove(cacheKey);
					if (log.isTraceEnabled()) {
						log.trace("purgeInstance remove: " + cacheKey + ", disk=" + instance.getFileOnDisk());
					}

					// If the instance was a disk cache, remove it from the
					// filesystem
					Path fileOnDisk = instance.getFileOnDisk();
					if (fileOnDisk != null) {
						try {
							// A failed delete is only traced; the entry stays removed, and true is
							// still returned.
							Files.deleteIfExists(fileOnDisk);
							log.trace("purgeInstance deleted: " + fileOnDisk.toString());

						} catch (IOException e) {
							// Log the failure and carry on
							log.trace("purgeInstance delete failed: " + cacheKey + " exception=" + e);
						}
					}
				}
			}

			// Not in the cache so nothing to do
			if (instance == null && log.isTraceEnabled()) {
				log.trace("purgeInstance cacheKey not found: " + cacheKey);
			}
		}
		// True only when an entry was found and removed, and false when it was absent or still had
		// active users.
		return isCached;
	}

	/**
	 * Timer based clean up for expired cache entries. Parent class is
	 * {@link TimerTask}. Scheduled by the timer and run at the cache interval.
	 *
	 */
	public final class CacheCleanupTimerTask extends TimerTask {

		// The file store instance this handler is attached to
		private CacheFileStore fileStore;

		public CacheCleanupTimerTask(CacheFileStore fileStore) {
			this.fileStore = fileStore;
		}

		// Don't jump into another instance of the task from the timer
		boolean timerGate = false;

		/**
		 * Collects the expired cache entries and purges them. Overlapping runs
		 * are skipped.
		 */
		public void run() {
			// Quick, non-overlapping run
			if (timerGate)
				return;
			// The gate is set before the work and cleared after the purges, so a run that starts
			// while it is set returns at once.
			timerGate = true;
			if (fileSystem.isOpen()) {
				// Work under one synch, make an alist first
				ArrayList<String> expiredFiles = new ArrayList<String>();

				// This tight old Java loop just for readability
				synchronized (cachedFiles) {
					// Now is taken once for the whole pass, and entries with an expiry of zero or
					// less never count as expired.
					long now = System.currentTimeMillis();
					for (Map.Entry<String, CacheFileInstance> entry : cachedFiles.entrySet()) {
						long expiry = entry.getValue().getExpirationTime();
						if (expiry > 0) {
							if (now > entry.getValue().getExpirationTime()) {
								// Keys are only gathered here. purgeInstance removes map entries,
								// and doing that while iterating entrySet would throw
								// ConcurrentModificationException.
								expiredFiles.add(entry.getKey());
							}
						}
					}
				}
				for (String cacheKey : expiredFiles) {

					if (log.isTraceEnabled()) {
						log.trace("Timer expired: " + cacheKey);
					}
					// The provider's isExpireActive setting decides whether entries still in use
					// are purged. The expire call goes to the cluster provider for every collected
					// key, even when the local purge returned false.
					purgeInstance(cacheKey, provider.isExpireActive());
					provider.getCacheFileProvider().expire(cacheKey);
				}

				timerGate = false;
			}
		}
	} // TIMER CLASS

	/**
	 * Listens for cluster messages to identify externally expired cache
	 * instances.
	 * 
	 */
	public final class CacheClusterMonitor implements Runnable {
		/**
		 * Gets the {@link CacheFileEvent} objects from the cluster provider and
		 * purges the instances they name, except for events of type 1.
		 */
		public void run() {
			// Loops until the owning file system reports closed, checking the flag before each
			// event fetch.
			while (fileSystem.isOpen()) {
				CacheFileEvent event = fileSystem.getCacheFileProvider().getCacheFileEvent();
				if (event != null) {
					log.trace("Cluster event: " + event.toString());
					int type = event.getEventType();
					// Events of type 1 are only traced. Any other type purges the local entry
					// under the same active-user rule as the timer.
					if (type != 1) {
						if (log.isTraceEnabled()) {
							log.trace("External expired: " + event.getCacheKey() + ", type=" + type);
						}
						purgeInstance(event.getCacheKey(), provider.isExpireActive());
					}
				}
			}
		}
	} // CLUSTER CLASS

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getName()
	 */
	@Override
	public String getName() {
		return "cacheFileStore";
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getCacheRequests()
	 */
	@Override
	public long getCacheRequests() {
		// The counters are read and reset without taking the map lock.
		return totalRequests;
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getCacheHits()
	 */
	@Override
	public long getCacheHits() {
		return totalHits;
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getCachedSize()
	 */
	@Override
	public long getCachedSize() {
		// Returns the number of cached entries, not a byte total.
		return cachedFiles.size();
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getCachedInMemory()
	 */
	@Override
	public long getCachedInMemory() {
		long cacheCount = 0;
		synchronized (cachedFiles) {
			// Each entry is counted by which storage it holds, so the memory and disk counts
			// together cover the entries that have one.
			for (CacheFileInstance instance : cachedFiles.values()) {
				if (instance.getFileInMemory() != null)
					cacheCount++;
			}
		}
		return cacheCount;
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getCachedOnDisk()
	 */
	@Override
	public long getCachedOnDisk() {
		long cacheCount = 0;
		synchronized (cachedFiles) {
			for (CacheFileInstance instance : cachedFiles.values()) {
				if (instance.getFileOnDisk() != null)
					cacheCount++;
			}
		}
		return cacheCount;
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#resetCounters()
	 */
	@Override
	public void resetCounters() {
		totalRequests = 0;
		totalHits = 0;
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getMemoryCutoff()
	 */
	@Override
	public long getMemoryCutoff() {
		return provider.getMemoryCutoff();
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getMemoryExpiration()
	 */
	@Override
	public long getMemoryExpiration() {
		return provider.getMemoryExpiration();
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getDiskFileExpiration()
	 */
	@Override
	public long getDiskFileExpiration() {
		return provider.getDiskFileExpiration();
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#setMemoryCutoff(long)
	 */
	@Override
	public long setMemoryCutoff(long memoryCutoff) {
		// Negative values are ignored, and the value in force is returned so the caller can tell
		// whether the change took. Because empty files are never cached, a cutoff of 0 sends every
		// cached file to disk.
		if (memoryCutoff >= 0)
			provider.setMemoryCutoff(memoryCutoff);
		return getMemoryCutoff();
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#setMemoryExpiration(long)
	 */
	@Override
	public long setMemoryExpiration(long expireMs) {
		// Values of 999 or less are ignored; for example, 500 leaves the setting unchanged and
		// returns the old value. An accepted value resets every entry's expiry from now.
		if (expireMs > 999) {
			provider.setMemoryExpiration(expireMs);

			// Recompute any already known expirations
			recalculateExpirations();
		}
		return getMemoryExpiration();
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#setDiskFileExpiration(long)
	 */
	@Override
	public long setDiskFileExpiration(long expireMs) {
		// Disk expiration also accepts 0
		if (expireMs > 999 || expireMs == 0) {
			// Zero is accepted here, unlike the memory setting. New disk entries then keep an
			// expiry of 0, which the timer skips.
			provider.setDiskFileExpiration(expireMs);

			// Recompute any already known expirations
			recalculateExpirations();
		}
		return getDiskFileExpiration();
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#getCacheHitPercent()
	 */
	@Override
	public long getCacheHitPercent() {
		long percentage = 0;
		if (totalRequests > 0) {
			if (totalHits > 0) {
				// Integer percentage with truncation: for example, 3 hits in 4 requests gives 75,
				// and 2 in 3 gives 66.
				percentage = (totalHits * 100) / totalRequests;
			}
		}
		return percentage;
	}

	/**
	 * @see oracle.sites.nio.filesystem.cache.CacheFileStoreMBean#resetCache()
	 */
	@Override
	public void resetCache() {
		// Iterate the cache and purge each item
		ArrayList<CacheFileInstance> instances = new ArrayList<CacheFileInstance>();

		// This tight old Java loop just for readability
		synchronized (cachedFiles) {
			// The entries are copied under the lock first, because purgeInstance removes them from
			// the map. The purge is forced, so entries still in use are removed too.
			for (CacheFileInstance instance : cachedFiles.values()) {
				instances.add(instance);
			}
		}

		// Purge each entry found in the loop
		for (CacheFileInstance purgeThis : instances) {
			if (log.isTraceEnabled()) {
				log.trace("JMX manually expired and purged: " + purgeThis.getCacheKey());
			}
			purgeInstance(purgeThis.getCacheKey(), true);
		}
	}
}

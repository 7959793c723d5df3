/*
 * Static entry point to the product configuration store: every public method delegates to the
 * single ConfigurationStore constant JSON_STORE, which creates one JsonKeyValueStore when the enum
 * class loads. Setup is lazy and in two stages, each guarded by double-checked locking: first a
 * linked cache and SecureUtils are attached, then, once the store reports ready, the store is
 * initialized exactly once. The plain getters force the first stage, while the simplified getters
 * pass the current stage flag and so never start it themselves. Writable and in-memory stores are
 * new wrappers built over the same shared store on each call.
 */
package COM.AldeNo.Properties;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Util.SecureUtils;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton factory for {@link KeyValueStore} implementations and
 * {@link WritableKeyValueStore} implementations.
 * 
 */
public class KeyValueStoreProvider {

	private static final Log keyValueStoreProviderLog = LogFactory.getLog("oracle.wcsites.keyValueStoreProvider");

	/**
	 * Default store JSON
	 */
	private static final ConfigurationStore DEFAULT_STORE = ConfigurationStore.JSON_STORE;

	/**
	 * Name for the KeyValueStoreCache
	 */
	public static final String KEY_VALUE_STORE_CACHE_NAME = "KeyValueStoreCache";
	/**
	 * Key for Local server node id
	 */
	public static final String LOCAL_SERVER_NODE_KEY = "sites.node";

	/**
	 * Cluster identifier
	 */
	public static final String CLUSTER_ID_KEY = "cluster.nodes";

	/**
	 * Satellite properties will be categorized as Satellite.
	 */
	public static final String SATELLITE_PROPERTIES_CATEGORY = "Satellite";

	/**
	 * Custom Properties category
	 */
	public static final String CUSTOM_PROPERTIES_CATEGORY = "Custom";

	/**
	 * Category for servlet request properties.
	 */
	public static final String SERVLET_REQUEST = "ServletRequest";

	/**
	 * Constant mapped to the name of the file
	 */
	public static final String JSON_FILE = "wcs_properties.json";

	/**
	 * NIO configuration dir
	 */
	public static final String NIO_CONFIG_DIR = "dbasefs:///Shared/config";

	/**
	 * Minimum cache size.
	 */
	static final int MIN_CACHE_SIZE = 300;

	/**
	 * <p>
	 * Checks if the default store is ready.
	 * </p>
	 * 
	 * @return {@code true} if the backend (config source) for the store is ready
	 */
	public static boolean isStoreReady() {
		// Once the store has been initialized, JSON_STORE reports ready without asking the store
		// again.
		return DEFAULT_STORE.isReady();
	}

	/**
	 * <p>
	 * Get the default READ-ONLY <em>product configuration store</em>, with
	 * the linked cache and secure utils initialized.
	 * </p>
	 * 
	 * @return the read-only KeyValueStore
	 */
	public static KeyValueStore getStore() {
		return DEFAULT_STORE.getStore();
	}

	/**
	 * Get the READ-ONLY <em>product configuration store</em> without forcing
	 * the initialization of the linked cache and secure utils.
	 * 
	 * @return the read-only KeyValueStore
	 */
	public static KeyValueStore getSimplifiedStore() {
		// Passing the current flag means this call adds cache and utils only if they are already
		// there, yet it still initializes the store when it is ready.
		return DEFAULT_STORE.getStore(DEFAULT_STORE.isCacheAndUtilsInitialized());
	}

	/**
	 * <p>
	 * Get the default WRITABLE <em>product configuration store</em>.
	 * </p>
	 * 
	 * @return the writable store
	 */
	public static WritableKeyValueStore getWritableStore() {
		return DEFAULT_STORE.getWritableStore(true);
	}

	/**
	 * <p>
	 * Get the default WRITABLE <em>product configuration store</em> without
	 * forcing the initialization of the linked cache and secure utils.
	 * </p>
	 * 
	 * @return the simplified writable store
	 */
	public static WritableKeyValueStore getSimplifiedWritableStore() {
		return DEFAULT_STORE.getWritableStore(DEFAULT_STORE.isCacheAndUtilsInitialized());
	}

	/**
	 * <p>
	 * Get a writable in-memory {@link WritableKeyValueStore} over the default
	 * store.
	 * </p>
	 * 
	 * @return a writable in-memory {@link WritableKeyValueStore} over the
	 *         default store.
	 */
	public static WritableKeyValueStore getWritableInMemoryStore() {
		// Returns a new wrapper on each call; unlike the writable store, it receives no
		// LinkedCache.
		return DEFAULT_STORE.getWritableInMemoryStore(true);
	}

	/**
	 * Reload the default store.
	 */
	public static void reloadStore() {
		DEFAULT_STORE.reloadStore();
	}

	private enum ConfigurationStore {
		JSON_STORE() {
			@Override
			protected KeyValueStore createStore() {
				return new JsonKeyValueStore();
			}

			@Override
			protected boolean isReady(KeyValueStore kvs) {
				// Once initialized is set the answer is fixed at true, which also keeps getStore
				// from entering its initialization block again.
				if (!initialized) {
					JsonKeyValueStore jkvs = JsonKeyValueStore.class.cast(kvs);
					return jkvs.isReady();
				}
				return true;
			}

			@Override
			protected void initStore(KeyValueStore kvs) {
				JsonKeyValueStore jkvs = JsonKeyValueStore.class.cast(kvs);
				jkvs.initialize();
			}

			@Override
			protected WritableKeyValueStore createWritableStore(final KeyValueStore kvs, final LinkedCache lc,
					final SecureUtils secureUtils, final boolean addCacheAndUtils) {
				JsonKeyValueStore jkvs = JsonKeyValueStore.class.cast(kvs);
				// Without cache and utils the wrapper is built from the store alone; with them it
				// also gets the LinkedCache and SecureUtils captured by getStore.
				if (addCacheAndUtils) {
					return new WritableJsonKeyValueStore(jkvs, lc, secureUtils);
				}
				return new WritableJsonKeyValueStore(jkvs);
			}

			@Override
			protected WritableKeyValueStore createWritableInMemoryStore(final KeyValueStore kvs,
					final SecureUtils secureUtils, final boolean addCacheAndUtils) {
				JsonKeyValueStore jkvs = JsonKeyValueStore.class.cast(kvs);
				if (addCacheAndUtils) {
					return new WritableInMemoryKeyValueStore(jkvs, secureUtils);
				}
				return new WritableInMemoryKeyValueStore(jkvs);
			}

			@Override
			protected boolean reloadStore(KeyValueStore kvs) {
				JsonKeyValueStore jkvs = JsonKeyValueStore.class.cast(kvs);
				return jkvs.reload();
			}

			@Override
			protected void setUtilsIntoStore(KeyValueStore kvs, SecureUtils secureUtils) {
				JsonKeyValueStore jkvs = JsonKeyValueStore.class.cast(kvs);
				jkvs.setSecureUtils(secureUtils);
			}
		};

		/**
		 * KeyValueStore obtained by enum instance.
		 */
		private KeyValueStore kvs;

		/**
		 * Instance variable for keeping the instance of {@link LinkedCache}
		 * object associated with the enum instance.
		 */
		private LinkedCache lc = null;

		/**
		 * The SecureUtils instance is obtained only once the cache and utils
		 * are initialized.
		 */
		private SecureUtils secureUtils = null;

		/**
		 * Volatile so the unsynchronized first check in getStore sees a true written under the
		 * lock; it is written only after lc and secureUtils, so a reader that sees true also sees
		 * those fields.
		 */
		private volatile boolean cacheAndUtilsInitialized = false;

		/**
		 * Variable to ensure that the initStore method will be called only once.<br/>
		 * Note that it is static to ensure that the kvs is initialized only once
		 * 
		 * */
		private static volatile boolean initialized = false;

		/**
		 * Runs once, when the enum class loads, so the store exists before any getter is called
		 * but is not yet initialized.
		 */
		ConfigurationStore() {
			keyValueStoreProviderLog.debug("Creating key-value store.");
			this.kvs = this.createStore();

		}

		protected abstract KeyValueStore createStore();

		protected abstract boolean isReady(KeyValueStore kvs);

		protected abstract void initStore(KeyValueStore kvs);

		protected abstract void setUtilsIntoStore(final KeyValueStore kvs, final SecureUtils secureUtils);

		protected abstract WritableKeyValueStore createWritableStore(KeyValueStore kvs, LinkedCache lc,
				SecureUtils secureUtils, boolean addCacheAndUtils);

		protected abstract WritableKeyValueStore createWritableInMemoryStore(KeyValueStore kvs,
				SecureUtils secureUtils, boolean addCacheAndUtils);

		protected abstract boolean reloadStore(final KeyValueStore kvs);

		protected boolean isCacheAndUtilsInitialized() {
			return this.cacheAndUtilsInitialized;
		}

		protected boolean isReady() {
			return this.isReady(this.kvs);
		}

		protected void reloadStore() {
			this.reloadStore(this.kvs);
		}

		protected KeyValueStore getStore() {
			return this.getStore(true);
		}

		protected KeyValueStore getStore(boolean addCacheAndUtils) {
			// Double-checked lock on this constant: the outer check keeps the common path
			// lock-free, and the inner one stops two threads from both building the cache.
			if (!this.cacheAndUtilsInitialized && addCacheAndUtils) {
				synchronized (this) {
					if (!this.cacheAndUtilsInitialized && addCacheAndUtils) {
						try {
							LinkedCache linkedCache = createLinkedCache();
							SecureUtils initializedSecureUtils = SecureUtils.INSTANCE;
							this.setUtilsIntoStore(this.kvs, initializedSecureUtils);
							this.lc = linkedCache;
							this.secureUtils = initializedSecureUtils;
							this.cacheAndUtilsInitialized = true;
							// Reloading lets a store that was initialized before the utils existed
							// pick them up; when it is not yet initialized, the block below
							// initializes it with the utils already set.
							if(initialized) {
								reloadStore();//Only if the store has already been initialized, else it is initialized below.
							}
						} catch (Exception ex) {
							// Any failure rolls back all three fields, so a later call with
							// addCacheAndUtils true tries again.
							this.cacheAndUtilsInitialized = false;
							this.lc = null;
							this.secureUtils = null;
							keyValueStoreProviderLog.error(
									"Error initializing Linked-Cache or COM.AldeNo.Util.SecureUtils instance - "
											+ ex, ex);
						}
					}
				}
			}
			// Runs on every call, whether or not the cache stage succeeded; if the store is not
			// ready, it is returned uninitialized and a later call retries. The lock is on the
			// enum class because initialized is static.
			if(!initialized && isReady()) {
				synchronized (ConfigurationStore.class) {
					if(!initialized && isReady()) {
						this.initStore(this.kvs);
						initialized = true;
					}
				}
			}
			return kvs;
		}

		protected WritableKeyValueStore getWritableStore(boolean addCacheAndUtils) {
			// Java evaluates arguments left to right, so getStore runs before lc and secureUtils
			// are read, and any values it has just set are passed on.
			return this.createWritableStore(this.getStore(addCacheAndUtils), this.lc, this.secureUtils, addCacheAndUtils);
		}

		protected WritableKeyValueStore getWritableInMemoryStore(boolean addCacheAndUtils) {
			return this.createWritableInMemoryStore(this.getStore(addCacheAndUtils), this.secureUtils, addCacheAndUtils);
		}

		/**
		 * Creates a new {@link LinkedCache} if one does not exist else returns
		 * the existing one.
		 * 
		 * @return the key-value store cache
		 */
		private LinkedCache createLinkedCache() {
			// The region settings are fixed here, with 86400 (24 * 60 * 60) for both long limits,
			// and they are passed on every call, including when the named region already exists.
			CacheRegionConfig cacheRegionConfig = new CacheRegionConfigImpl(1000, false, 24 * 60 * 60L,
					24 * 60 * 60L, false, false, 0L);
			LinkedCache kvStoreCache = LinkedCacheProvider.INSTANCE.createIfAbsent(KEY_VALUE_STORE_CACHE_NAME,
					cacheRegionConfig);
			return kvStoreCache;
		}

	}

}

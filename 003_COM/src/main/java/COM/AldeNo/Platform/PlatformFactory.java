/*
 * Creates the engine's platform services (cluster synchronizer, cache manager, request cacher,
 * event manager and JSP manager) from parsed platform descriptors. Every getter follows the same
 * order: a null descriptor yields null, a descriptor the base class knows gets a built-in
 * implementation, and anything else goes to the matching abstract hook of the concrete subclass,
 * where a null result means the service is unavailable. getPlatformFactory always returns a
 * FileSystemPlatformFactory for the given ftAppLogic. That application also supplies the
 * properties and the alias that prefixes debug messages.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Platform.Common.DefaultENGINEEventManager;
import COM.AldeNo.Platform.Common.DefaultMEMORYRequestCacher;
import COM.AldeNo.Platform.FileSystem.FILESYSTEMCacheManager;
import COM.AldeNo.Platform.FileSystem.FILESYSTEMClusterSynchronizer;
import COM.AldeNo.Platform.FileSystem.FILESYSTEMJSPManager;
import COM.AldeNo.Platform.FileSystem.FileSystemPlatformFactory;
import COM.AldeNo.Platform.FileSystem.JMSCacheManager;
import COM.AldeNo.Platform.SystemEvents.EventManagerImpl;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class PlatformFactory {
    /**
     * Four category loggers; the cache manager getter writes to the sync logger, and request
     * caching writes to the blobserver logger.
     */
    final Log log_blobserver = LogFactory.getLog("oracle.wcsites.blobserver");
    final Log log_sync = LogFactory.getLog("oracle.wcsites.sync");
    final Log log_event = LogFactory.getLog("oracle.wcsites.event");
    final Log log_jsp = LogFactory.getLog("oracle.wcsites.jsp");
    protected final ftAppLogic m_App;
    protected final IProperties m_IProps;
    /**
     * Read once from app.alias() in the constructor, so every request log line names the
     * application.
     */
    protected final String alias;

    public static PlatformFactory getPlatformFactory(ftAppLogic m_App) {
        // A new factory is built on every call; nothing here caches it.
        PlatformFactory factory = new FileSystemPlatformFactory(m_App);
        return factory;
    }

    protected PlatformFactory(ftAppLogic app) {
        this.m_App = app;
        // The same ftAppLogic object is kept twice, once as the application and once as its
        // IProperties view, which is what JMSCacheManager receives.
        this.m_IProps = app;
       alias = app.alias();
    }

    protected abstract String getPlatformUI();

    public IFTClusterSynchronizer getClusterSynchronizer(ClusterSynchronizePlatform synchronizerType) {
        this.log_sync.debug(alias + " requesting cluster synchronizer.");
        if (synchronizerType == null) {
            this.log_sync.debug("\tCluster synchronization not available.");
            return null;
        } else if (synchronizerType.isFILESYSTEM()) {
            this.log_sync.debug("\tCluster synchronization provided by shared filesystem: " + synchronizerType.getPlatformUIString());
            return new FILESYSTEMClusterSynchronizer(synchronizerType);
        } else {
            IFTClusterSynchronizer synchronizer;
            if ((synchronizer = this.getPlatformClusterSynchronizer(synchronizerType)) != null) {
                return synchronizer;
            } else {
                this.log_sync.debug("\tCluster synchronization mechanism not supported by " + this.getPlatformUI() + ": " + synchronizerType.getPlatformUIString());
                this.log_sync.debug("\tCluster synchronization not available.");
                return null;
            }
        }
    }

    public IFTCacheManager getCacheManager(CacheManagerPlatform managerType) {
        this.log_sync.debug(alias + " requesting synchronized cache manager.");
        if (managerType == null) {
            this.log_sync.debug("\tSynchronized cache management not available.");
            return null;
        } else if (managerType.isFILESYSTEM()) {
            this.log_sync.debug("\tSynchronized cache management provided by shared filesystem: " + managerType.getPlatformUIString());
            // The key-value store is fetched from KeyValueStoreProvider on every call and handed
            // to the new filesystem cache manager.
            KeyValueStore kvStore = KeyValueStoreProvider.getStore();
            return new FILESYSTEMCacheManager(kvStore);
        } else if (managerType.isJMS()) {
            this.log_sync.debug("\tSynchronized cache management provided by JMS: " + managerType.getPlatformUIString());
            return new JMSCacheManager(this.m_IProps);
        } else {
            IFTCacheManager manager;
            if ((manager = this.getPlatformCacheManager(managerType)) != null) {
                return manager;
            } else {
                this.log_sync.debug("\tSynchronized cache management not supported by " + this.getPlatformUI() + ": " + managerType.getPlatformUIString());
                this.log_sync.debug("\tSynchronized cache management not available.");
                return null;
            }
        }
    }

	public IFTRequestCacher getRequestCacher(RequestCachePlatform cacheType, String cacheName) {
        this.log_blobserver.debug(alias + " requesting request cacher.");
        if (cacheType == null) {
            this.log_blobserver.debug("\tRequest caching not available.");
            return null;
        } else if (cacheType.isMEMORY()) {
            this.log_blobserver.debug("\tRequest caching provided by per engine memory: " + cacheType.getPlatformUIString());
            return new DefaultMEMORYRequestCacher(this.m_App, cacheName);
        } else {
            IFTRequestCacher cacher;
            if ((cacher = this.getPlatformRequestCacher(cacheType, cacheName)) != null) {
                return cacher;
            } else {
                this.log_blobserver.debug("\tRequest caching mechanism not supported by " + this.getPlatformUI() + ": " + cacheType.getPlatformUIString());
                this.log_blobserver.debug("\tRequest caching not available.");
                return null;
            }
        }
    }

	public IFTEventManager getEventManager(EventManagerPlatform engineType) {
        this.log_event.debug(alias + " requesting event manager.");
        if (engineType == null) {
            this.log_event.debug("\tEvent management not available.");
            return null;
        } else if (engineType.isENGINE()) {
            this.log_event.debug("\tEvent engine provided by content server engine: " + engineType.getPlatformUIString());
            // The advancedSysEvents system property defaults to "true", and only the exact string
            // "true" selects EventManagerImpl. An unset property therefore gives EventManagerImpl,
            // while "false" or "TRUE" gives DefaultENGINEEventManager.
            boolean advancedSysEvents = "true".equals(System.getProperty("advancedSysEvents", "true"));
            return advancedSysEvents ? new EventManagerImpl() : new DefaultENGINEEventManager(this.m_App);
        } else {
            IFTEventManager eventmanager;
            if ((eventmanager = this.getPlatformEventManager(engineType)) != null) {
                return eventmanager;
            } else {
                this.log_event.debug("\tEvent management mechanism not supported by " + this.getPlatformUI() + ": " + engineType.getPlatformUIString());
                this.log_event.debug("\ttEvent management not available.");
                return null;
            }
        }
    }

    /**
     * No platform descriptor is consulted: a filesystem JSP manager is always created, built from
     * the cs argument rather than m_App.
     */
    public IFTJSPManager getJSPManager(ftAppLogic cs) {
        this.log_jsp.debug(alias + " requesting JSP manager.");
        return new FILESYSTEMJSPManager(cs);
    }

    /**
     * Subclass hooks; each returns null for a descriptor it does not support, and the public
     * getter then logs that and returns null.
     */
    protected abstract IFTClusterSynchronizer getPlatformClusterSynchronizer(ClusterSynchronizePlatform synchronizerType);

    protected abstract IFTCacheManager getPlatformCacheManager(CacheManagerPlatform managerType);

    protected abstract IFTRequestCacher getPlatformRequestCacher(RequestCachePlatform cacheType, String cacheName);

    protected abstract IFTEventManager getPlatformEventManager(EventManagerPlatform engineType);
}

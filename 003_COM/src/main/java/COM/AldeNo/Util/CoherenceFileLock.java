package COM.AldeNo.Util;

import com.tangosol.net.CacheFactory;
import com.tangosol.net.ConfigurableCacheFactory;
import com.tangosol.net.NamedCache;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CoherenceFileLock implements ftFileLock.IFileLocker {

    private static final String cacheConfigFile = "WCSitesCoherenceCacheConfig.xml";
    private static final String lockingCacheName = "wcsites_cache";

    private static final Log log = LogFactory.getLog("oracle.wcsites.filelock");

    public CoherenceFileLock () {
    }

    public void init() {
        if(isTomcat()) {
            initCache();
        }

        getCache();
    }

    public int lockFile (String sFile, boolean bLock) {
        NamedCache lockingCache = getCache();
        if (bLock) {
            return _lockFile(sFile, lockingCache);
        }
        return _unlockFile(sFile, lockingCache);
    }
    
    /**
     *  Dummy implementation since we don't need the touch file approach now.
     */
    public boolean touchFile( String filename ) {
       return true;
    }

    /**
     * We dont need the File touch time since we are using the Coherence locking instead.
     */
    public long getFileTouchTime( String filename ) {
      return 0;
    }

    private int _lockFile(String sFile, NamedCache lockingCache) {
        if (lockingCache.lock(sFile)) {
            log.trace("Locked: " + sFile);
            return 1;
        } else {
            log.trace("Already locked: " + sFile);
            return 0;
        }
    }

    private int _unlockFile(String sFile, NamedCache lockingCache) {
        if (lockingCache.unlock(sFile)) {
            log.trace("Unlocked: " + sFile);
            return 1;
        } else {
            log.trace("Already unlocked: " + sFile);
            return 0;
        }
    }

    /*
    * Used only for Tomcat
    */
    private void initCache( )
    {
        // ensure that cache factory is initialised
        CacheFactory.ensureCluster();
    }
    private NamedCache getCache( )
    {
        ClassLoader classLoader = CoherenceFileLock.class.getClassLoader();

        final ConfigurableCacheFactory factory =
              CacheFactory.getCacheFactoryBuilder().getConfigurableCacheFactory( cacheConfigFile, classLoader );
        NamedCache cache = factory.ensureCache( lockingCacheName, classLoader );
        return cache;
    }

    private boolean isTomcat() {
        String catalinaBase = System.getProperty("catalina.base");
        
        if (StringUtils.isNotBlank(catalinaBase)) {
            return true;
        } else {
            return false;
        }

    }
    
}

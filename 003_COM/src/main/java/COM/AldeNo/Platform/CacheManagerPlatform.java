/*
 * Maps a configuration string to one of two shared instances, FILESYSTEM or JMS, which
 * PlatformFactory.getCacheManager uses to choose a cache manager implementation. Callers test the
 * result with isFILESYSTEM and isJMS, which compare the stored platform number.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheManagerPlatform {
    private static final int s_nFILESYSTEM = 0;
    private static final int s_nJMS = 1;
    private static final CacheManagerPlatform FILESYSTEM;
    private static final CacheManagerPlatform JMS;
    private int m_nPlatform;
    private String m_strPlatform;

    private CacheManagerPlatform(int nPlatform, String strPlatform) {
        m_nPlatform = nPlatform;
        m_strPlatform = strPlatform;
    }

    /**
     * Matching is exact and case-sensitive, so "jms" is not JMS. Every other input yields
     * FILESYSTEM; a value goodString accepts that is not "DEFAULT" logs a warning first, while
     * null, "DEFAULT" or a value goodString rejects falls back silently.
     */
    public static final CacheManagerPlatform parsePlatform(String strPlatform) {
        if ("JMS".equals(strPlatform)) {
            return JMS;
        } else if ("FILESYSTEM".equals(strPlatform)) {
            return FILESYSTEM;
        } else if (!"DEFAULT".equals(strPlatform) && ftUtil.goodString(strPlatform)) {
            Log logger = LogFactory.getLog("oracle.wcsites.cache.resultset");
            logger.warn("Invalid platform specification for cache management: " + strPlatform);
            return FILESYSTEM;
        } else {
            return FILESYSTEM;
        }
    }

    public final boolean isFILESYSTEM() {
        return this.m_nPlatform == 0;
    }

    public final boolean isJMS() {
        return this.m_nPlatform == 1;
    }

    public final String getPlatformUIString() {
        return this.m_strPlatform;
    }

    static {
        FILESYSTEM = new CacheManagerPlatform(0, "FILESYSTEM");
        JMS = new CacheManagerPlatform(1, "JMS");
    }
}

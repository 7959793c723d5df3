/*
 * Maps a configuration string to a request caching choice: the shared DEFAULT, NAS or MEMORY
 * instances, or a new FILESYSTEM instance whose UI string is the cache folder path, which
 * getCacheDir exposes. PlatformFactory.getRequestCacher consumes these descriptors.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestCachePlatform {
    private static final int s_nDEFAULT = 0;
    private static final int s_nNAS = 1;
    private static final int s_nMEMORY = 2;
    private static final int s_nFILESYSTEM = 3;
    public static final RequestCachePlatform DEFAULT = new RequestCachePlatform(0, "DEFAULT");
    public static final RequestCachePlatform NAS = new RequestCachePlatform(1, "NAS");
    public static final RequestCachePlatform MEMORY = new RequestCachePlatform(2, "MEMORY");
    public static String s_strRequestCacheProperty = null;
    private int m_nPlatform = 0;
    private String m_strPlatform = null;

    private RequestCachePlatform(int nPlatform, String strPlatform) {
        this.m_nPlatform = nPlatform;
        this.m_strPlatform = strPlatform;
    }

    public static final RequestCachePlatform parsePlatform(String strPlatform) {
        if ("DEFAULT".equals(strPlatform)) {
            return DEFAULT;
        } else if ("NAS".equals(strPlatform)) {
            return NAS;
        } else if ("MEMORY".equals(strPlatform)) {
            return MEMORY;
        } else {
            // Any other string is taken as a folder path. It is created if needed and accepted
            // only if it is then a directory and ftFileLock.checkLoadOk passes; for example, a
            // usable "/shared/cache" yields a FILESYSTEM descriptor whose getCacheDir returns
            // "/shared/cache".
            if (ftUtil.goodString(strPlatform)) {
                ftUtil.ensureFolder(strPlatform);
                if (ftUtil.isDirectory(strPlatform) && ftFileLock.checkLoadOk()) {
                    return new RequestCachePlatform(3, strPlatform);
                }
            }

            // Reached for null, for values goodString rejects and for paths that fail the folder
            // or lock check. Unlike ClusterSynchronizePlatform, every such case logs a warning
            // before returning DEFAULT.
            Log logger = LogFactory.getLog("oracle.wcsites.blobserver");
            logger.warn("Invalid platform specified for request caching: " + strPlatform);
            return DEFAULT;
        }
    }

    public final boolean isNAS() {
        return this.m_nPlatform == 1;
    }

    public final boolean isFILESYSTEM() {
        return this.m_nPlatform == 3;
    }

    public final boolean isMEMORY() {
        return this.m_nPlatform == 2;
    }

    public final boolean isDEFAULT() {
        return this.m_nPlatform == 0;
    }

    public final String getPlatformUIString() {
        return this.m_strPlatform;
    }

    public final String getCacheDir() {
        return this.isFILESYSTEM() ? this.m_strPlatform : null;
    }
}

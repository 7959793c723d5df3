/*
 * Turns a configuration string into a cluster synchronization choice: the shared DEFAULT or NAS
 * instances, or a new FILESYSTEM instance that carries a shared folder path as its UI string.
 * PlatformFactory.getClusterSynchronizer builds a filesystem synchronizer for the FILESYSTEM case
 * and hands the other cases to the concrete factory.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterSynchronizePlatform {
    private static final int s_nDEFAULT = 0;
    private static final int s_nNAS = 1;
    private static final int s_nFILESYSTEM = 2;
    public static final ClusterSynchronizePlatform DEFAULT = new ClusterSynchronizePlatform(0, "DEFAULT");
    public static final ClusterSynchronizePlatform NAS = new ClusterSynchronizePlatform(1, "NAS");
    private int m_nPlatform = 0;
    private String m_strPlatform = null;

    private ClusterSynchronizePlatform(int nPlatform, String strPlatform) {
        this.m_nPlatform = nPlatform;
        this.m_strPlatform = strPlatform;
    }

    public static final ClusterSynchronizePlatform parsePlatform(String strPlatform) {
        ClusterSynchronizePlatform platform = null;
        if ("NAS".equals(strPlatform)) {
            platform = NAS;
        } else if ("DEFAULT".equals(strPlatform)) {
            platform = DEFAULT;
        } else if (ftUtil.goodString(strPlatform)) {
            // Any value containing "@wcsites.share" is replaced by a folder named wcsistestmpshare
            // under the JVM temporary directory, so such a value never names the folder itself.
            if(strPlatform.contains("@wcsites.share")) {
                strPlatform = System.getProperty("java.io.tmpdir")+"/wcsistestmpshare";
            }
            // The folder is created if needed and only then checked. A FILESYSTEM instance is made
            // only when the path is a directory and ftFileLock.checkLoadOk passes; otherwise a
            // warning is logged and the code below falls back to DEFAULT.
            ftUtil.ensureFolder(strPlatform);
            if (!ftUtil.isDirectory(strPlatform)) {
                Log logger = LogFactory.getLog("oracle.wcsites.sync");
                logger.warn("Invalid folder specification for cluster synchronization: " + strPlatform);
            } else if (ftFileLock.checkLoadOk()) {
                platform = new ClusterSynchronizePlatform(2, strPlatform);
            } else {
                Log logger = LogFactory.getLog("oracle.wcsites.sync");
                logger.warn("Error in loading of file lock module for cluster synchronization.");
            }
        }

        // Also reached for null and for values goodString rejects, which become DEFAULT without a
        // warning.
        if (platform == null) {
            platform = DEFAULT;
        }

        return platform;
    }

    public final boolean isNAS() {
        return this.m_nPlatform == 1;
    }

    public final boolean isFILESYSTEM() {
        return this.m_nPlatform == 2;
    }

    public final boolean isDEFAULT() {
        return this.m_nPlatform == 0;
    }

    public final String getPlatformUIString() {
        return this.m_strPlatform;
    }

    public final String getSyncDir() {
        return this.isFILESYSTEM() ? this.m_strPlatform : null;
    }
}

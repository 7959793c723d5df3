/*
 * Maps a configuration string to one of three shared instances, DEFAULT, NAS or ENGINE, which
 * PlatformFactory.getEventManager uses to pick an event manager; parsePlatform always returns one
 * of these and never builds a new object.
 */
package COM.AldeNo.Platform;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EventManagerPlatform {
    private static final int s_nDEFAULT = 0;
    private static final int s_nNAS = 1;
    private static final int s_nENGINE = 2;
    public static final EventManagerPlatform DEFAULT = new EventManagerPlatform(0, "DEFAULT");
    public static final EventManagerPlatform NAS = new EventManagerPlatform(1, "NAS");
    public static final EventManagerPlatform ENGINE = new EventManagerPlatform(2, "ENGINE");
    private int m_nPlatform = 0;
    private String m_strPlatform = null;

    private EventManagerPlatform(int nPlatform, String strPlatform) {
        this.m_nPlatform = nPlatform;
        this.m_strPlatform = strPlatform;
    }

    public static final EventManagerPlatform parsePlatform(String strPlatform) {
        EventManagerPlatform e = null;
        if("NAS".equals(strPlatform)) {
            e = NAS;
        } else if("ENGINE".equals(strPlatform)) {
            e = ENGINE;
        } else if("DEFAULT".equals(strPlatform)) {
            e = DEFAULT;
        } else {
            Log logger = LogFactory.getLog("oracle.wcsites.event");
            logger.warn("Invalid platform specification for event manager: " + strPlatform);
            e = DEFAULT;
        }

        return e;
    }

    /**
     * The is methods compare the stored number: 0 is DEFAULT, 1 is NAS, 2 is ENGINE.
     */
    public final boolean isNAS() {
        return this.m_nPlatform == 1;
    }

    public final boolean isENGINE() {
        return this.m_nPlatform == 2;
    }

    public final boolean isDEFAULT() {
        return this.m_nPlatform == 0;
    }

    public final String getPlatformUIString() {
        return this.m_strPlatform;
    }
}

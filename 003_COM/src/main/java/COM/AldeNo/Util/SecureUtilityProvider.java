/*
 * Hands out the shared SecureUtility, reading SecureUtility.INSTANCE on first use and keeping it
 * in a static field.
 */
package COM.AldeNo.Util;

import oracle.fatwire.security.common.SecureUtility;

public class SecureUtilityProvider {

    private static SecureUtility secureUtility;

    public SecureUtility get() {
        if (null != secureUtility) {
            return secureUtility;
        }
        return secureUtility = SecureUtility.INSTANCE;
    }

    public void reload() {
    }

}

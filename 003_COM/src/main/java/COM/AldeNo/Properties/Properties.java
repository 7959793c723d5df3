/*
 * Extends java.util.Properties so that get resolves password entries. A key that SecureUtils maps
 * to a user key returns its stored text, unless that text is the keystore placeholder, in which
 * case the password is fetched for the user key. All other keys behave as in the parent.
 */
package COM.AldeNo.Properties;

import COM.AldeNo.Util.SecureUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Properties extends java.util.Properties {
    private static final Log LOGGER = LogFactory.getLog("oracle.wcsites.security.context");

    @Override
    public Object get(final Object key) {
        // Keys must be Strings, because the key is cast before the lookup.
        String userKey = SecureUtils.INSTANCE.getUserKeyOfPwdKey((String) key);
        if (null == userKey) {
            return super.get(key);
        } else {
            String inMemoryPwdValue = (String) super.get(key);
            LOGGER.debug("Returning inMemory password for password key: " + key);

            // Only the placeholder means the real password lives in the keystore
            if (!"<saved in keystore>".equals(inMemoryPwdValue)) {
                return inMemoryPwdValue;
            }

            LOGGER.debug("Fetching the password from KeyStore for the userKey: " + userKey);
            return String.valueOf(oracle.fatwire.security.common.SecureUtility.INSTANCE.getPasswordOfUserKey(userKey));
        }
    }
}

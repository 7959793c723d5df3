/*
 * Saves and reads credentials (a user name and a password under a user key, e.g. an integration
 * account's property) through the installation's credential storage.
 */
package oracle.fatwire.security.common;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.SecurityBasis;

import java.util.HashMap;
import java.util.Map;

public final class SecureUtility {

    public static final SecureUtility INSTANCE = new SecureUtility();

    private SecureUtility() {
    }

    private CredentialStorage storage() {
        return SecurityBasis.getInstance().getCredentialStorage();
    }

    public boolean saveCredentials(String userKey, String userName, char[] password) {
        return storage().saveCredentials(userKey, userName, password);
    }

    /**
     * The password saved under the key, or null.
     */
    public char[] getPasswordOfUserKey(String userKey) {
        return storage().getPassword(userKey);
    }

    /**
     * The user name ("username") and password ("password", a char array) saved under the key, or
     * null when no password is saved there.
     */
    public Map<String, Object> getPasswordInfoOfUserKey(String userKey) {
        char[] password = storage().getPassword(userKey);
        if (password == null) {
            return null;
        }
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("username", storage().getUserName(userKey));
        info.put("password", password);
        return info;
    }
}

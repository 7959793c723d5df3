/*
 * Holds the credential property keys and gives access to the secure credential store. Static
 * tables built once at class load map each password key to its user key and group password keys
 * into installer and JSON lists, each with a ForRSS variant. The single instance gets its
 * SecureUtility lazily from a SecureUtilityProvider. populateCorrectInstallerPasswords uses the
 * tables to replace installer password values with those stored under the matching user key. The
 * remaining methods forward to the store and need initializeKeyStore to have run first.
 */
package COM.AldeNo.Util;

import com.ralbevex.security.common.SecurityBasis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.fatwire.security.common.SecureUtility;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecureUtils {

	/**
	 * Copies the password keys into a new list in hash-map order, so callers can change the list
	 * without touching the table.
	 */
	public List<String> getSecurePasswordKeys() {
		final Set<String> keySet = pwdKeyToUserKeyMap.keySet();

		return new ArrayList<String>(keySet);
	}

	/**
	 * Constructed before the static fields below are initialized, so the constructor must not use
	 * LOGGER or the key tables; it only stores the provider.
	 */
	public final static SecureUtils INSTANCE = new SecureUtils(
	        new SecureUtilityProvider());

	private static final Log LOGGER = LogFactory.getLog("oracle.wcsites.security.context");

	public final static String WCSITES_SATELLITESERVER_USERNAME = "wcsites.satelliteserver.username";
	public final static String WCSITES_SATELLITESERVER_PASSWORD = "wcsites.satelliteserver.password";
	public final static String WCSITES_SYSTEM_ADMIN_USER = "wcsites.system.admin.user";
	public final static String WCSITES_SYSTEM_ADMIN_PASSWORD = "wcsites.system.admin.password";
	public final static String WCSITES_VISITORS_AUTH_USER = "wcsites.visitors.auth.user";
	public final static String WCSITES_VISITORS_AUTH_PASSWORD = "wcsites.visitors.auth.password";

	public final static String WCSITES_ELOQUA_INTEGRATION_USER = "eloqua.username";
	public final static String WCSITES_ELOQUA_INTEGRATION_PASSWORD = "eloqua.password";
	public final static String WCSITES_CONTENTCLOUD_INTEGRATION_USER = "caas.user";
	public final static String WCSITES_CONTENTCLOUD_INTEGRATION_PASSWORD = "caas.password";
	public final static String SS_USERNAME = "ss.username";
	public final static String SS_PASSWORD = "ss.password";
	public final static String JNDI_LOGIN = "jndi.login";
	public final static String JNDI_PASSWORD = "jndi.password";
	public final static String CS_MIRRORUSER = "cs.mirroruser";
	public final static String CS_MIRRORPASSWORD = "cs.mirrorpassword";
	public final static String CS_SATELLITEUSERS = "cs.satelliteusers";
	public final static String CS_SATELLITEPASSWORD = "cs.satellitepassword";
	public final static String WCSITES_APP_ADMIN_USER = "wcsites.app.admin.user";
	public final static String WCSITES_APP_ADMIN_PASSWORD = "wcsites.app.admin.password";
	public final static String SITECAPTURE_CS_USERNAME = "sitecapture.cs.username";
	public final static String SITECAPTURE_CS_PASSWORD = "sitecapture.cs.password";
	public final static String CS_PRIVUSER = "cs.privuser";
	public final static String CS_PRIVPASSWORD = "cs.privpassword";
	public final static String CS_EMAILACCOUNT = "cs.emailaccount";
	public final static String CS_EMAILPASSWORD = "cs.emailpassword";
	public final static String USERNAME = "username";
	public final static String PASSWORD = "password";
	public static final String ORACLE_WCSITES_WEBLOGIC_USER = "oracle.wcsites.weblogic.user";
	public static final String ORACLE_WCSITES_WEBLOGIC_PASSWORD = "oracle.wcsites.weblogic.password";
	public static final String ORACLE_WCSITES_LDAP_USER = "oracle.wcsites.ldap.user";
	public static final String ORACLE_WCSITES_LDAP_PASSWORD = "oracle.wcsites.ldap.password";
	public static final String ORACLE_WCSITES_APP_USER = "oracle.wcsites.app.user";
	public static final String ORACLE_WCSITES_APP_PASSWORD = "oracle.wcsites.app.password";
	public static final String ORACLE_WCSITES_SYSTEM_ADMIN_USER = "oracle.wcsites.system.admin.user";
	public static final String ORACLE_WCSITES_SYSTEM_ADMIN_PASSWORD = "oracle.wcsites.system.admin.password";
	public static final String ORACLE_WCSITES_SATELLITE_USER = "oracle.wcsites.satellite.user";
	public static final String ORACLE_WCSITES_SATELLITE_PASSWORD = "oracle.wcsites.satellite.password";

	public static final String GA_PROXY_USERNAME_PROP = "abtest.ga.proxy.username";
	public static final String GA_PROXY_PASSWORD_PROP = "abtest.ga.proxy.password";

	public static final String XCELERATE_BATCHUSER = "xcelerate.batchuser";
	public static final String XCELERATE_BATCHPASS = "xcelerate.batchpass";

	public static final String ORACLE_WCSITES_SATELLITE_SERVER_USER = "oracle.wcsites.satelliteserver.user";
	public static final String ORACLE_WCSITES_SATELLITE_SERVER_PASSWORD = "oracle.wcsites.satelliteserver.password";

	public static final String WCC_SERVER_USER = "wcc.server.user";
	public static final String WCC_SERVER_PASSWORD = "wcc.server.password";
	public static final String SESSION_VISITOR_DB_USER = "sessionvisitor.attributes.user";
	public static final String SESSION_VISITOR_DB_PASSWORD = "sessionvisitor.attributes.password";
	public static final String WLS_SERVER_USER = "weblogic.admin.user";
	public static final String WLS_SERVER_PASSWORD = "weblogic.admin.password";
	public static final String SAVED_IN_KEYSTORE = "<saved in keystore>";

	/**
	 * Maps each password property key to its user property key.
	 */
	private final static Map pwdKeyToUserKeyMap;
	static {
		// Each password key appears once as a map key, and a key missing here makes
		// getUserKeyOfPwdKey return null.
		Map tmpPwdKeyToUserKeyMap = new HashMap();
		tmpPwdKeyToUserKeyMap.put(WCSITES_SATELLITESERVER_PASSWORD,
		        WCSITES_SATELLITESERVER_USERNAME);
		tmpPwdKeyToUserKeyMap.put(WCSITES_SYSTEM_ADMIN_PASSWORD,
		        WCSITES_SYSTEM_ADMIN_USER);
		tmpPwdKeyToUserKeyMap.put(WCSITES_VISITORS_AUTH_PASSWORD,
		        WCSITES_VISITORS_AUTH_USER);

		tmpPwdKeyToUserKeyMap.put(WCSITES_ELOQUA_INTEGRATION_PASSWORD,
		        WCSITES_ELOQUA_INTEGRATION_USER);
		tmpPwdKeyToUserKeyMap.put(WCSITES_CONTENTCLOUD_INTEGRATION_PASSWORD,
		        WCSITES_CONTENTCLOUD_INTEGRATION_USER);
		tmpPwdKeyToUserKeyMap.put(SS_PASSWORD, SS_USERNAME);
		tmpPwdKeyToUserKeyMap.put(JNDI_PASSWORD, JNDI_LOGIN);
		tmpPwdKeyToUserKeyMap.put(CS_MIRRORPASSWORD, CS_MIRRORUSER);
		tmpPwdKeyToUserKeyMap.put(CS_SATELLITEPASSWORD, CS_SATELLITEUSERS);
		tmpPwdKeyToUserKeyMap.put(WCSITES_APP_ADMIN_PASSWORD,
		        WCSITES_APP_ADMIN_USER);
		tmpPwdKeyToUserKeyMap.put(SITECAPTURE_CS_PASSWORD,
		        SITECAPTURE_CS_USERNAME);
		tmpPwdKeyToUserKeyMap.put(CS_PRIVPASSWORD, CS_PRIVUSER);
		tmpPwdKeyToUserKeyMap.put(CS_EMAILPASSWORD, CS_EMAILACCOUNT);
		// The generic pair: getUserKeyOfPwdKey("password") returns "username".
		tmpPwdKeyToUserKeyMap.put(PASSWORD, USERNAME);
		tmpPwdKeyToUserKeyMap.put(XCELERATE_BATCHPASS, XCELERATE_BATCHUSER);
		tmpPwdKeyToUserKeyMap.put(WCC_SERVER_PASSWORD, WCC_SERVER_USER);
		tmpPwdKeyToUserKeyMap.put(WLS_SERVER_PASSWORD, WLS_SERVER_USER);
		tmpPwdKeyToUserKeyMap.put(SESSION_VISITOR_DB_PASSWORD,
		        SESSION_VISITOR_DB_USER);
		tmpPwdKeyToUserKeyMap.put(GA_PROXY_PASSWORD_PROP, GA_PROXY_USERNAME_PROP);

		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_LDAP_PASSWORD,
		        ORACLE_WCSITES_LDAP_USER);
		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_APP_PASSWORD,
		        ORACLE_WCSITES_APP_USER);
		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_SYSTEM_ADMIN_PASSWORD,
		        ORACLE_WCSITES_SYSTEM_ADMIN_USER);
		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_SATELLITE_PASSWORD,
		        ORACLE_WCSITES_SATELLITE_USER);
		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_WEBLOGIC_PASSWORD,
		        ORACLE_WCSITES_WEBLOGIC_USER);
		tmpPwdKeyToUserKeyMap.put(ORACLE_WCSITES_SATELLITE_SERVER_PASSWORD,
		        ORACLE_WCSITES_SATELLITE_SERVER_USER);

		// Wrapped read-only, so the table cannot change after class initialization.
		pwdKeyToUserKeyMap = Collections.unmodifiableMap(tmpPwdKeyToUserKeyMap);
	}

	/**
	 * Every installer key also has an entry in the map above, so populateCorrectInstallerPasswords
	 * always finds a user key for it.
	 */
	private static final List<String> installerPasswordKeys;
	static {
		List tmpInstallerPwdKeys = new ArrayList();

		tmpInstallerPwdKeys.add(ORACLE_WCSITES_SYSTEM_ADMIN_PASSWORD);
		tmpInstallerPwdKeys.add(ORACLE_WCSITES_APP_PASSWORD);
		tmpInstallerPwdKeys.add(ORACLE_WCSITES_SATELLITE_PASSWORD);
		tmpInstallerPwdKeys.add(ORACLE_WCSITES_LDAP_PASSWORD);
		tmpInstallerPwdKeys.add(ORACLE_WCSITES_WEBLOGIC_PASSWORD);

		installerPasswordKeys = Collections.unmodifiableList(tmpInstallerPwdKeys);
	}

	/**
	 * Every key in this list also has a user key in the map; callers receive the keys in the order
	 * they are added here.
	 */
	private static final List<String> jsonPasswordKeys;
	static {
		List tmpJsonPwdKeys = new ArrayList();

		tmpJsonPwdKeys.add(WCSITES_SATELLITESERVER_PASSWORD);
		tmpJsonPwdKeys.add(WCSITES_SYSTEM_ADMIN_PASSWORD);
		tmpJsonPwdKeys.add(WCSITES_VISITORS_AUTH_PASSWORD);
		tmpJsonPwdKeys.add(WCSITES_ELOQUA_INTEGRATION_PASSWORD);
		tmpJsonPwdKeys.add(WCSITES_CONTENTCLOUD_INTEGRATION_PASSWORD);
		tmpJsonPwdKeys.add(SS_PASSWORD);
		tmpJsonPwdKeys.add(JNDI_PASSWORD);
		tmpJsonPwdKeys.add(CS_MIRRORPASSWORD);
		tmpJsonPwdKeys.add(CS_SATELLITEPASSWORD);
		tmpJsonPwdKeys.add(WCSITES_APP_ADMIN_PASSWORD);
		tmpJsonPwdKeys.add(SITECAPTURE_CS_PASSWORD);
		tmpJsonPwdKeys.add(CS_PRIVPASSWORD);
		tmpJsonPwdKeys.add(CS_EMAILPASSWORD);
		tmpJsonPwdKeys.add(WCC_SERVER_PASSWORD);
		tmpJsonPwdKeys.add(WLS_SERVER_PASSWORD);
		tmpJsonPwdKeys.add(SESSION_VISITOR_DB_PASSWORD);
		tmpJsonPwdKeys.add(GA_PROXY_PASSWORD_PROP);
		tmpJsonPwdKeys.add(XCELERATE_BATCHPASS);

		jsonPasswordKeys = Collections.unmodifiableList(tmpJsonPwdKeys);
	}

	/**
	 * Both keys also have user keys in the map.
	 */
	private static final List<String> installerPasswordKeysForRSS;
	static {
		List tmpInstallerPwdKeysForRSS = new ArrayList();

		tmpInstallerPwdKeysForRSS.add(ORACLE_WCSITES_SATELLITE_SERVER_PASSWORD);
		tmpInstallerPwdKeysForRSS.add(ORACLE_WCSITES_SYSTEM_ADMIN_PASSWORD);

		installerPasswordKeysForRSS = Collections.unmodifiableList(tmpInstallerPwdKeysForRSS);
	}

	/**
	 * These getters return the shared read-only lists; a caller that needs to modify one must copy
	 * it first.
	 */
	public List<String> getInstallerPasswordKeys() {
		return installerPasswordKeys;
	}

	public List<String> getJsonPasswordKeys() {
		return jsonPasswordKeys;
	}

	public List<String> getInstallerPasswordKeysForRSS() {
		return installerPasswordKeysForRSS;
	}

	private static final List<String> jsonPasswordKeysForRSS;
	static {
		List tmpJsonPwdKeysForRSS = new ArrayList();

		tmpJsonPwdKeysForRSS.add(CS_SATELLITEPASSWORD);
		// The generic password key, whose user key is the plain username key.
		tmpJsonPwdKeysForRSS.add(PASSWORD);
		tmpJsonPwdKeysForRSS.add(SS_PASSWORD);

		jsonPasswordKeysForRSS = Collections.unmodifiableList(tmpJsonPwdKeysForRSS);
	}

	public List<String> getJsonPasswordKeysForRSS() {
		return jsonPasswordKeysForRSS;
	}

	public String getUserKeyOfPwdKey(String pwdPropName) {
		// Returns null for a key that is not in the map, and the debug line then logs null as the
		// user key.
		String userKey = (String) pwdKeyToUserKeyMap.get(pwdPropName);
		LOGGER.debug("Password Key:User Key =>" + pwdPropName + ":" + userKey);
		return userKey;
	}

	private SecureUtilityProvider secureUtilityProvider;

	private SecureUtility secureUtility;

	public SecureUtils(SecureUtilityProvider secureUtilityProvider) {
		this.secureUtilityProvider = secureUtilityProvider;
	}

	public void initializeKeyStore() {
		// Repeated calls do nothing once a SecureUtility is held, so the provider is asked only
		// once per instance.
		if (isKeyStoreInitialized()) {
			return;
		}
		// The provider caches its result statically, so every SecureUtils that uses it gets the
		// same instance.
		secureUtility = secureUtilityProvider.get();

		// Logs the simple class name of the credential storage that SecurityBasis reports.
		LOGGER.info("[SecureUtils.initializeKey] Initialized "
		        + ((Object) SecurityBasis.getInstance()
		                .getCredentialStorage()).getClass().getSimpleName());
	}

	public boolean isKeyStoreInitialized() {
		return null != secureUtility;
	}

	/**
	 * Replaces each installer password present in the given properties with
	 * the password stored for its user key
	 * 
	 * @param props
	 */
	public void populateCorrectInstallerPasswords(Map props) {
		String pwdValue = null;
		String userKey = null;
		LOGGER.debug("Populating the Installer passwords");
		// Only keys already present with a non-null value are replaced; absent keys are not added,
		// so props keeps its key set.
		for (String installerPwdKey : getInstallerPasswordKeys()) {
			pwdValue = (String) props.get(installerPwdKey);
			if (null == pwdValue) {
				continue;
			}
			// The store is initialized only when at least one installer password needs replacing.
			initializeKeyStore();
			userKey = getUserKeyOfPwdKey(installerPwdKey);
			// The stored password is looked up by the user key, e.g. the LDAP password key is
			// resolved through its LDAP user key, and the char array is turned into a String.
			pwdValue = String.valueOf(secureUtility.getPasswordOfUserKey(userKey));

			LOGGER.debug("Adding Security values in props for userKey: "
			        + installerPwdKey);
			// Overwrites the original value in the caller's map in place.
			props.put(installerPwdKey, pwdValue);
		}
    }

	public Map getPasswordInfoOfUserKey(String userKey) {
		// This method and the two below call the stored SecureUtility directly, so
		// initializeKeyStore must have run before them.
		return secureUtility.getPasswordInfoOfUserKey(userKey);
    }

	public char[] getPasswordOfUserKey(String userName) {
		return secureUtility.getPasswordOfUserKey(userName);
	}

	public boolean saveCredentials(final String userKey,
            final String userName, final char[] password) {
		// Stores the user name and password under userKey, and returns the store's boolean result
		// unchanged.
		return secureUtility.saveCredentials(userKey, userName, password);
    }

}

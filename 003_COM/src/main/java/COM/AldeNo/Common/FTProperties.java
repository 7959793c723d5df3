/*
 * Builds typed settings from a key-value store and caches instances by name in a shared static
 * cache. A static map holds a copy of the store's configuration and is refreshed by
 * initializeMapWithProperties, which every constructor calls first. getprop reads the store, falls
 * back to the map, and resolves @name@ values through a bootstrap ini file. getAProperty returns a
 * cached instance or builds one and caches it only if loading succeeded, and flushProperty evicts
 * it. Which cache is used depends on rsCacheOverLinkedCache, which the constructor may reset
 * before calling initCache again.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Properties.PropertiesConfiguration;
import COM.AldeNo.Util.Utils;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class FTProperties
        implements IProperties {
    // declarations related to logging
    private final Log log_rsCache = LogFactory.getLog("oracle.wcsites.cache.resultset");
    private final Log log_generic = LogFactory.getLog("oracle.wcsites.cs");

    // Force property files to be hashed in a single location
    private static final Integer lock = new Integer("0");
    /**
     * initCache fills only one of these two fields, chosen by rsCacheOverLinkedCache.
     */
    private static ftTimedHashtable prophash;
    private static LinkedCache propCache;

    /**
     * Starts from the provider's state and is rewritten by each constructor that loads the ini
     * settings.
     */
    private static boolean rsCacheOverLinkedCache = LinkedCacheProvider.isActive();

    /**
     * Initialize cache for properties files. Use different code path depending on what results cache is in use. When ResultSet
     * cache in Cache subproject is in use, use the LinkedCache.
     */
    public static void initCache() {
        // Each call reassigns the field for the chosen cache kind and leaves the other field as it
        // was.
        if (rsCacheOverLinkedCache) {
            CacheRegionConfig config = new CacheRegionConfigImpl(32, false, 300L, 300L, false, false, 0L);
            propCache = LinkedCacheProvider.INSTANCE.createIfAbsent("propshash", config, false);
        } else {
            prophash = ftTimedHashtable.getInstance("propshash", 32, 300000L, true, false);
        }
    }

    String dsn = null;
    boolean security = true;
    boolean session = true;
    int m_iSessionTimeout = 60;
    boolean m_bRequireSessionCookies = true;
    boolean m_bBarEqualsSlash = false;
    boolean forcelower = false;
    boolean checkpageletsecurity = true;
    boolean ignoreTblNameCase = false;
    int maxvarcharsize = 2000;
    boolean m_bCheckFiles = false;
    boolean m_bAlwaysUseDisk = false;
    int m_iPgCacheTimeout = 0;
    boolean m_bNoCache = false;
    boolean m_bCacheDefaultAbs = false;
    boolean m_bCacheDefaultMemoryEfficient = false;
    boolean m_bCacheNoSync = false;
    boolean m_bFreezeCache = false;
    int m_iCacheDefaultSize = 0;
    int m_iCacheDefaultTimeout = 0;
    Collection m_cSelfModify = null;
    Class m_CPastramiEngine = null;
    boolean m_bLargeDataInDatabase = false;
    boolean m_bSuppressPassword = true;
    Collection m_cPasswordNames = Collections.EMPTY_SET;
    /**
     * Set to false when the constructor's load throws; getAProperty then declines to cache the
     * instance.
     */
    private boolean inited = true;
    /**
     * Shared by all instances and replaced as a whole on each refresh. getProperty reads it at
     * call time, so older instances also see a refreshed map.
     */
    private static Map m_map;

    FTProperties(String path, String filename) {
        // Refreshes the shared map before any lookup, so this instance loads from the current
        // configuration.
        initializeMapWithProperties();
        try {
            //Loads properties from aldeno.ini
            if (filename.contains("aldeno.ini")) {
                KeyValueStore kvStore = KeyValueStoreProvider.getStore();
                //Retrieve properties values from aldeno.ini
                m_iPgCacheTimeout = kvStore.getValue("cs.pgCacheTimeout", String.valueOf(m_iPgCacheTimeout)).toInteger();
                // Each default is passed as the field's current value in text form, so a missing
                // key leaves the field unchanged.
                m_iCacheDefaultSize = kvStore.getValue("cc.cacheResults",
                        String.valueOf(m_iCacheDefaultSize)).toInteger();
                m_iCacheDefaultTimeout = kvStore.getValue("cc.cacheResultsTimeout",
                        String.valueOf(m_iCacheDefaultTimeout)).toInteger();
                m_bAlwaysUseDisk = kvStore.getValue("cs.alwaysusedisk",
                        String.valueOf(m_bAlwaysUseDisk)).toBoolean();
                m_bCacheDefaultAbs = kvStore.getValue("cc.cacheResultsAbs",
                        String.valueOf(m_bCacheDefaultAbs)).toBoolean();
                m_bCacheNoSync = kvStore.getValue("cc.cacheNoSync",
                        String.valueOf(m_bCacheNoSync)).toBoolean();
                m_bCheckFiles = kvStore.getValue("ft.filecheck",
                        String.valueOf(m_bCheckFiles)).toBoolean();
                // getTrue accepts only an exact "yes" or "true", so a missing key gives false.
                m_bNoCache = getTrue("cs.nocache");
                m_bCacheDefaultMemoryEfficient = getTrue("cc.cacheMemoryEfficient");
                m_bFreezeCache = kvStore.getValue("cs.freezeCache", "false").toBoolean();

                // password suppression settings; names are stored lowercased
                m_bSuppressPassword = kvStore.getValue("ft.suppressPasswords",
                        String.valueOf(m_bSuppressPassword)).toBoolean();
                // Names are split on semicolons, trimmed, stripped of blanks and lowercased. For
                // example, " Pass ; ;Secret" yields {"pass","secret"}. With no names given, the
                // empty default set stays.
                String names = kvStore.getValue("ft.suppressPasswordNames", null).toString();
                if (ftUtil.goodString(names)) {
                    m_cPasswordNames = new HashSet();
                    try {
                        for (StringTokenizer tokenizer = new StringTokenizer(names, ";"); tokenizer.hasMoreTokens(); ) {
                            String s = tokenizer.nextToken().trim();
                            if (ftUtil.goodString(s))
                                m_cPasswordNames.add(s.toLowerCase());
                        }
                    }
                    catch (Exception exception) {
                      // A parse error is logged and the names added so far are kept.
                      LogFactory.getLog("oracle.wcsites.cs").error("Exception parsing suppress password names: " + names, exception);
                    }
                }

                // handle some booleans
                dsn = getprop(m_map, "cs.dsn", true);
                log_generic.debug("Retrieved key = cs.dsn, value = " + dsn);
                // Security stays on unless the value is exactly "no" or "false".
                security = !getFalse("cc.security");
                if (!security) {
                    // The value is discarded, but a missing cs.session key throws and aborts the
                    // load, marking the instance as not inited.
                    getprop(m_map, "cs.session", true);
                    session = getTrue("cs.session");
                }
                // If cs.timeout is confirmed to be set, we'll extend session
                // timeouts
                String sValue = getprop(m_map, "cs.timeout", false);
                // A blank value keeps the 60 default, while a non-integer aborts the whole load.
                if (ftUtil.goodString(sValue)) {
                    try {
                        m_iSessionTimeout = Integer.parseInt(sValue);
                    }
                    catch (Exception exception) {
                        throw new Exception("cs.timeout property value " + sValue
                                + " is not a valid integer");
                    }
                }
                m_bRequireSessionCookies = kvStore.getValue("cs.requiresessioncookies", "false").toBoolean();
                m_bBarEqualsSlash = kvStore.getValue("cs.barEqualsSlash", "false").toBoolean();

                // cc.security for pagelets is yes by default but can be overridden separately
                checkpageletsecurity = kvStore.getValue("security.checkpagelets",String.valueOf(checkpageletsecurity)).toBoolean();

                // Parse cc.maxvarcharsize.
                sValue = getprop(m_map, "cc.maxvarcharsize", false);
                // The value is trimmed, and an unparseable number is ignored, keeping 2000.
                if (!ftUtil.emptyString(sValue)) {
                    sValue = sValue.trim();
                    try {
                        // Not raising an exception to maintain ft behavior.
                        maxvarcharsize = Integer.parseInt(sValue);
                    }
                    catch (Exception e) {
                    }
                }

                // Default is FORCELOWER: TRUE for any DSN except for SQL Server
                forcelower = getTrue("cc.forcelower");

                ignoreTblNameCase = kvStore.getValue("cc.ignoreTblCase", String.valueOf(ignoreTblNameCase)).toBoolean();

                // Yields null when the name is blank or the class cannot be loaded; the failure is
                // logged.
                m_CPastramiEngine = getClassProperty("cs.PastramiEngine");
                // Comma-separated values are gathered into a list.
                m_cSelfModify = getCollectionProperty("cs.selfmodify", ",");

                // Force large data in database if cs.dataindatabase is true
                m_bLargeDataInDatabase = kvStore.getValue("cs.dataindatabase", "false").toBoolean();
                // The returned value is unused; this call only throws if cs.dsn is absent.
                getprop(m_map, "cs.dsn", true);
                // Any value other than exactly "false", including null or empty, turns the linked
                // cache on.
                rsCacheOverLinkedCache = !"false".equals(getProperty(ftMessage.rsCacheOverInCache));
                LinkedCacheProvider.setActive(this.rsCacheOverLinkedCache);
                // Pushes the flag to the provider and re-creates the matching static cache, which
                // affects all later getAProperty calls.
                initCache();
            }
        }

        catch (Exception exception) {
        	log_generic.error("Exception loading properties from key-value store." , exception);
            // Fields assigned before the failure keep their loaded values.
            inited = false;
        }
    }

    /**
     * Reloads the shared property map from the key-value store configuration.
     */
    public static void initializeMapWithProperties() {
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        Properties properties = kvStore.getConfiguration();
        // Assigns a new map rather than changing the old one, so a reader holding the previous map
        // is not affected mid-lookup.
        m_map = new HashMap(properties);
    }

    final String getProperty(String s) {
        try {
            // Returns null when the key is absent and "" when the lookup throws.
            return getprop(m_map, s, false);
        }
        catch (Exception exception) {
            return "";
        }
    }

    /**
     * Function GetProperty indicates if there is a named key in the properties file.
     * @param sName The name of the key
     * @return string String containing the desired key if the property exists
     */
    public final String GetProperty(String sName) {
        return getProperty(sName);
    }

    /**
     * Returns a named property as a string, then parses the string based on a given delimiter, adding the resulting
     * substrings to a collection.
     * @param s Name of the desired property
     * @param sep Delimiter to parse the string with
     * @return Collection containing the substrings
     */
    private final Collection getCollectionProperty(String s, String sep) {
        Collection p = new ArrayList();

        try {
            String prop = getProperty(s);
            // ftUtil.arguments splits prop on sep into p; a failure is logged and whatever p holds
            // is returned.
            ftUtil.arguments(p, prop, sep);
        }
        catch (Exception e) {
            log_generic.error("Exception loading collection-style property: "
                    + s + "  " + e);
        }

        return p;
    }

    /**
     * Loads an integer property.
     * @param s Name of the desired property
     * @return int containing the converted int
     */
    final int getIntProperty(String s) {
        // A missing or blank value gives 0; " 42 " trims to 42, and "4x" fails to parse and also
        // gives 0.
        String t = getProperty(s);
        int retval = 0;

        try {
            if (ftUtil.goodString(t)) {
                t = t.trim();
                retval = Integer.parseInt(t);
            }
        }
        catch (NumberFormatException e) {
        }

        return retval;
    }

    /**
     * Returns a class object corresponding to the name supplied
     * @param s Name of the desired property
     * @return Class object
     */
    private final Class getClassProperty(String s) {
        String classname = getProperty(s);
        Class c = null;

        try {
            if (ftUtil.goodString(classname))
                c = Class.forName(classname);
        }
        catch (Exception e) {
            log_generic.error("Exception locating class-style property: " + s
                    + "  " + e);
        }

        return c;
    }

    final String getprop(String sName, boolean bRequired) {
        try {
            // Unlike getProperty, a failure is logged as a missing required key and null is
            // returned.
            return getprop(m_map, sName, bRequired);
        }
        catch (Exception exception) {
            log_generic.error("Required property " + sName
                    + " was not found");
        }
        return null;
    }

    /**
     * Retrieves the value of a named key from the key-value store, falling back to the given map. If the value is
     * surrounded by @, substitutes the value from wcs_properties_bootstrap.ini. If no value is found and it is required,
     * an exception will be thrown.
     * @param map Map where the entry for the key is stored
     * @param s Name of the desired key
     * @param required True if the key is required
     * @return String containing the value of the desired key
     */
    private final String getprop(Map map, String s, boolean required)
            throws Exception {
        // Pull requested key and value from properties
        String s1 = KeyValueStoreProvider.getStore().getValue(s).toString();
        // The map is consulted only when the store has no value.
        if (s1 == null) {
            s1 = (String) map.get(s);
        }
        // Check for @...@ value (typical for aldeno.ini keys)
        if (ftUtil.goodString(s1) && s1.startsWith("@") && s1.endsWith("@")) {
            String s2 = fetchFromINI(s1.replaceAll("@", ""));
            if (ftUtil.goodString(s2)) {
                return s2;
            }
        }

        // Ensure requested key is present if it is required
        if (!ftUtil.goodString(s1) && required) {
            throw new Exception("Required key not found: " + s);
        }

        return s1;
    }

    /**
     * Retrieve the value of a property from the wcs_properties_bootstrap.ini.
     * @param s name of property to be retrieved
     * @return the property value stored in the bootstrap file.
     */
    private final String fetchFromINI(String s) {
        String s1 = null;
        // The bootstrap file sits in the configuration directory, and the file is reopened on
        // every call.
        String wcsBootstrapPath = ftUtil.osSafeSpec(new Utils().getConfigDirectory(true) + "wcs_properties_bootstrap.ini");
        try {
            PropertiesConfiguration props = new PropertiesConfiguration(wcsBootstrapPath);
            // Three keys are computed rather than read: the connection picture depends on the app
            // server type, and forcelower and maxvarcharsize depend on the database type.
            if (s.equals("wcsites.database.connectionpicture")) {
                String appServer = (String) props.getSecureOrNormalProperty("oracle.wcsites.appserver.type");
                // One app server type gets the standard JNDI environment prefix before $dsn.
                if (appServer.equals("tomcat5"))
                    return "java:comp/env/$dsn";
                return "$dsn";
            }
            if (s.equals("wcsites.cc.forcelower")) {
                String databaseName = (String) props.getSecureOrNormalProperty("oracle.wcsites.database.type");
                if(databaseName.contains("SQL Server"))
                    return "false";
                return "true";
            }
            if (s.equals("wcsites.cc.maxvarcharsize")) {
                String databaseName = (String) props.getSecureOrNormalProperty("oracle.wcsites.database.type");
                if (databaseName.contains("Oracle"))
                    return "2000";
                // Known database types get their own limit; one of them gets the largest int
                // value, and all others get 4000.
                if (databaseName.contains("HSQLDB"))
                    return "2147483647";
                return "4000";
            }
            // Any other key is read from the bootstrap file under a fixed prefix.
            s1 = (String) props.getSecureOrNormalProperty("oracle." + s);
        }
        catch (Exception e) {
        }
        return s1;
    }

    private final boolean getTrue(String sKey) {
        Object oValue = getProperty(sKey);
        return "yes".equals(oValue) || "true".equals(oValue);
    }

    private final boolean getFalse(String sKey) {
        Object oValue = getProperty(sKey);
        // Only an exact "no" or "false" counts; a missing key is not false.
        return "no".equals(oValue) || "false".equals(oValue);
    }

    /**
     * Parses an integer from a property value, if the value cannot be parsed as an integer and it is required, an exception
     * will be thrown.
     * @param map Map where the entry for the key is stored
     * @param s Name of the desired key
     * @param required True if the key is required
     * @return int containing the parsed integer
     */
    private int getintprop(Map map, String s, boolean required)
            throws Exception {
        String s1 = getprop(map, s, required);

        try {
            // An unparseable value returns 0 when optional and throws when required.
            return Integer.parseInt(s1);
        }
        catch (Exception exception) {
            if (required) {
                throw new Exception("Required integer property not valid: "
                        + s + "=" + s1);
            }

            return 0;
        }
    }

    static FTProperties getAProperty(String sProperties, String name) {
        FTProperties result = null;

        // On a cache hit, the cached instance is returned. On a miss, a new instance is built and
        // cached only if it loaded; otherwise null is returned.
        if ((rsCacheOverLinkedCache) && (propCache != null)
                && ((result = (FTProperties) propCache.get(name)) == null)) {
            result = new FTProperties(sProperties, name);

            if (result.inited)
                propCache.put(name, result);
            else {
              LogFactory.getLog("oracle.wcsites.cs").error("Failed to load property file list " + name);
                result = null;
            }
        }
        else if ((prophash != null)
                && ((result = (FTProperties) prophash.get(name)) == null)) {
            result = new FTProperties(sProperties, name);

            if (result.inited) {
                prophash.put(name, result);
            }
            else {
              LogFactory.getLog("oracle.wcsites").error("Failed to load property file list " + name);
              result = null;
            }
        }
        else if ((prophash == null) && (propCache == null)) {
            // When neither cache exists yet, the put relies on the constructor having created one
            // through initCache.
            synchronized (lock) {
                result = new FTProperties(sProperties, name);

                if (rsCacheOverLinkedCache)
                    propCache.put(name, result);
                else
                    prophash.put(name, result);
            }
        }

        return result;
    }

    static final boolean flushProperty(String name) {
        boolean result = true;

        // With the linked cache, removal always reports true; with the hashtable, it is true only
        // if an entry was actually removed.
        if (rsCacheOverLinkedCache) {
            propCache.remove(name);
        }
        else {
            result = prophash.remove(name) != null;
        }

        if (result)
            LogFactory.getLog("oracle.wcsites.cs").debug("Flushed property file " + name);

        return result;
    }

    /**
     * Factory method for utils.
     * @return a new Utils instance
     */
    private Utils getUtilsInstance() {
        return new Utils();
    }
}

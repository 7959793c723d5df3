/*
 * Parses a pagelet's cacheinfo string, a cache flag and optional timeout details separated by a
 * comma, into a cache decision and an expiry. It combines the string with three site settings:
 * cache disabled, cache by default and a default timeout. An instance starts with only the string,
 * and populate must run exactly once before cacheable, expireDate, expireTime or shouldCache;
 * otherwise they throw IllegalStateException. getCacheInfo with an ICS reads the settings from the
 * key-value store and populates, while toMap and fromMap carry the string and settings as text so
 * an instance can be rebuilt and re-parsed. Parsing records which kind of timeout was set, and the
 * query methods branch on those flags.
 */
package COM.AldeNo.ContentServer;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.Util.TimePattern;
import COM.AldeNo.Util.ftUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A class describing caching preferences and capabilities of a pagelet.
 */
public final class CacheInfo implements Serializable {

    private static final long serialVersionUID = -6880746324253739516L;

    static Log log = LogFactory.getLog("oracle.wcsites.cache.page");

    /**
     * Shared instance that never caches. It is populated with cache disabled, which forces the
     * cache flag to false whatever the string says, so cacheable is always false and expireDate
     * returns time zero.
     */
    public final static CacheInfo NEVERCACHE = new CacheInfo("");

    static {
        // Runs the single allowed populate for the shared instance; any later populate on it would
        // throw IllegalStateException.
        NEVERCACHE.populate(true, false, -1);
    }

    /**
     * Syntax description<br/>
     * <ul>
     * <li>cacheinfo =
     * <ul>
     * <li>cache
     * <li>cache,details
     * </ul>
     * <li>cache =
     * <ul>
     * <li>true, false
     * <li>*<br/>
     * Indicates that the cache-by-default value is to be used
     * <li><i>(null/empty)</i><br/>
     * Equivalent to "*"
     * <li>any other value<br/>
     * Invalid, equivalent to false
     * </ul>
     * <li>details =
     * <ul>
     * <li>*<br/>
     * Uses the default timeout
     * <li><i>(null/empty)</i><br/>
     * Uses the default timeout
     * <li>~###...<br/>
     * Uses the MINUTES following the "~" to compute the timeout
     * <li>@date string<br/>
     * Uses the date indicated to compute the timeout
     * <li>#match pattern<br/>
     * Uses the match pattern to compute the next matching time
     * </ul>
     * </ul>
     */

    public final static String COMMA = ",";

    /**
     * Separates cache-this-page from timeout time in minutes.
     */
    public final static String MINUTES = "~";

    /**
     * Separates cache-this-page from timeout date
     */
    public final static String FULLDATE = "@";

    /**
     * Separates cache-this-page from timeout pattern
     */
    public final static String PATTERN = "#";

    /**
     * Supplies a missing timeout for a cacheable page
     */
    public final static String DEFAULT = "*";

    /** Ten years expressed in minutes */
    private final static int TEN_YEAR_MINUTES = 10 * 365 * 24 * 60;

    /**
     * Ten years expressed in milliseconds, used as the upper bound when
     * searching for the next pattern match
     */
    private static final long TEN_YEARS_WORTH_OF_MILLISECONDS =
            10L * 365L * 24L * 60L * 60L * 1000L;

    /* Elements for Serialization */
    private static final String CACHEINFO_STRING = "string";
    /**
     * Map key suffixes. toMap and fromMap must use the same names, each prefixed by the caller,
     * for a round trip to work.
     */
    private static final String POPULATED = "populated";
    private static final String CACHE_DISABLED = "cache-disabled";
    private static final String CACHE_BY_DEFAULT = "cache-by-default";
    private static final String TTL_DEFAULT = "ttl-default";

    /**
     * Used when cs.pgCacheTimeout is absent. A default timeout of 0 makes parseDetails fall back
     * to ten years.
     */
    private static final String PGCACHE_TIMEOUT_DEFAULT = "0";

    /**
     * The CacheInfo text as it was previously defined in the blob
     */
    private final String string;

    /**
     * Set once by populate and never cleared. It blocks a second populate and gates every query
     * method.
     */
    private boolean populated = false;

    // The following 3 values are derived for this pagelet from its
    // configuration in blobs and properties
    //
    private boolean cacheDisabled = false;

    private boolean cacheByDefault = false;

    /**
     * Default timeout in minutes. When the details are * or empty, a value of 0 or less means ten
     * years.
     */
    private int ttlDefault = -1;

    // The following values are derived from the contents of the string
    //
    private boolean cache = false;

    /**
     * A single parse can set at most one of dateSet, ttlSet or patternSet, because parseDetails
     * takes only one branch. None is set when the details fail to parse.
     */
    private boolean dateSet = false;

    /**
     * Absolute expiry in epoch milliseconds, meaningful only when dateSet is true.
     */
    private long expiryDate = 0L;

    private boolean ttlSet = false;

    /**
     * Time to live in minutes, meaningful only when ttlSet is true.
     */
    private int ttl = 0;

    /**
     * Parsed time pattern, non-null only when patternSet is true.
     */
    private TimePattern pattern = null;

    private boolean patternSet = false;

    /*
     * --------------------------------------------------------------------------
     * Public Methods
     * --------------------------------------------------------------------------
     */

    public String toString() {
        return string;
    }

    /*
     * --------------------------------------------------------------------------
     * Constructors
     * --------------------------------------------------------------------------
     */

    /**
     * Constructs a CacheInfo, populated only with the cacheinfo blob content.
     * <br/>
     * The constructor's argument does not guarantee that String is a valid
     * cacheinfo expression. It is the caller's responsibility to pass a valid
     * expression. A null value for the String is valid; it has the same
     * effect as an argument of "*".
     * 
     * @param string
     *        a String describing when/how the page should be cached.
     */
    private CacheInfo(String string) {
        this.string = string;
    }

    /*
     * This is not public because caching info should be created on a full or
     * populated basis.
     */
    CacheInfo(CacheInfo cacheinfo) {
        // Copies only the string and the three settings. populate then re-derives every parsed
        // field from them and marks the new instance populated.
        this(cacheinfo.string /* address the copied string content */);
        populate(cacheinfo.cacheDisabled, cacheinfo.cacheByDefault,
                cacheinfo.ttlDefault);
    }

    /**
     * Writes the string and the populated configuration to the map.
     * 
     * @param oMap
     *        the target map
     * @param prefix
     *        prefix for the map keys
     */
    void toMap(Map oMap, String prefix) {
        // All values are stored as strings, so fromMap can read them back with Boolean.valueOf and
        // Integer.parseInt.
        oMap.put(prefix + CACHEINFO_STRING, this.string);
        oMap.put(prefix + POPULATED, Boolean.valueOf(populated).toString());
        oMap.put(prefix + CACHE_DISABLED, Boolean.valueOf(cacheDisabled)
                .toString());
        oMap.put(prefix + CACHE_BY_DEFAULT, Boolean.valueOf(cacheByDefault)
                .toString());
        oMap.put(prefix + TTL_DEFAULT, Integer.toString(ttlDefault));
    }

    /**
     * Rebuilds a CacheInfo from the map, populating it if the map holds the
     * configuration.
     * 
     * @param oMap
     * @param prefix
     * @return CacheInfo
     */
    static CacheInfo fromMap(Map oMap, String prefix) {

        Object o_string = oMap.get(prefix + CACHEINFO_STRING);
        Object o_populated = oMap.get(prefix + POPULATED);
        Object o_disabled = oMap.get(prefix + CACHE_DISABLED);
        Object o_bydefault = oMap.get(prefix + CACHE_BY_DEFAULT);
        Object o_ttl = oMap.get(prefix + TTL_DEFAULT);

        // A missing string entry gives a null string, which populate treats like *.
        String string = o_string == null ? null : o_string.toString();

        CacheInfo result = new CacheInfo(string);

        // derive '>populated<' from map content
        boolean pop = o_populated == null ? false : Boolean.valueOf(
                o_populated.toString()).booleanValue();

        // Populates only when the map says populated is true and all three settings are present;
        // otherwise the result stays unpopulated and its query methods throw. A non-numeric ttl
        // entry makes Integer.parseInt throw NumberFormatException out of this method.
        if (pop && o_disabled != null && o_bydefault != null && o_ttl != null) {
            boolean b1 = Boolean.valueOf(o_disabled.toString()).booleanValue();
            boolean b2 =
                    Boolean.valueOf(o_bydefault.toString()).booleanValue();
            int i = Integer.parseInt(o_ttl.toString());
            result.populate(b1, b2, i);
        }

        return result;
    }

    /*
     * --------------------------------------------------------------------------
     * Private Methods and Constructors
     * --------------------------------------------------------------------------
     */

    /**
     * Populates the critical fields used to parse the caching info string.
     * 
     * @param bCacheDisabled
     * @param bDefaultMeansCache
     * @param iDefaultPageTimeout
     */
    private void populate(boolean bCacheDisabled, boolean bDefaultMeansCache,
            int iDefaultPageTimeout) {

        if (populated) {
            throw new IllegalStateException(
                    "CacheInfo object already populated");
        }
        // Set before parsing, so even an invalid string leaves the instance populated, and the
        // query methods then report it as not cacheable.
        populated = true;

        this.cacheDisabled = bCacheDisabled;
        this.cacheByDefault = bDefaultMeansCache;
        this.ttlDefault = iDefaultPageTimeout;

        // Obtain the cache directive and [possibly a time description]
        String sCache;
        String sDetails;

        if (ftUtil.goodString(this.string)) {
            int iCommaPosition = this.string.indexOf(COMMA);

            // A comma at index 0 does not split, so the whole string becomes the cache flag. For
            // 'true,~30', sCache is 'true' and sDetails is '~30'.
            if (iCommaPosition > 0) // cache flag separate from details
            {
                sCache = this.string.substring(0, iCommaPosition);
                sDetails = this.string.substring(iCommaPosition + 1);
            } else {
                // no details given, so the default timeout applies
                sCache = this.string;
                sDetails = DEFAULT;
            }
        } else {
            // A string that fails goodString means default for both parts, the same as '*,*'.
            sCache = DEFAULT;
            sDetails = DEFAULT;
        }

        // parseCache must run before parseDetails. A failing details parse sets cache to false,
        // and running the steps in the other order would overwrite that.
        parseCache(sCache);

        parseDetails(sDetails);
    }

    private void parseCache(String s) {

        // the default values of this.cache is false
        if (cacheDisabled) {
            // The global disable setting beats every string, including 'true'.
            this.cache = false; // The cache is set to false if Global setting.
        } else if ("true".equals(s)) {
            this.cache = true;
        } else if ("false".equals(s)) {
            this.cache = false;
        } else if (!DEFAULT.equals(s) && ftUtil.goodString(s)) {
            // A flag that passes goodString but is not true, false or * is logged and turns
            // caching off.
            log.error("Invalid cacheinfo string:" + s);
            this.cache = false; // invalid means don't cache
        } else { // default or empty: use the cache-by-default setting
            // Both * and a flag that fails goodString take the site's cache-by-default setting.
            this.cache = this.cacheByDefault;
        }
    }

    private void parseDetails(String s) {

        if (DEFAULT.equals(s) || !ftUtil.goodString(s)) {
            // A ttlDefault of 0 or -1 gives a ttl of 5,256,000 minutes, which is ten years. A
            // ttlDefault of 15 gives a ttl of 15.
            if (this.ttlDefault <= 0)
                this.ttl = TEN_YEAR_MINUTES;
            else
                this.ttl = this.ttlDefault;
            this.ttlSet = true;
        } else if (s.startsWith(MINUTES)) {
            try {
                String minutes = s.substring(1).trim();
                // '~30' gives a ttl of 30, and '~0' or '~-5' give ten years. '~abc' throws
                // NumberFormatException, which is caught below and leaves ttlSet false.
                int i = Integer.parseInt(minutes);
                if (i <= 0)
                    this.ttl = TEN_YEAR_MINUTES;
                else
                    this.ttl = i;
                this.ttlSet = true;
            } catch (Exception e) {
                // 1. there was a non-numeric or illegal value in the
                // numeric position or
                // 2. there was some sort of exception during parsing
                //
                // Rather than throw it in the request processing
                // thread's face, log it as an error and tell the caller
                // to don't cache it.
                //
                log.error("Failure parsing cacheinfo timeout for '"
                        + this.string + "': " + e.toString());
                // Failed details override a true cache flag, so cacheable returns false.
                this.cache = false;
            }
        } else if (s.startsWith(FULLDATE)) {
            String date = s.substring(1).trim();

            // Although this is not a database operation, the database
            // date parsing utility is used for the date formats.
            Calendar expireTime = ftUtil.dbDateFromDate(date);
            if (expireTime == null) {
                log.error("Failure parsing cacheinfo absolute date experiation for '"
                        + this.string + "': null not allowed");
                this.cache = false;
            } else {
                // Converts the Calendar to epoch milliseconds. A date already in the past still
                // sets dateSet, and shouldCache then returns false.
                this.expiryDate = expireTime.getTime().getTime();
                this.dateSet = true;
            }
        } else if (s.startsWith(PATTERN)) {
            try {
                String tpString = s.substring(1).trim();
                // TimePattern.valueOf reports a bad pattern with IllegalArgumentException, which
                // is caught below.
                this.pattern = TimePattern.valueOf(tpString);
                this.patternSet = true;
            } catch (IllegalArgumentException iae) {
                log.error("Failure parsing cacheinfo timepattern expiration for '"
                        + this.string + "': " + iae.getMessage());
                this.cache = false;
            }
        } else { // invalid means don't cache
            // Details that start with anything other than ~, @ or # are invalid. For example,
            // 'true,30' lacks the ~ prefix.
            log.error("Invalid cacheinfo string:" + this.string);
            this.cache = false; // invalid means don't cache
        }
    }

    /*
     * --------------------------------------------------------------------------
     * Public Methods
     * --------------------------------------------------------------------------
     */

    boolean populated() {
        return populated;
    }

    /**
     * Evaluates whether the cacheinfo parsed indicates that the page is
     * 'cacheable' (regardless of expire time).
     * 
     * @return <code>true</code> if CacheInfo is initialized, cache is set to
     *         <code>true</code> and either <code>ttlSet</code>,
     *         <code>dateSet</code>, or <code>patternSet</code> is set.
     *         <p/>
     *         <code>false</code> otherwise.
     * @throws IllegalStateException
     *         if CacheInfo is not populated
     */
    public final boolean cacheable() throws IllegalStateException {
        if (!populated) {
            throw new IllegalStateException(
                    "CacheInfo not populated with configuration information");
        }
        // Needs both the cache flag and a parsed timeout. A true flag with unparseable details is
        // not cacheable.
        return this.cache && (this.ttlSet || this.dateSet || this.patternSet);
    }

    /**
     * Computes the expiration date for this object.
     * 
     * @return the expiration date, or a date at time zero if not cacheable
     */
    public final Date expireDate() throws IllegalStateException {

        if (!populated) {
            throw new IllegalStateException(
                    "CacheInfo not populated with configuration information");
        }

        Date result;

        if (cacheable()) {

            // Checks the pattern first, then the ttl, then the absolute date. A parse sets only
            // one of these flags, so the order only picks the branch.
            if (this.patternSet) {
                Date now = new Date();
                // The search for the next pattern match goes no further than ten years ahead of
                // now.
                Date practicallyNever =
                        new Date(System.currentTimeMillis()
                                + TEN_YEARS_WORTH_OF_MILLISECONDS);

                // Find the next time matching the pattern between now
                // and practically never.
                result = this.pattern.nextMatch(now, practicallyNever);
            } else if (this.ttlSet) {
                // ttl is in minutes, so a ttl of 30 gives now plus 30*60*1000 = 1,800,000 ms. The
                // 60L makes the product long, so the ten-year default of 5,256,000 minutes does
                // not overflow int.
                result =
                        new Date(System.currentTimeMillis() + (this.ttl) * 60L
                                * 1000L);
            } else {
                result = new Date(this.expiryDate);
            }
        } else {
            // A page that is not cacheable gets the epoch, time zero, rather than null.
            result = new Date(0L);
        }

        // The diagnostic text is built only when trace logging is on and FBuild.isBeta() is true.
        if (log.isTraceEnabled() && FBuild.isBeta()) {
            StringBuilder bf =
                    new StringBuilder(
                            "Deriving expire time from cacheinfo.  ");
            bf.append("cacheinfo string: '").append(this.string).append("', ");
            bf.append("populated? ").append(populated ? "YES" : "NO").append(
                    ", ");
            bf.append("cache disabled? ").append(
                    cacheDisabled ? "YES" : "NO").append(", ");
            bf.append("cache by default? ").append(
                    cacheByDefault ? "YES" : "NO").append(", ");
            bf.append("ttl default: ").append(this.ttlDefault).append(".  ");
            bf.append("Computed timeout: '").append(result.getTime()).append(
                    "'.");
            log.trace(bf);
        }

        return result;
    }

    /**
     * Computes the expiration time for this object.
     * 
     * @return a java.util.Calendar object set to the expiration date, or to
     *         time zero if not cacheable
     * @see #expireDate()
     */
    public final Calendar expireTime() throws IllegalStateException {
        Date expireTime = expireDate();
        // The calendar uses the default time zone; only the instant taken from expireDate matters
        // here.
        Calendar result = new GregorianCalendar();
        result.setTime(expireTime);
        return result;
    }

    /**
     * Evaluates whether, given the cache flag and expire time and impacted
     * objects, should the given page be cached.
     * 
     * @return <code>true</code> if cacheable and either ttlSet or (patternSet
     *         and not pattern.now()) or (dateSet and now() < expiryDate)
     *         returning false means not cacheable <br>
     *         <code>false</code> otherwise
     * @throws IllegalStateException
     *         if CacheInfo is not populated
     * 
     * @see #cacheable()
     */
    public final boolean shouldCache() throws IllegalStateException {
        if (!this.populated) {
            throw new IllegalStateException(
                    "CacheInfo not populated with configuration information");
        }
        if (cacheable()) {
            // A ttl expiry always lies in the future, so ttl pages are always cached.
            if (this.ttlSet) {
                return true;
            } else if (this.patternSet) {
                // The page is not cached while TimePattern.now() says the current time matches the
                // pattern.
                return !this.pattern.now();
            } else { // dateSet
                if (this.dateSet) {
                    // Once the absolute date has passed, the page is no longer cached.
                    return (System.currentTimeMillis() < this.expiryDate);
                }
            }
        }
        return false;
    }

    public final static CacheInfo getCacheInfo(String string, ICS ics) {
        CacheInfo result = new CacheInfo(string);
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        boolean alwaysUseDisk = false;
        // cs.nocache becomes cacheDisabled, cs.alwaysusedisk becomes cacheByDefault, and
        // cs.pgCacheTimeout becomes the default timeout in minutes. Missing keys default to false,
        // false and 0.
        boolean noCache =
                kvStore.getValue("cs.nocache", "false").toBoolean();
        alwaysUseDisk =
                kvStore.getValue("cs.alwaysusedisk",
                        String.valueOf(alwaysUseDisk)).toBoolean();
        int pgCacheTimeout =
                kvStore.getValue("cs.pgCacheTimeout",
                        PGCACHE_TIMEOUT_DEFAULT).toInteger();
        result.populate(noCache, alwaysUseDisk, pgCacheTimeout);
        return result;
    }

    public final static CacheInfo getCacheInfo(String string) {
        // Returns an unpopulated instance. Its cacheable, expireDate and shouldCache methods throw
        // IllegalStateException.
        return new CacheInfo(string);
    }

} // END class CacheInfo

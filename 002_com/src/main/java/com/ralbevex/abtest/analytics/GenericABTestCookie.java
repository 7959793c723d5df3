/*
 * Parses a URL-encoded A/B test cookie into one entry per test, and turns those entries back into
 * cookie strings. The constructor decodes the text as UTF-8 and takes the text before the first
 * "=" as the backend identifier, falling back to "WCS". It then splits the rest on "|" and hands
 * each token to the inner SingleABTestCookie, which fills its four fields from a regular
 * expression. Entries live in a HashMap keyed by sites test id, so a repeated id keeps the later
 * token and output order follows map iteration, not cookie order. addTestToCookie and
 * removeTestFromCookie edit that same map, which getCookieString and getSitesCookieString
 * serialize.
 */
package com.ralbevex.abtest.analytics;

import COM.AldeNo.Util.ftUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Generic class for parsing the AB test cookie
 * 
 * <p>
 * The cookie string should be in the format of :<br>
 * 
 * <br>
 * [GenericABTestCookie] [.. WS of 0 or more chars' ..]*<br>
 * = [.. WS of 0 or more chars' ..]<br>
 * [SingleABTestCookie] [.. WS of 0 or more chars' ..]<br>
 * ([..| WS of 0 or more chars' ..]<br>
 * [SingleABTestCookie]<br>
 * [.. WS of 0 or more chars' ..])*<br> <br>
 * 
 * <br>
 * 
 * where:<br>
 * - 'GenericABTestCookie' is a generic identifier related to the integration backend being used (considered optional) 
 * - 'SingleABTestCookie' is individual test and its variant saved in the cookie (consists of 1 or more tests) 
 * 
 * <br><br>
 * 
 * SingleABTestCookie : <br>
 * Ex: <code>407948341<768792<875899631<877469856</code>
 * <br>sites test ID
 * <ul>
 * <li>'<' 
 * <li>sites variation ID
 * </ul>
 * Aesthetically:
 * <br>sites test ID
 * <br>
 * <br>'<'
 * <br>sites variation ID
 * <br>':'
 * <br>backend test ID
 * <br>'<'
 * <br>backend variation ID
 * <br>
 * Note that the colon ':' is optional and is only used when an associated 
 * backend test needs to be stored.
 * <br>
 * <br>
 * GenericABTestCookie : <br>
 * Ex: <code>ATG=407948341<768792<875899631<877469856  OR
 * Intershop=407948341<768792<875899631<877469856</code>
 * <br>generic backend integration ID
 * 
 * <ul>
 * <li>'=' 
 * <li>list of one or more single test cookies separated by a pipe '|'.
 * </ul>
 * Aesthetically:
 * <br>generic backend integration ID
 * <br>
 * <br>'='
 * <br>list of single cookies separated by pipe '|'
 * <br>
 * Note that the variable identifier is made optional since it is conceivable to have the 
 * AB test integration w/o any kind of backend (ex: Static Mbox integration) 
 * @see SingleABTestCookie
 * 
 * @useage <code>
 * GenericABTestCookie genericABTestCookie;<br>
 * try {<br>
 * &nbsp;genericABTestCookie = new GenericABTestCookie(cookie);<br>
 * &nbsp;SingleABTestCookie singleABTestCookie = genericABTestCookie.getABTest("407948341");<br>
 * &nbsp;if(singleABTestCookie!=null){<br>
 * &nbsp;&nbsp;String siteVariantId = singleABTestCookie.getSitesVariant();<br>
 * &nbsp;&nbsp;[ .. do something with the sites variant id]<br>
 * &nbsp;}<br>
 * }<br>
 * catch (InvalidABCookieException ex){<br>
 * &nbsp; ex.printStackTrace();<br>
 * }<br>
 * </code>
 */
public class GenericABTestCookie {

    // regular expression to be used for matching individual pieces of the
    // cookie
    // a given piece can optionally contain or no contain ":".
    public static final String GENERIC_ABTEST_COOKIE_FORMAT = "([^<]*)<([^:]*)(?:\\:?([^<]*)<([^:]*))*";

    /**
     * maps a specific test id to its cookie information
     * keyed on the site's test id 
     */
    private Map<String, GenericABTestCookie.SingleABTestCookie> testList = new HashMap<String, GenericABTestCookie.SingleABTestCookie>();

    /**
     * Holds the text before "=" in the decoded cookie, or "WCS" when the constructor finds none;
     * getCookieString writes it back as the "name=" prefix.
     */
    private String backendIdentifier;
    public static String GA_IDENTIFIER = "GA"; //generic apps

    /**
     * Input that fails ftUtil.goodString or is one character long skips decoding and parsing,
     * leaving only the "WCS" default and an empty test map.
     */
    public GenericABTestCookie(String abTestCookieStr)
            throws InvalidABCookieException {

        // translate into proper UTF-8 encoding
        if (ftUtil.goodString(abTestCookieStr) && abTestCookieStr.length() > 1) {
            try {
                // URLDecoder turns "%3C" into "<" and "+" into a space, so tokens are matched in
                // decoded form; if the charset is refused, the exception is only logged and the
                // raw string is parsed as is.
                abTestCookieStr = URLDecoder.decode(abTestCookieStr,
                        "UTF-8");
            }
            catch (UnsupportedEncodingException ex) {
                Logger.getLogger(GenericABTestCookie.class.getName()).log(
                        Level.SEVERE, null, ex);
            }
        }

        // Remove the backend identifier (ATG=, GA=, etc.) the backend
        // identifier
        if (ftUtil.goodString(abTestCookieStr) && abTestCookieStr.length() > 1
                && abTestCookieStr.contains("=")) {
            // String.split drops trailing empty pieces, so "ATG=" gives ["ATG"] and the
            // empty-payload branch, while "=12<34" gives ["", "12<34"] and an empty identifier.
            // Only tempTokens[1] is kept, so text after a second "=" is not parsed.
            String[] tempTokens = abTestCookieStr.split("=");
            if (tempTokens.length > 0) {
                this.setBackendIdentifier(tempTokens[0]);
                if (tempTokens.length > 1) {
                    abTestCookieStr = tempTokens[1];
                }
                else {
                    abTestCookieStr = "";
                }
            }
            else {
                // Reached when the string holds only "=" characters, e.g. "==", for which split
                // returns an empty array and no identifier is set.
                abTestCookieStr = "";
            }
        }

        // if the backend identifier is not set, assume its WCS
        if (!ftUtil.goodString(this.getBackendIdentifier())) {
            // Covers both a cookie with no "=" and one like "=12<34" where the name before "=" is
            // empty.
            this.setBackendIdentifier("WCS");
        }

        if (ftUtil.goodString(abTestCookieStr) && abTestCookieStr.length() > 1) {
            // "|" is escaped because split takes a regex. A trailing "|", as getCookieString
            // writes, leaves no empty piece, and pieces failing goodString are skipped below.
            String[] allTokens = abTestCookieStr.split("\\|");

            for (String token : allTokens) {
                if (ftUtil.goodString(token)) {
                    // InvalidABCookieException from the inner constructor is not caught here, so
                    // one malformed token aborts the whole outer constructor.
                    SingleABTestCookie singleABTestCookie = new SingleABTestCookie(
                            token);
                    // Keyed by sites test id, so "1<a|1<b" keeps only the entry with variant "b".
                    testList.put(singleABTestCookie.getSitesTestId(),
                            singleABTestCookie);
                }
            }
        }

    }

    /**
     * Returns the full cookie string. This is sent back to the browser.
     * @return 
     */
    public String getCookieString() {
        // An empty map yields "" rather than a bare "WCS=" prefix.
        if (this.getTestList().isEmpty()) {
            return "";
        }
        String cookieString = "";

        if (ftUtil.goodString(this.getBackendIdentifier())) {
            cookieString += this.getBackendIdentifier() + "=";
        }
        
        // Every entry, the last one included, is followed by "|": identifier WCS with one test
        // (12, 34) gives "WCS=12<34|", and the constructor's split drops that trailing separator
        // when it is read back.
        for (SingleABTestCookie currTest : this.getTestList().values()) {
            cookieString += currTest.getCookieString() + "|";
        }

        return cookieString;
    }

    /**
     * Returns the generic apps specific cookie that is used as metadata on an 
     * analytics server
     * @return String
     */
    public String getSitesCookieString() {
        if (this.getTestList().isEmpty()) {
            return "";
        }
        String cookieString = "";

        for (SingleABTestCookie currTest : this.getTestList().values()) {
            // The separator is added only after something has been written, so two tests give
            // "12-34|56-78" with no trailing "|"; order is that of HashMap iteration.
            if (!cookieString.trim().isEmpty()) {
                cookieString += "|";
            }
            cookieString += currTest.getSitesCookieString();
        }

        return cookieString;
    }

    /**
     * Adds or replaces a test to the generic AB cookie
     * @param sitesTestId The sites test ID
     * @param sitestVariant the name of the sites variant
     * @param backendTestId the name of the test as known by the backend integration
     * @param backendVariant the name of the variant as known to the backend
     * integration
     */

    public void addTestToCookie(String sitesTestId, String sitestVariant,
            String backendTestId, String backendVariant) {
        // An id failing goodString is ignored without error; an existing entry with the same id is
        // replaced whole, backend fields included.
        if (ftUtil.goodString(sitesTestId)) {
            this.testList.put(sitesTestId, new SingleABTestCookie(sitesTestId,
                    sitestVariant, backendTestId, backendVariant));
        }
    }

    /**
     * Removes the cookie entry for a particular test id
     * @param sitesTestId the test to remove
     * @return the SingleABTestCookie object for the removed test, or null
     */

    public SingleABTestCookie removeTestFromCookie(String sitesTestId) {
        if (ftUtil.goodString(sitesTestId)) {
            // Returns null both for an unknown id and for an id that fails goodString.
            return this.testList.remove(sitesTestId);
        }
        return null;
    }

    /**
     * the name of the back end integration that was used for deriving the variant
     * defaults to "WCS"
     * @return String
     */
    public String getBackendIdentifier() {
        return backendIdentifier;
    }

    public void setBackendIdentifier(String backendIdentifier) {
        this.backendIdentifier = backendIdentifier;
    }

    /**
     * A list of all tests contained in the AB test cookie
     * Keyed on the Sites test ID 
     * @return Map
     */
    public Map<String, SingleABTestCookie> getTestList() {
        // Returns the live map, not a copy, so a caller's puts and removes change what
        // getCookieString emits later.
        return this.testList;
    }

    /**
     * Returns a single ABTestCookie, keyed on OMS ID
     * @param testId the sites test id
     * @return SingleABTestCookie object
     */
    public SingleABTestCookie getABTest(String testId) {
        // Returns null when no entry has this sites test id.
        return this.getTestList().get(testId);
    }

    /**
     * Exception thrown when a Generic Apps AB Test Cookie is not parsed properly.
     */
    public static class InvalidABCookieException extends Exception {

        public InvalidABCookieException(String msg) {
            super(msg);
        }
    }

    /**
     * Class for holding Single AB Test Cookie 
     */
    public class SingleABTestCookie {

        /**
         * Set either by the four-argument constructor or from regex groups in parseCookieString;
         * the two backend fields stay null when the token has no ":" part.
         */
        private String sitesTestId;
        private String sitesVariant;
        private String backendTestId;
        private String backendVariant;

        /**
         * Called from addTestToCookie; the four values are stored as given, with no format check.
         */
        private SingleABTestCookie(String sitesTestId, String sitesVariant,
                String backendTestId, String backendVariant) {
            this.sitesTestId = sitesTestId;
            this.sitesVariant = sitesVariant;
            this.backendTestId = backendTestId;
            this.backendVariant = backendVariant;
        }

        /**
         * Only the outer class can create instances, and each one belongs to its enclosing
         * GenericABTestCookie because this class is not static.
         */
        private SingleABTestCookie(String abTestCookieStr)
                throws InvalidABCookieException {
            parseCookieString(abTestCookieStr);
        }

        /**
         * Returns a string representation of the Single AB Cookie
         * @return String
         */
        public String getCookieString() {

            // Builds "test<variant" and adds ":backendTest<backendVariant" only when a backend
            // test id is set. (12, 34, 56, 78) gives "12<34:56<78", (12, 34, null, null) gives
            // "12<34", and a missing variant leaves "12<".
            String cookieString = "";
            if (ftUtil.goodString(this.getSitesTestId())) {
                cookieString += this.getSitesTestId();//sites test ID

                cookieString += "<";

                if (ftUtil.goodString(this.getSitesVariant())) {
                    cookieString += this.getSitesVariant();//sites variant ID
                }

                if (ftUtil.goodString(this.getBackendTestId())) {
                    cookieString += ":" + this.getBackendTestId();//backend test id
                    cookieString += "<";

                    if (ftUtil.goodString(this.getBackendVariant())) {
                        cookieString += this.getBackendVariant();//backend variant id
                    }
                }
            }
            else {
                // With no sites test id there is nothing to key on, so null is returned instead of
                // a string.
                cookieString = null;
            }

            return cookieString;
        }

        /**
         * the generic apps specific cookie used as analytics metadata
         * @return String
         */
        public String getSitesCookieString() {
            // Same scheme with "-" and no backend part: (12, 34, 56, 78) gives "12-34".
            String cookieString = "";
            if (ftUtil.goodString(this.getSitesTestId())) {
                cookieString += this.getSitesTestId();
                cookieString += "-";

                if (ftUtil.goodString(this.getSitesVariant())) {
                    cookieString += this.getSitesVariant();
                }
            }
            else {
                cookieString = null;
            }
            return cookieString;
        }

        /**
         * parses the Single AB Cookie into it's components
         * @param abTestCookieStr
         * @throws GenericABTestCookie.InvalidABCookieException 
         */
        
        public void parseCookieString(String abTestCookieStr)
                throws GenericABTestCookie.InvalidABCookieException {

            // Group 1 is the text up to the first "<" and group 2 the text up to the first ":". An
            // optional repeated part ("?:" optional, text up to "<", "<", text up to ":") supplies
            // groups 3 and 4, keeping only its last repetition.
            // "407948341<768792:875899631<877469856" yields "407948341", "768792", "875899631",
            // "877469856"; "12<34" yields "12", "34" and null, null. The pattern is recompiled on
            // every call.
            Pattern p = Pattern.compile(GENERIC_ABTEST_COOKIE_FORMAT);
            Matcher m = p.matcher(abTestCookieStr);

            // matches() requires the whole token to fit, so a token with no "<", such as "12",
            // throws.
            if (m.matches()) {
                this.setSitesTestId(m.group(1));
                this.setSitesVariant(m.group(2));
                this.setBackendTestId(m.group(3));
                this.setBackendVariant(m.group(4));
            }
            else {
                throw new GenericABTestCookie.InvalidABCookieException(
                        "Invalid Cookie Format :" + abTestCookieStr);
            }
        
        }
        
        
        /**
         * The Site's test ID (OMS Test ID)
         */
        public String getSitesTestId() {
            return sitesTestId;
        }
        
        public void setSitesTestId(String sitesTestId) {
            this.sitesTestId = sitesTestId;
        }
        
        /**
         * The Site's Variant ID (OMS Variant ID)
         */
        public String getSitesVariant() {
            return sitesVariant;
        }

        public void setSitesVariant(String sitesVariant) {
            this.sitesVariant = sitesVariant;
        }
        
        /**
         * The Backend test ID (ATG, etc..)
         */
        public String getBackendTestId() {
            return backendTestId;
        }

        public void setBackendTestId(String backendTestId) {
            this.backendTestId = backendTestId;
        }

        /**
         * The Backend Integration variant ID (ATG, etc..)
         */
        public String getBackendVariant() {
            return backendVariant;
        }

        public void setBackendVariant(String backendVariant) {
            this.backendVariant = backendVariant;
        }
    }
}

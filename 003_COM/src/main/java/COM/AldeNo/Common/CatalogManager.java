/*
 * Dispatches catalog (database table) commands named by the ftcmd request parameter. execute()
 * sets up the request context, checks the HTTP method and the user, maps the command string to a
 * code through a static table, and switches on that code to call CatalogEngine, MirrorEngine, the
 * revision-tracking engines, the access engine or the event manager. Each branch records failure
 * in a local error flag and writes text to results or values to valOut. Login and logout then pass
 * through a shared login block, after which a wrapper page is written unless a branch turned it
 * off. Private helpers create, verify or drop the system catalogs and invalidate asset cache
 * regions after row updates.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.CatalogManager.MirrorEngine;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.RevisionTracking.IRevisionAdministrator;
import COM.AldeNo.RevisionTracking.IRevisionQuery;
import COM.AldeNo.RevisionTracking.IRevisionTracker;
import COM.AldeNo.RevisionTracking.RTResultSet;
import COM.AldeNo.RevisionTracking.RetrievedResultSet;
import COM.AldeNo.RevisionTracking.RevisionTrackingEngine;
import COM.AldeNo.RevisionTracking.RevisionTrackingError;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;
import COM.AldeNo.Util.Grep;
import COM.AldeNo.Util.MapList;
import COM.AldeNo.Util.TableData;
import COM.AldeNo.Util.Utils;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.ObjectCache;
import com.ralbevex.cache.ehcache.CacheProvider;
import com.ralbevex.cs.core.logging.TraditionalLog;
import com.ralbevex.cs.core.uri.Util;
import com.ralbevex.cs.sso.SingleSignOn;
import com.zalralix.xcelerate.site.UserPreferencesTable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.sites.nio.nioPath;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * CatalogManager is the main dispatcher of database transactions. It handles
 * the built-in commands named by the ftcmd parameter.
 *
 * @see ftAppLogic
 */
public class CatalogManager extends ftAppLogic {

    /**
     * Written as an integer under the checksession key of valOut by the checksession command: 1
     * when iRequestObject.getSession(false) returns true, -1 when it returns false, and -2 when
     * that lookup throws.
     */
    private static final int SESSIONEXISTSYES = 1;
    private static final int SESSIONEXISTSNO = -1;
    private static final int SESSIONEXISTSERROR = -2;

    /**
     * Command codes used as case labels in execute(); the hash table maps request names onto them.
     * Java requires the labels of one switch to be distinct, so a new command needs a fresh value
     * here, a case in the switch and a hash entry; a code with no case only reaches the logging
     * default branch.
     */
    private static final int login = 1;
    private static final int logout = 2;
    private static final int deluser = 3;
    private static final int adduser = 4;
    private static final int modifyuser = 5;
    private static final int initSystem = 6;
    private static final int initSystem2 = 7;
    private static final int pingdb = 8;
    private static final int addrow = 9;
    private static final int addrows = 10;
    private static final int createtable = 11;
    private static final int deleterow = 12;
    private static final int deleterows = 13;
    private static final int deletetable = 14;
    private static final int flushcatalog = 15;
    private static final int replacerow = 16;
    private static final int replacerows = 17;
    private static final int updaterow = 18;
    private static final int updaterows = 19;
    private static final int updaterow2 = 20;
    private static final int updaterows2 = 21;
    private static final int allocaterow = 22;
    private static final int renametable = 23;
    private static final int altertable = 24;
    private static final int commit = 25;
    private static final int deleterevision = 26;
    private static final int history = 27;
    private static final int lock = 28;
    private static final int release = 29;
    private static final int rollback = 30;
    private static final int tracktable = 31;
    private static final int unlockrecord = 32;
    private static final int untracktable = 33;
    private static final int retrieverevision = 34;
    private static final int setversions = 35;
    private static final int mirrorrows = 36;
    private static final int mirrorabort = 37;
    private static final int checksession = 38;
    private static final int committables = 39;
    private static final int createtemptable = 40;
    private static final int foreigncreatetable = 41;
    private static final int interrogatetbl = 42;
    private static final int mirrorgetconfig = 43;
    private static final int purgetemptables = 44;
    private static final int rollbacktables = 45;
    private static final int flushpage = 46;
    private static final int flushpages = 47;
    private static final int deletelog = 48;
    private static final int exportlog = 49;
    private static final int flushproperty = 50;
    private static final int selectFromTable = 51;
    private static final int retrieve = 52;
    private static final int retrievebinary = 53;
    private static final int exportform = 54;
    private static final int listtables = 55;
    private static final int deinitSystem = 56;
    private static final int selectCount = 57;
    private static final int startcsevents = 58;
    private static final int stopcsevents = 59;
    private static final int createIndex = 60;
    private static final int deleteIndex = 61;
    private static final int flushdirectorycache = 62;
    private static final int touchrow = 63;

    /**
     * Servlet parameter that is read only to put the page name into the request-method debug log.
     */
    private static final String PAGENAME = "pagename";

    /**
     * Maps the ftcmd string to its command code. Lookup is an exact, case-sensitive HashMap.get,
     * so "delUser" matches but "deluser" does not, and a miss makes execute() report an
     * unrecognized command. Within this file it is filled only in the static block and afterwards
     * only read.
     */
    static final Map<String, Integer> hash = new HashMap<String, Integer>();
    /**
     * Commands that may arrive through an HTTP GET; _validateRequestMethod rejects a GET for any
     * other command unless the request counts as internal. Arrays.asList gives a fixed-size list,
     * and contains() compares exact strings.
     */
    private static List<String> listOfGetCommands;

    static {
        // definitions (each key will have a listed integer value for comparison
        // in the execute() method)
        hash.put("flushproperty", new Integer(flushproperty));
        // Each entry binds one request name to one of the codes above; several names may share a
        // code, and execute() then follows the same branch for all of them.
        hash.put("deletelog", new Integer(deletelog));
        hash.put("exportlog", new Integer(exportlog));

        // Login, logout and the account commands; deluser, adduser and modifyuser are logged as
        // deprecated and passed on to accEngine.doUserCmd.
        hash.put("login", new Integer(login));
        hash.put("logout", new Integer(logout));
        hash.put("delUser", new Integer(deluser));
        hash.put("addUser", new Integer(adduser));
        hash.put("modifyUser", new Integer(modifyuser));
        hash.put("exportform", new Integer(exportform));
        hash.put("allocaterow", new Integer(allocaterow));
        hash.put("addrow", new Integer(addrow));
        // addrowtext is a second name for addrow, so it takes the same branch, including the
        // status dump for row commands after the switch.
        hash.put("addrowtext", new Integer(addrow));
        hash.put("addrows", new Integer(addrows));
        hash.put("updaterow", new Integer(updaterow));
        hash.put("updaterow2", new Integer(updaterow2));
        // editrow and editrows share the codes of updaterow and updaterows, so they also trigger
        // the asset-cache update on success.
        hash.put("editrow", new Integer(updaterow));
        hash.put("updaterows", new Integer(updaterows));
        hash.put("updaterows2", new Integer(updaterows2));
        hash.put("editrows", new Integer(updaterows));
        hash.put("deleterow", new Integer(deleterow));
        hash.put("deleterows", new Integer(deleterows));
        hash.put("deletetable", new Integer(deletetable));
        hash.put("createtable", new Integer(createtable));
        hash.put("renametable", new Integer(renametable));
        hash.put("altertable", new Integer(altertable));
        // The request must send the literal text selectrow(s), parentheses included, to reach the
        // selectFromTable branch.
        hash.put("selectrow(s)", new Integer(selectFromTable));
        hash.put("selectCount", new Integer(selectCount));
        hash.put("listtables", new Integer(listtables));
        hash.put("flushpage", new Integer(flushpage));
        hash.put("flushpages", new Integer(flushpages));
        // InitializeSystem creates the system catalogs from scratch; ReInitializeSystem verifies
        // or creates them and is gated by a privilege check in execute().
        hash.put("InitializeSystem", new Integer(initSystem));
        hash.put("ReInitializeSystem", new Integer(initSystem2));
        hash.put("retrieve", new Integer(retrieve));
        hash.put("retrievebinary", new Integer(retrievebinary));
        hash.put("flushcatalog", new Integer(flushcatalog));
        hash.put("pingdb", new Integer(pingdb));
        // This exact spelling, creteIndex, is the only name mapped to the createIndex code, so a
        // request spelled any other way is reported as unrecognized.
        hash.put("creteIndex", new Integer(createIndex));
        hash.put("deleteIndex", new Integer(deleteIndex));
        hash.put("mirrorrows", new Integer(mirrorrows));
        hash.put("mirrorabort", new Integer(mirrorabort));
        hash.put("replacerows", new Integer(replacerows));
        hash.put("replacerow", new Integer(replacerow));
        hash.put("committables", new Integer(committables));
        hash.put("createtemptable", new Integer(createtemptable));
        hash.put("foreigncreatetable", new Integer(foreigncreatetable));
        hash.put("mirrorgetconfig", new Integer(mirrorgetconfig));
        hash.put("interrogatetbl", new Integer(interrogatetbl));
        hash.put("rollbacktables", new Integer(rollbacktables));
        hash.put("checksession", new Integer(checksession));
        hash.put("purgetemptables", new Integer(purgetemptables));

        // Revision-tracking commands; each builds a tracker, administrator or query engine for the
        // tablename parameter and produces no output when that engine comes back null.
        hash.put("tracktable", new Integer(tracktable));
        hash.put("untracktable", new Integer(untracktable));
        hash.put("unlockrecord", new Integer(unlockrecord));
        hash.put("deleterevision", new Integer(deleterevision));
        hash.put("setversions", new Integer(setversions));
        hash.put("lock", new Integer(lock));
        hash.put("commit", new Integer(commit));
        hash.put("release", new Integer(release));
        hash.put("rollback", new Integer(rollback));
        hash.put("history", new Integer(history));
        hash.put("retrieverevision", new Integer(retrieverevision));
        // deInitSystem drops the system catalogs, so execute() guards it with a fixed key, a fresh
        // login and a privilege check before anything runs.
        hash.put("deInitSystem", new Integer(deinitSystem));
        hash.put("startcsevents", new Integer(startcsevents));
        hash.put("stopcsevents", new Integer(stopcsevents));
        hash.put("flushDirectoryCache", new Integer(flushdirectorycache));
        hash.put("touchrow", new Integer(touchrow));

        // Includes logout and checksession as well as the query and export commands; every name
        // here must also be a key of hash to be executed at all.
        listOfGetCommands = Arrays.asList("exportlog", "exportform", "logout", "mirrorgetconfig",
                "selectrow(s)", "selectCount", "listtables", "retrieve", "retrievebinary",
                "pingdb", "interrogatetbl", "checksession", "history", "retrieverevision");
    }

    /**
     * Both constructors only hand their argument to ftAppLogic; the catalog engine is built lazily
     * in execute() and discarded again at the end of each call.
     */
    public CatalogManager(IFTRequest rqo) {
        super(rqo);
    }

    public CatalogManager(ftAppLogic app) {
        super(app);
    }

    /**
     * @return alias the name for appslogic
     */
    @Override
    public final String alias() {
        // The deletelog and exportlog links build their URL from the cgi path plus the literal
        // CatalogManager, not from this value.
        return "CatalogManager";
    }

    /**
     * Sends the html file to satellite client only in case of mirrorrows command
     * calls stream results that buffers it to the outputstream directly
     */
    protected void dumpMirrorHeader() {
        // Streams mirrorheader.html from the asset directory straight to the client, ahead of the
        // timestamps and rows of mirrorrows. The file is fetched through webhostURL() only when
        // the SystemAssets doc base and the built file name are both good strings, and an empty
        // read streams nothing. A RuntimeException is logged and swallowed, so mirroring goes on
        // without the header.
        try {
            String sForm = ftUtil.fileName(assetDir(), "mirrorheader.html");
            if (ftUtil.goodString(getSysInfo().getDocBase("SystemAssets")) && ftUtil.goodString(sForm)) {
                String src = ftUtil.readURL(webhostURL(), sForm);
                if (ftUtil.goodString(src)) {
                    streamResult(src);
                }
            }
        } catch (RuntimeException e) {
            getGenericLog().error("Unexpected exception dumping mirror header", e);
        }
    }

    /**
     * This is the entry method where all the db operations are executed. Role is
     * determined by ftcmd (command) parameter. Post processing, it calls
     * wrapperPage to give back a page, if the page is not a shared page.
     */
    @Override
    public final void execute() {
        // error picks the wrapper page at the end (formerror.html or formbase.html), and
        // bDoWrapper says whether any wrapper is written; branches that stream their own output
        // clear bDoWrapper.
        boolean error = false;
        boolean bDoWrapper = true;
        // Holds the parent's earlier output while a shared call writes into the parent's buffer;
        // it becomes parent.results again after the switch.
        StringBuffer saveResults = null;
        String cmdstr = null;
        Integer iTemp = null;
        int key;

        // Encode the tblname parameter
        if (variables.get("tblname") != null) {
            // The table name is encoded once, before any engine reads it, so every branch sees the
            // encoded form.
            variables.put("tblname", Utils.EncodeString(variables.get("tblname").toString()));
        }

        // Set only by the InitializeSystem case; in every other branch it is still false, so the
        // tests of the form bInit || hasprivs(...) depend on the privilege check alone.
        boolean bInit = false;
        // Set by logout; the session is destroyed only at the very end, after the wrapper page and
        // the shared results have been written.
        boolean bNukeSession = false;
        // only login and logout go on to the login handling after the command switch
        boolean bDoLogin = false;

        // Case when this catalog manager command is marked as shared
        if (isShared) {
            // Save text from upstream cgi
            saveResults = new StringBuffer(parent.results.toString());
            parent.results.setLength(0);
            results = parent.results;
            bDoWrapper = false;
        }

        try {
            // An instance that was already initialized only refreshes its state; otherwise a
            // failed init() stops the request, and the outer catch turns the thrown exception into
            // error code -100.
            if (bInited) {
                reinit();
            } else if (false == init()) {
                addToResults("Error in property file.");
                throw new Exception("Init failure!");
            } // if

            try {
                // Request authentication
                if (!_isInternalRequest()) {
                    if (!_validateRequestMethod()) {
                        getReqAuthLog().error("Catalog Manager request authentication failed.");
                        throw new Exception("Request Authentication failed in Catalog Manager");
                    }
                }
            } catch (Exception ex) {
                // The failure is rethrown as ContentServerException carrying the
                // request-authentication error code, with the message and cause kept.
                throw new ContentServerException(ex.getMessage(), ex,
                            ContentServerException.ErrorCode.REQUEST_AUTHENTICATION_FAILURE);
            }

            // Retrieve the command given for this Catalog Manager servlet
            cmdstr = cmd();
            logInput(); // log request inputs at debug level


            // A missing or empty ftcmd puts a message in results and jumps to the outer catch, so
            // the error wrapper page is shown.
            if (!ftUtil.goodString(cmdstr)) {
                addToResults(" Missing definition for ftcmd");
                throw new Exception("Unknown cmdstr");
            }

            // Get a database connection from the pool
            getDataConn();
            // retrieve the key/value integer from the Hash of definitions
            iTemp = hash.get(cmdstr);

            if (iTemp == null) {
                getGenericLog().error("Unrecognized CatalogManager command " + cmdstr);
                // The command is echoed HTML-escaped, so markup inside an unknown ftcmd is shown
                // as text rather than rendered.
                addToResults("<br>Unrecognized command. " + StringEscapeUtils.escapeHtml4(cmdstr));
                throw new Exception("Unrecognized CatalogManager command " + cmdstr);
            }
            key = iTemp.intValue();

            // Built at most once per execute() call and set to null after the switch, so no table
            // state of the engine carries over to the next request handled by this object.
            if (mCatEngine == null) {
                mCatEngine = new CatalogEngine(this, accEngine);
            }
            // Authenticate the user
            try {
                // Login, logout, the account commands and checksession skip checkLogin. Every
                // other command calls it, except that InitializeSystem and pingdb skip it when
                // secured() with the default reader's credentials returns false. For example,
                // pingdb with secured() false goes on without a login check, while addrow always
                // calls checkLogin. Any exception here is logged and rethrown, ending as error
                // -100.
                switch (key) {
                    case login:
                    case logout:
                    case deluser:
                    case adduser:
                    case modifyuser:
                    case checksession:
                        break;
                    default:
                        if (secured("DefaultReader", "SomeReader") ||
                            (key != initSystem && key != pingdb)) {
                                checkLogin();
                        } else {
                            getGenericLog().debug("CatalogManager security off and pingdb or initSystem - continuing");
                        }
                        break;
                }
            } catch (Exception le) {
                getGenericLog().error("Exception authenticating CatalogManager request", le);
                throw new Exception("Exception authenticating CatalogManager request", le);
            }

            // Main switch on the different commands for catalogs
            switch (key) {
                case login:
                    // login only sets bDoLogin; the credentials are checked in the login block
                    // after the switch.
                    bDoLogin = true;
                    break;
                case logout:
                    // killsession=true asks for the session to be destroyed. For a non-shared call
                    // where secured() with the default reader's credentials is true, the session
                    // is always destroyed and no login follows. Otherwise username and password
                    // are replaced by the default reader's, cmdstr becomes login so the status
                    // line names login, and bDoLogin leads into the login block; since key is
                    // still logout there, the username/password test in that block is skipped and
                    // a session is set up directly.
                    bNukeSession = "true".equals(param("killsession"));
                    if (!isShared) {
                        error = false;
                        if (secured("DefaultReader", "SomeReader")) {
                            bNukeSession = true;
                            break;
                        }
                    }
                    // log back in as the default reader
                    addNewVariable("username", "DefaultReader");
                    addNewVariable("password", "SomeReader");
                    cmdstr = "login";
                    bDoLogin = true;
                    break;
                case deluser:
                case adduser:
                case modifyuser: {
                    getGenericLog().warn("Call to deprecated CatalogManager command " + cmdstr);
                    ftStatusCode estatus;
                    // The return code is mapped as follows: -6 and -4 to -1 become the error
                    // number; 2, 3 and 4 count as success with status 0; any other value, such as
                    // 0 or 1, gives error number -106 while the status line keeps the raw code.
                    // Example: -3 sets error, setError(-3) and a status of -3; 7 sets error number
                    // -106 but a status of 7.
                    int errorcode = accEngine.doUserCmd(cmdstr);
                    switch (errorcode) {
                        case -6:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            error = true;
                            setError(errorcode);
                            valOut.setValString("errno", param("errno"));
                            estatus = new ftStatusCode(cmdstr, errorcode);
                            break;
                        case 2:
                        case 3:
                        case 4:
                            estatus = new ftStatusCode(cmdstr, 0);
                            break;
                        default:
                            error = true;
                            setError(-106);
                            valOut.setValString("errno", param("errno"));
                            estatus = new ftStatusCode(cmdstr, errorcode);
                            break;
                    }
                    dump(estatus.getString());
                    break;
                }
                case deinitSystem: {
                    // Three gates run in order: deinitkey must equal one fixed value, doLogin with
                    // the request's username and password must return exactly 1, and the user must
                    // pass hasprivs(10). Each failure dumps the same denial text, sets error, and
                    // leaves bDoWrapper true so the error wrapper is written.
                    String uninstallkeyval = param("deinitkey");

                    if (!(ftUtil.goodString(uninstallkeyval) && uninstallkeyval.equals("CSUNINSTALLER"))) {
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        break;
                    }

                    int res = accEngine.doLogin(param("username"), param("password"), true);
                    if (res != 1) {
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(res);
                        valOut.setValString("errno", param("errno"));
                        break;
                    }
                    if (!(bInit || accEngine.hasprivs(10, sysInfo))) {
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(-3);
                        valOut.setValString("errno", param("errno"));
                        break;
                    }

                    // Security is switched off and the event engine stopped before the first drop;
                    // this branch does not switch security back on.
                    accEngine.setSecurity(false);
                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setCommand("deInitSystem");

                    //stop event engine
                    IFTEventManager em = iRequestObject.GetEventManager();
                    em.StopEventEngine(this);

                    // Tables are dropped in the order getSysTables returns them, ending with
                    // SystemInfo. The loop stops at the first table that fails, so the tables
                    // dropped before it stay dropped and the rest remain.
                    List<String> sysTables = getSysTables();
                    for (String tblname : sysTables) {
                        if (_dropCatalog(tblname, "true")) {
                            continue;
                        } else {
                            getGenericLog().error("Error dropping table: " + tblname);
                            error = true;
                            valOut.setValString("errno", param("errno"));
                            dump(estatus.getString());
                            dump("<br>\n" + estatus.getReason());
                            break;
                        }
                    }

                    // The wrapper page is skipped both after a full success and after a failed
                    // drop, so the response holds only the text the drops added to results.
                    bDoWrapper = false;
                    break;
                }
                case initSystem:
                    // No break: InitializeSystem falls into the ReInitializeSystem code with bInit
                    // set, and both share the rest of this block.
                    bInit = true;
                case initSystem2: {
                    // Nuke the system tables (ACL, Users, etc) from ftSession
                    nukeVariable(ftSysInfo.systemTable());

                    // If we're doing an ReInit command
                    if (!bInit) {
                        // If the user doesn't have permission on this
                        if (!accEngine.hasprivs(30, sysInfo)) {
                            // perhaps the userid is just wrong
                            dump("errno=" + param("errno") + " " + "Authentication failed for the user.");
                            dump(ftHTML.breakthis("No access allowed for requested action."));
                            error = true;
                            setError(-3);
                            valOut.setValString("errno", param("errno"));
                            break;
                        }
                    }

                    // check for sharedDir
                    if (!ftUtil.goodString(param("sharedDir"))) {
                        // This test runs before any table is touched; when it fails no catalog is
                        // created or verified, and the break also skips the switching of security
                        // off and on.
                        dump(ftHTML.breakthis("The required parameter sharedDir was not passed in."));
                        error = true;
                        setError(-106);
                        valOut.setValString("errno", param("errno"));
                        break;
                    }

                    /*
                     * We're starting fresh, so get rid of the SystemExpire table
                     * if its still around
                     */
                    ftDBTable t = mCatEngine.uncachedNewTable("SystemExpire");
                    if (t.grab()) {
                        t.deleteTable(true);
                    }

                    /*
                     * Kill any pre-existing CacheServer event, except when we're
                     * initializing from scratch.
                     */
                    if (!bInit) {
                        // Only on ReInitializeSystem: an event named CacheServer followed by the
                        // ini file name is looked up and, when QueryEvent returns it, passed to
                        // ManageEvent with action code 5, which the debug line reports as deleting
                        // it.
                        IFEventEngine ee = iRequestObject.CreateEventEngine(this);
                        String oldAndBusted = "CacheServer" + getIniFile();
                        if (ee.QueryEvent(oldAndBusted) != null) {
                            getEventLog().debug("Deleting old CacheServer event - it will be replaced by a new event.");
                            ee.ManageEvent(5, oldAndBusted, null);
                        }
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setCommand("InitializeSystem");

                    // Ends true only when every step in the try below completed; it decides
                    // whether the error lines are dumped after the status.
                    boolean aok = false;
                    RevisionTrackingInfo rtinfo = null;

                    try {

                        // Create the main system catalogs
                        accEngine.setSecurity(false); // create catalogs
                        // without
                        // security snafus
                        _ensureCatalog(bInit, "Sysinfo catalog", "SystemInfo", "SiteGod,TableEditor,Browser",
                                param("assetDir"));

                        // update ftSysInfo with new info
                        sysInfo.grab();

                        // Make sure sharedDir param ends with a slash
                        String sSharedDir = param("sharedDir");
                        // The directory is trimmed and gets a slash when it ends in neither slash
                        // nor backslash: " /data/shared " becomes "/data/shared/", so the element
                        // catalog's folder is "/data/shared/elements". A value already ending in a
                        // backslash is kept as it is.
                        if (ftUtil.goodString(sSharedDir)) {
                            sSharedDir = sSharedDir.trim();
                        }
                        if (!(sSharedDir.endsWith("/") || sSharedDir.endsWith("\\"))) {
                            sSharedDir = sSharedDir + '/';
                        }

                        // Each call passes the catalog name, its comma-separated ACL list and its
                        // upload folder; catalogs given "/" get the root rather than a path under
                        // sharedDir.
                        _ensureCatalog(bInit, "Element catalog", "ElementCatalog", "SiteGod,ElementEditor,ElementReader",
                                sSharedDir + "elements");
                        _ensureCatalog(bInit, "Site catalog", "SiteCatalog", "SiteGod,PageEditor,PageReader",
                                "/");
                        _ensureCatalog(bInit, "User attribute catalog", "SystemUserAttr", "SiteGod,UserEditor,UserReader",
                                sSharedDir + "usrurl");
                        _ensureCatalog(bInit, "User catalog", "SystemUsers", "SiteGod,UserEditor,UserReader", "/");
                        _ensureCatalog(bInit, "Acl catalog", "SystemACL", "SiteGod,UserEditor,UserReader", "/");
                        _ensureCatalog(bInit, "SysEvent catalog", "SystemEvents", "SiteGod", "/");

                        // Add the SiteGod acl and the superuser to
                        // the
                        // system
                        if (bInit) {
                            // For a fresh system the access engine is loaded, the default ACLs
                            // added, and currentUser and currentACL set so later steps run as user
                            // 1 under SiteGod; these variables are removed again after the try.
                            accEngine.grab();
                            addToResults("<br>Operation Complete<br>Initialized system.");

                            if (!accEngine.addDefaultACLs()) {
                                addToResults("Error: could not add standard acls to system.");
                            }

                            addNewVariable("currentUser", "1");
                            addNewVariable("currentACL", "SiteGod");

                            // Add the superuser
                            String sUser = param("username");
                            String sPword = param("password");
                            if (ftUtil.goodString(sUser) && ftUtil.goodString(sPword)) {
                                // We've been passed the name and password of a
                                // Super User to add, so
                                if (!accEngine.addSystemUser(sUser, sPword)) {
                                    throw new Exception("Can't add user:ContentServer");
                                }
                            } else {
                                // We haven't been passed specific info, so add
                                // the default super user
                                if (!accEngine.addDefaultUsers()) {
                                    throw new Exception("Can't add user:ContentServer");
                                }
                            }
                            addToResults("<hr>\n");
                        } else {
                            // Gotta add the default acls to the SiteGod ACL list
                            if (!accEngine.updateDefaultACL()) {
                                addToResults(ftHTML.breakthis("Can't update all default ACLs"));
                            }
                        }

                        // SQL catalog (SystemSQL)
                        _ensureCatalog(bInit, "SQL catalog", "SystemSQL", "SiteGod,ElementEditor,ElementReader",
                                sSharedDir + "elements" + "/" + "SQL");

                        // Revisions catalog (RTInfo)
                        _ensureCatalog(bInit, "RTInfo catalog", "RTInfo", "SiteGod,xceladmin",
                                sSharedDir + "elements" + "/" + "Revisions");

                        // SystemSeedAccess
                        _ensureCatalog(bInit, "SystemSeedAccess catalog", "SystemSeedAccess", "SiteGod,PageEditor,PageReader,Browser",
                                "/");

                        // SystemItemCache

                        _ensureCatalog(bInit, "SystemItemCache", "SystemItemCache", "SiteGod",
                                sSharedDir + "SystemPageCache");

                        _ensureCatalog(bInit, "SystemPageCache", "SystemPageCache", "SiteGod",
                                sSharedDir + "SystemPageCache");

                        _ensureCatalog(bInit, "SystemIdGenerator", "SystemIdGenerator", "SiteGod", "/");

                        _ensureCatalog(bInit, "SystemSatellite", "SystemSatellite", "SiteGod", "/");

                        _ensureCatalog(bInit, "SystemLocalAlias", "SystemLocalAlias", "SiteGod", "/");

                        _ensureCatalog(bInit, "SystemRemoteAlias", "SystemRemoteAlias", "SiteGod", "/");

                        // SystemLocaleString table
                        _ensureCatalog(bInit, "SystemLocaleString table", "SystemLocaleString", "SiteGod,ElementEditor,ElementReader",
                            "/");

                        // SystemTransforms table
                        _ensureCatalog(bInit, "SystemTransforms table", "SystemTransforms", "SiteGod,Browser",
                            "/");

                        // SystemUserPreferences table
                        if (!mCatEngine.uncachedNewTable("SystemUserPreferences").grab()) {
                            new UserPreferencesTable(getICS()).install();
                        }

                        // Reached only when no step threw; the status numbers 3 and 8 tell a fresh
                        // initialization apart from a validation in the status text.
                        aok = true;

                        error = false;
                        if (bInit) {
                            estatus.setError(3);
                            estatus.setReason("System initialization complete");
                        } else {
                            estatus.setError(8);
                            estatus.setReason("System catalog validation complete");
                        }
                        estatus.setResult(true);
                    } catch (Exception e) {

                        // Any exception from the steps above ends here: its message goes to
                        // results and to the status reason, and the error number becomes -100
                        // through estatus.getErrorID().
                        addToResults(e.getMessage());
                        // Indicate the error
                        estatus.setError(-100);
                        estatus.setReason(e.getMessage());
                        estatus.setResult(false);

                        setError(estatus.getErrorID());
                        valOut.setValString("errno", param("errno"));
                        aok = false;

                    } finally {
                        if (rtinfo != null) {
                            rtinfo.destroy();
                        }
                    }

                    // The status is dumped in both outcomes; on failure a mode-specific error line
                    // and the reason follow it.
                    dump(estatus.getString());
                    if (!aok) {
                        error = true;
                        dump(bInit ? "ERROR: Unable to initialize system catalogs! " : "ERROR: Unable to update system catalogs! ");
                        dump("<br>\n" + estatus.getReason());
                    }

                    // Reset Security
                    accEngine.setSecurity(true);
                    nukeVariable("aclList");
                    nukeVariable("currentACL");
                    nukeVariable("currentUser");

                    break;
                }

                case pingdb: {

                    ftStatusCode estatus = new ftStatusCode("pingdb", 13, "db ping");
                    IDBConn idc = getDataConn();
                    if (idc != null) {
                        StringBuffer sb = new StringBuffer();
                        // After Ping, GetLastError fills sb and returns a status, where 1 means
                        // success. Any other status is copied into the status params as
                        // extendederrorcode and extendederrortext; for example status -5 with text
                        // "timeout" gives extendederrorcode -5. The connection is released in both
                        // cases, and a null connection fails without extended detail.
                        idc.Ping();
                        int nStatus = idc.GetLastError(sb);
                        if (nStatus == 1) {
                            addToResults("<br>Operation Complete<br>");
                            estatus.setResult(true);
                        } else {
                            String sErrText = sb.toString();

                            addToResults("Database ping failed: ");
                            addToResults(sErrText);

                            FTValList vl = new FTValList();
                            vl.setValString("extendederrorcode", Integer.toString(nStatus));
                            vl.setValString("extendederrortext", sErrText);

                            estatus.setParams(vl);

                            error = true;
                        }

                        idc.Release();
                    } else {
                        addToResults("Database ping failed: ");
                        error = true;
                    }

                    dump(estatus.getString());
                    break;
                }

                case addrow:
                    // For a shared call with reportrow=true, every key of the engine's status
                    // params is copied into valOut, so the caller sees the row values the insert
                    // reported. A failed insert only sets error; the status line itself is dumped
                    // after the switch.
                    if (mCatEngine.addToTable(cmdstr)) {
                        if (isShared) {
                            if ("true".equals(param("reportrow"))) {
                                ftStatusCode statusCode = mCatEngine.getStatus();
                                if (statusCode != null) {
                                    FTValList rowValues = statusCode.getParams();
                                    Enumeration keys = rowValues.keys();

                                    while (keys.hasMoreElements()) {
                                        String listKey = (String)keys.nextElement();
                                        FTVAL ftVal = rowValues.getVal(listKey);
                                        valOut.setVal(listKey, ftVal);
                                    }
                                }
                            }
                        }
                    } else {
                        error = true;
                    }
                    break;
                case addrows:
                    if (!mCatEngine.addRowsToTable(cmdstr)) {
                        error = true;
                    }
                    break;
                case foreigncreatetable:
                    // No break: the system table variable is set to fgn and the code falls into
                    // createtable, so both commands create the table through createNewTable.
                    addNewVariable(ftSysInfo.systemTable(), "fgn");
                case createtable:
                    if (mCatEngine.createNewTable()) {
                        addToResults("<br>Created new catalog &nbsp; ");
                    } else {
                        addToResults("<br>Unable to create new catalog ");
                        error = true;
                    }
                    break;
                case deleterow:
                    if (!mCatEngine.deleteFromTable(cmdstr)) {
                        error = true;
                    }
                    break;
                case deleterows:
                    if (!mCatEngine.deleteRowsFromTable(cmdstr)) {
                        error = true;
                    }
                    break;
                case deletetable:
                    if (mCatEngine.deleteTable()) {
                        addToResults("<br>Deleted catalog &nbsp; " + param("tablename"));
                    } else {
                        addToResults("<br>Unable to delete catalog ");
                        error = true;
                    }
                    break;
                case flushcatalog:
                    // FLUSH CACHE
                    error = mCatEngine.flushCatalog();
                    if (!error) {
                        addToResults("<br>Operation Complete<br>");
                    }
                    break;
                case replacerow:
                    // mirrorEngine is declared here at switch scope, so the later mirror cases
                    // assign the same variable; each case builds a new MirrorEngine before using
                    // it, and moving this declaration would stop those cases compiling.
                    MirrorEngine mirrorEngine = new MirrorEngine(this, accEngine);
                    if (!mirrorEngine.replaceRow(cmdstr)) {
                        error = true;
                    }
                    break;
                case replacerows:
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    if (!mirrorEngine.replaceRows(cmdstr)) {
                        error = true;
                    }
                    break;
                case updaterow:
                case updaterow2:
                    // updaterow2 shares this path; the asset cache is adjusted for the tablename
                    // table only after a successful update.
                    if (!mCatEngine.updateTable(cmdstr)) {
                        error = true;
                    } else {
                        _updateCache(param("tablename"));
                    }
                    break;
                case updaterows:
                case updaterows2:
                    // As with the single-row update, caches are touched only when updateTableRows
                    // succeeds.
                    if (!mCatEngine.updateTableRows(cmdstr)) {
                        error = true;
                    } else {
                        _updateCache(param("tablename"));
                    }
                    break;
                case allocaterow:
                    try {
                        // oMap carries oldId into allocateRow when the request has one. After a
                        // successful call a shared caller gets the map registered as a MapList
                        // query on the parent, under the name given in list, with the parent cast
                        // to ContentServer. Any exception, including a failed cast, only sets
                        // error.
                        Map oMap = new HashMap();

                        // Get the Old Id
                        String oldid = param("oldId");
                        if (null != oldid) {
                            oMap.put("oldId", oldid);
                        }

                        if (mCatEngine.allocateRow(oMap)) {
                            if (isShared) {
                                ContentServer oContentServer = (ContentServer)parent;
                                String sList = param("list");
                                oContentServer.addQuery(sList, new MapList(sList, oMap));
                            }
                        } else {
                            error = true;
                        }
                    } catch (Exception e) {
                        error = true;
                    }
                    break;
                case renametable:
                    if (mCatEngine.renameTable()) {
                        addToResults("<br>Rename catalog &nbsp; ");
                    } else {
                        addToResults("<br>Unable to Rename Catalog: ");
                        error = true;
                    }
                    break;
                case altertable:
                    if (mCatEngine.alterTable()) {
                        addToResults("<br>Altered table &nbsp; ");
                    } else {
                        addToResults("<br>Unable to alter table &nbsp; ");
                        error = true;
                    }
                    break;
                case touchrow:
                	// touchTable receives the command string; a false return only marks the error.
                	if (!mCatEngine.touchTable(cmdstr)) {
                        error = true;
                    }
                    break;
                //
                //================ Revision Tracking Commands =================
                //
                case commit: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    // The status starts as successful and a RevisionTrackingError rewrites it
                    // through SetStatus. When GetTracker returns null, nothing is dumped and error
                    // stays false.
                    estatus.setCommand("commit");

                    // create a revision-tracking engine
                    IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"),
                            this, accEngine, curUser);

                    if (rtTracker != null) {
                        // get the parameters for this command
                        String asset = param("asset");
                        String annotation = param("annotation");
                        String checkout = param("checkout");
                        // bCheckout is true only when checkout equals true in any letter case;
                        // null or any other text gives false.
                        boolean bCheckout = ("true".equalsIgnoreCase(checkout));

                        // execute the command
                        try {
                            rtTracker.Commit(asset, annotation, bCheckout);

                            dump("commit success");
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            // SetStatus copies the error into the status and valOut, and
                            // setComplexError records it for this request, so the status dump
                            // below reports the failure.
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case deleterevision: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("deleterevision");

                    // create a revision-administration engine
                    IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"),
                            this, accEngine, curUser);

                    // Same shape as commit but through the administrator engine; a null engine
                    // leaves the response empty and error false.
                    if (rtAdmin != null) {
                        // get the parameters for this command
                        String asset = param("asset");
                        String version = param("version");

                        // execute the command
                        try {
                            rtAdmin.DeleteRevision(asset, version);

                            dump("deleterevision success");
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case history: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("history");

                    // create a revision-query engine
                    IRevisionQuery rtQuery = RevisionTrackingEngine.GetQuery(param("tablename"),
                            this, accEngine, curUser);

                    if (rtQuery != null) {
                        // get the parameters for this command
                        FTValList queryParams = new FTValList();
                        String sValue;
                        if (ftUtil.goodString(sValue = param("asset"))) {
                            queryParams.setValString("asset", sValue);
                        }
                        if (ftUtil.goodString(sValue = param("version"))) {
                            queryParams.setValString("version", sValue);
                        }
                        if (ftUtil.goodString(sValue = param("locker"))) {
                            queryParams.setValString("locker", sValue);
                        }
                        if (ftUtil.goodString(sValue = param("creator"))) {
                            queryParams.setValString("creator", sValue);
                        }
                        if (ftUtil.goodString(sValue = param("annotation"))) {
                            queryParams.setValString("annotation", sValue);
                        }

                        // get the results of this command
                        try {
                            RTResultSet resultSet = rtQuery.Query(queryParams);

                            dump("history success");
                            // The success marker is dumped before the table of revisions, followed
                            // by the status line after it.
                            dump(resultSet.DumpAsTable());
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case lock: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("lock");

                    // create a revision-tracking engine
                    IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"),
                            this, accEngine, curUser);

                    if (rtTracker != null) {
                        // get the parameters for this command
                        String asset = param("asset");

                        // execute the command
                        try {
                            rtTracker.Lock(asset);

                            dump("lock success");
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case release: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("release");

                    // create a revision-tracking engine
                    IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"),
                            this, accEngine, curUser);

                    if (rtTracker != null) {
                        // get the parameters for this command
                        String asset = param("asset");

                        // execute the command
                        try {
                            rtTracker.Release(asset);

                            dump("release success");
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;

                case retrieverevision: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("history");

                    // create a revision-query engine
                    IRevisionQuery rtQuery = RevisionTrackingEngine.GetQuery(param("tablename"),
                            this, accEngine, curUser);

                    if (rtQuery != null) {
                        // get the parameters for this command
                        String asset = param("asset");
                        String version = param("version");
                        String listname = param("list");

                        // get the results of this command
                        try {
                            RetrievedResultSet resultSet = rtQuery.RetrieveRevision(asset, version, listname);
                            // A null result set is reported with failure text but leaves error
                            // false; only a thrown RevisionTrackingError sets it.
                            if (resultSet == null) {
                                dump("retrieverevision: failure");
                                dump("(possible invalid table name, asset number, or version number)");
                            } else {
                                dump("retrieverevision: success");
                                dump(resultSet.DumpAsTable());
                            }
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case rollback: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("rollback");

                    // create a revision-tracking engine
                    IRevisionTracker rtTracker = RevisionTrackingEngine.GetTracker(param("tablename"),
                            this, accEngine, curUser);

                    // Same shape as commit: a null tracker skips the command silently, otherwise
                    // Rollback gets the asset and version as they were sent.
                    if (rtTracker != null) {
                        // get the parameters for this command
                        String asset = param("asset");
                        String version = param("version");

                        // execute the command
                        try {
                            rtTracker.Rollback(asset, version);

                            dump("rollback success");
                        } catch (RevisionTrackingError e) {
                            // dump the error-string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }

                        dump(estatus.getString());
                    }
                }
                break;
                case tracktable: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("tracktable");

                    // create a revision-administration engine
                    IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"),
                            this, accEngine, curUser);

                    if (rtAdmin != null) {
                        // get the parameters for this command
                        String strStorage = param("storage");
                        int nVersions;
                        // A good numeric value is used as the revision count, "5" giving 5; a
                        // non-numeric value such as "five", or none at all, is logged and replaced
                        // by 0, and TrackTable still runs with that count.
                        String strVersions = param("numversions");
                        if (ftUtil.goodString(strVersions)) {
                            try {
                                nVersions = Integer.parseInt(strVersions);
                            } catch (NumberFormatException e) {
                                getGenericLog().error(
                                        "Failure parsing number of revisions to track (" + strVersions
                                                + ").  Defaulting to 0 revisions for table " + param("tablename"));
                                nVersions = 0;
                            }
                        } else {
                            getGenericLog().error(
                                    "No revisions specified while enabling revision tracking for table "
                                            + param("tablename") + ".  Default to 0 revisions.");
                            nVersions = 0;
                        }

                        // execute the command
                        error = false;
                        try {
                            // storage is passed exactly as received, together with the parsed
                            // count.
                            rtAdmin.TrackTable(nVersions, strStorage);

                            dump("tracktable success");
                        } catch (RevisionTrackingError e) {
                            // dump the error-string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case unlockrecord: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("unlockrecord");

                    // create a revision-administration engine
                    IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"),
                            this, accEngine, curUser);

                    if (rtAdmin != null) {
                        // get the parameters for this command
                        String asset = param("asset");

                        // execute the command
                        try {
                            // Unlocking goes through the administrator engine, whereas lock and
                            // release use the tracker.
                            rtAdmin.UnlockRecord(asset);

                            dump("unlockrecord success");
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case untracktable: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("untracktable");

                    // create a revision-administration engine
                    IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"),
                            this, accEngine, curUser);

                    if (rtAdmin != null) {
                        // execute the command
                        try {
                            // Needs no parameter beyond tablename, which selected the
                            // administrator engine above.
                            rtAdmin.UnTrackTable();

                            dump("untracktable success");
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;
                case setversions: {
                    // construct the user name for the current login (empty for the default reader)
                    String curUser = (String)ssvariables.get("username");
                    if (!ftUtil.goodString(curUser) || "DefaultReader".equals(curUser)) {
                        curUser = "";
                    }

                    ftStatusCode estatus = new ftStatusCode();
                    estatus.setResult(true);
                    estatus.setCommand("setversions");

                    // create a revision-administration engine
                    IRevisionAdministrator rtAdmin = RevisionTrackingEngine.GetAdministrator(param("tablename"),
                            this, accEngine, curUser);

                    if (rtAdmin != null) {
                        // get the parameters for this command
                        int nVersions;
                        String strVersions = param("numversions");
                        // Parsed as in tracktable: "3" gives 3, while a missing or non-numeric
                        // value is logged and becomes 0 before SetVersions runs.
                        if (ftUtil.goodString(strVersions)) {
                            try {
                                nVersions = Integer.parseInt(strVersions);
                            } catch (NumberFormatException e) {
                                getGenericLog().error(
                                        "Failure parsing number of revisions to track (" + strVersions
                                                + ").  Defaulting to 0 revisions for table " + param("tablename"));
                                nVersions = 0;
                            }
                        } else {
                            getGenericLog().error(
                                    "No revisions specified while defining number of revisions for table "
                                            + param("tablename") + ".  Default to 0 revisions.");
                            nVersions = 0;
                        }

                        // execute the command
                        try {
                            rtAdmin.SetVersions(nVersions);

                            dump("setversions success");
                        } catch (RevisionTrackingError e) {
                            // dump the error string
                            error = true;
                            e.SetStatus(estatus, valOut);
                            setComplexError(e);
                        }
                        dump(estatus.getString());
                    }
                }
                break;

                case mirrorrows: {
                    // Output is streamed directly and no wrapper page is written: the header, a
                    // timestamp, whatever mirrorRows writes, then a closing timestamp.
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    bDoWrapper = false;
                    dumpMirrorHeader();
                    streamResult(ftHTML.breakthis(new Date().toString()));
                    if (!mirrorEngine.mirrorRows()) {
                        error = true;
                    }
                    streamResult("<br>\n" + new Date().toString());
                }
                break;
                case mirrorabort:
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    if (!mirrorEngine.mirrorAbort()) {
                        error = true;
                    }
                    break;
                case checksession:
                    // Writes only the integer under checksession in valOut and no wrapper page; a
                    // live session gives 1.
                    bDoWrapper = false;
                    int status;
                    try {
                        if (iRequestObject.getSession(false)) {
                            status = SESSIONEXISTSYES;
                        } else {
                            status = SESSIONEXISTSNO;
                        }
                    } catch (Exception e) {
                        status = SESSIONEXISTSERROR;
                    }
                    valOut.setValInt("checksession", status);
                    break;
                case committables:
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    // The mirror commands below each build a fresh engine and set error only from
                    // the engine's boolean result.
                    if (!mirrorEngine.commitTables()) {
                        error = true;
                    }
                    break;
                case createtemptable:
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    // Reports with the same text as createtable, although the table comes from
                    // createTemporaryTable.
                    if (mirrorEngine.createTemporaryTable()) {
                        addToResults("<br>Created new catalog &nbsp; ");
                    } else {
                        addToResults("<br>Unable to create new catalog ");
                        error = true;
                    }
                    break;
                case interrogatetbl:
                    // A failed lookup sets error number -103 and copies errno into valOut.
                    if (!mCatEngine.interrogateTable()) {
                        addToResults("Unable to locate catalog information ");
                        error = true;
                        setError(-103);
                        valOut.setValString("errno", param("errno"));
                    }
                    break;
                case mirrorgetconfig:
                    // Needs hasprivs(14); after that retrieveConfigInfo's outcome does not change
                    // error.
                    if (!(bInit || accEngine.hasprivs(14, sysInfo))) {
                        // perhaps the userid is just wrong
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(-3);
                        valOut.setValString("errno", param("errno"));
                        break;
                    }
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    mirrorEngine.retrieveConfigInfo();
                    break;
                case purgetemptables:
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    // purgetemptables calls rollbackStrayTables, while rollbacktables below calls
                    // rollbackTables.
                    if (!mirrorEngine.rollbackStrayTables()) {
                        error = true;
                    }
                    break;
                case rollbacktables:
                    mirrorEngine = new MirrorEngine(this, accEngine);
                    if (!mirrorEngine.rollbackTables()) {
                        error = true;
                    }
                    break;
                case flushpage:
                case flushpages:
                    //FLUSHPAGE FLUSHPAGES
                    error = !mCatEngine.clearFromCache(cmdstr.equals("flushpages"));
                    if (!error) {
                        addToResults("<br>Operation Complete<br>");
                    }
                    break;
                case deletelog:
                case exportlog:
                    // Both log commands need hasprivs(10); failure dumps the denial text and sets
                    // error number -3.
                    if (!(bInit || accEngine.hasprivs(10, sysInfo))) {
                        // perhaps the userid is just wrong
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(-3);
                        valOut.setValString("errno", param("errno"));
                        break;
                    }
                    // Both links point back at CatalogManager with ftcmd=deletelog or
                    // ftcmd=exportlog and are printed with every outcome below.
                    String url = cgipath() + "CatalogManager";
                    String links = "<br><a href='" + url + "?ftcmd=deletelog'>" +
                                   "Delete Log</a>&nbsp;&nbsp;<a href='" + url + "?ftcmd=" +
                                   "exportlog'>Get Log</a>" + "<br>";

                    // The log path and per-client flag come from the generic log when it is a
                    // TraditionalLog, and otherwise from the log.file.localtion and per.client.log
                    // properties; an unset per.client.log parses as false.
                    final TraditionalLog log = getGenericLog() instanceof TraditionalLog ? (TraditionalLog)getGenericLog() : null;
                    final String logfileLocation = log == null ? getProperty("log.file.localtion") : log.getCurrentLogFilePath();
                    final boolean isPerClient = log == null ? Boolean.parseBoolean(getProperty("per.client.log")) : log.perClientLog();

                    // When the path is not a good string or no file exists there, nothing is read
                    // or deleted and error is set.
                    if (ftUtil.goodString(logfileLocation) && ftUtil.fileExists(logfileLocation)) {

                        // For a log that is not per client, a match parameter is required and
                        // compiled as a regular expression, and the grep output is wrapped in xmp
                        // tags; without match, access is denied. This also holds for deletelog,
                        // which then lists matches instead of deleting. An invalid pattern throws
                        // into the outer catch as error -100.
                        if (!isPerClient) {
                            // only matching lines of a shared log are shown
                            if (param("match") != null) {
                                Path f = nioPath.get(logfileLocation);
                                Pattern p = Pattern.compile(param("match"));
                                dump(links);
                                addToResults("<xmp>\n");
                                addToResults(Grep.grep(f, p));
                                addToResults("</xmp>\n");
                            } else {
                                dump("No access allowed for requested action. " + cmdstr);
                                error = true;
                            }
                        } else if (key == deletelog) {
                            // delete the log
                            ftUtil.deletefile(logfileLocation);
                        } else {
                            // export the entire log
                            dump(links);
                            addToResults("<xmp>\n");
                            addToResults(ftUtil.readFile(logfileLocation));
                            addToResults("</xmp>\n");
                        }
                    } else {
                        dump("File not found  " + cmdstr);
                        error = true;
                    }
                    // The closing line with cmdstr and the links is dumped in every case,
                    // including a denial and a missing file.
                    dump("<br>Operation Complete<br>" + cmdstr + links);
                    break;
                case flushproperty: {
                    // res stays false unless hasprivs(2) passes and flushProperty succeeds; a
                    // RuntimeException is logged at debug level only and leaves res false with the
                    // property-file message. error is the negation of res.
                    boolean res = false;
                    String propfile = param("propertyname");
                    String errmsg = "Error in property file." + ("&nbsp;") + propfile;
                    try {
                        if (accEngine.hasprivs(2, getSysInfo())) {
                            res = flushProperty(propfile);
                        } else {
                            errmsg = "No access allowed for requested action.";
                        }
                    } catch (RuntimeException e) {
                        getGenericLog().debug("Unexpected exception flushing property", e); //$NON-NLS-1$
                    }

                    if (res) {
                        dump(ftHTML.breakthis("<br>Operation Complete<br>") + cmdstr);
                    } else {
                        dump(ftHTML.breakthis(errmsg));
                    }
                    error = !res;
                }
                break;
                case selectFromTable: {
                    // A null result makes the engine status decide which message and error number
                    // are reported.
                    FResultSet oFResultSet = mCatEngine.queryTable();
                    if (oFResultSet != null) {
                        try {
                            if (!isShared) {
                                // Non-shared output is streamed in three parts: formbase.html is
                                // rendered into results and cut at the first <!--FTCS marker, or
                                // else at </body>; the part before the cut is streamed, the rows
                                // follow, and the rest is written last. Example:
                                // "<body>A<!--FTCS-->B</body>" sends "<body>A", then the rows,
                                // then "<!--FTCS-->B</body>". With neither marker the whole page
                                // goes first and the rows come after it.
                                wrapperPage("formbase.html");

                                String sHead = results.toString();
                                results.setLength(0);

                                // Look for FTCS tag
                                int replaceKeyLoc = sHead.indexOf("<!--FTCS");
                                if (replaceKeyLoc == -1) {
                                    replaceKeyLoc = sHead.indexOf("</body>");
                                }
                                if (replaceKeyLoc > -1) {
                                    streamResult(sHead.substring(0, replaceKeyLoc));
                                } else {
                                    streamResult(sHead);
                                }

                                PrintWriter oPrintWriter = new PrintWriter(new CSWriter(this));
                                if (!mCatEngine.dumpIListAsTable(oFResultSet, true, false, oPrintWriter)) {
                                    streamResult("No rows found matching input.<br>\n");
                                }
                                oPrintWriter.close();
                                if (replaceKeyLoc > -1) {
                                    writeBytes(sHead.substring(replaceKeyLoc));
                                }
                                bDoWrapper = false;
                            } else {
                                // A shared call collects the table in a StringWriter and appends
                                // it to results, which here is the parent's buffer.
                                StringWriter oStringWriter = new StringWriter();
                                PrintWriter oPrintWriter = new PrintWriter(oStringWriter);
                                if (!mCatEngine.dumpIListAsTable(oFResultSet, true, false, oPrintWriter)) {
                                    addToResults("No rows found matching input.<br>\n");
                                } else {
                                    oPrintWriter.flush();
                                    addToResults(oStringWriter.toString());
                                }
                            }
                        } finally {
                            // The result set is closed whether or not writing the table threw.
                            oFResultSet.close();
                        }
                    } else {
                        ftStatusCode statusCode = mCatEngine.getStatus();
                        // With reportcause=true and a non-zero engine status, the engine's reason
                        // and error number are reported; otherwise the generic no-rows text with
                        // -101. Both paths set error.
                        if (null != statusCode && 0 != statusCode.getErrorID() &&
                            "true".equals(param("reportcause"))) {
                            addToResults(statusCode.getReason());
                            setError(statusCode.getErrorID());
                        } else {
                            addToResults("No rows found matching input.");
                            setError(-101);
                        } // if
                        error = true;
                        valOut.setValString("errno", param("errno"));
                    }
                    break;
                }
                case retrieve:
                    if (!mCatEngine.retrieve()) {
                        error = true;
                    }
                    break;
                case retrievebinary:
                    // The wrapper is turned off before the engine call, so a failed binary
                    // retrieval writes no error page either.
                    bDoWrapper = false;
                    if (!mCatEngine.retrieveBin()) {
                        error = true;
                    }
                    break;
                case exportform: {
                    String choice = param("ftchoice");
                    // ftchoice is passed through unchanged; on failure the table name is logged
                    // raw but URL-encoded in the page text.
                    if (!mCatEngine.makeForm(choice)) {
                        getDBLog().error("Failed to make form for " + param("tablename"));
                        addToResults("Failed to make form for "+Util.encode(param("tablename")));
                         error = true;
                    }
                }
                break;
                case listtables: {
                    IList oIList;
                    oIList = mCatEngine.getTables();
                    if (oIList != null) {
                        if (isShared) {
                            StringWriter oStringWriter = new StringWriter();
                            PrintWriter oPrintWriter = new PrintWriter(oStringWriter);
                            // The engine's list is cast to COM.AldeNo.CS.IList for
                            // dumpIListAsTable; a failed cast throws into the outer catch.
                            if (!mCatEngine.dumpIListAsTable((COM.AldeNo.CS.IList)oIList, false, false, oPrintWriter)) {
                                addToResults("No rows found matching input.<br>\n");
                            } else {
                                oPrintWriter.flush();
                                addToResults(oStringWriter.toString());
                            }
                        } else {
                            // Same split-and-stream sequence as selectFromTable, with the list of
                            // tables in place of query rows.
                            wrapperPage("formbase.html");

                            String sHead = results.toString();
                            results.setLength(0);

                            // Look for FTCS tag
                            int replaceKeyLoc = sHead.indexOf("<!--FTCS");
                            if (replaceKeyLoc == -1) {
                                replaceKeyLoc = sHead.indexOf("</body>");
                            }
                            if (replaceKeyLoc > -1) {
                                streamResult(sHead.substring(0, replaceKeyLoc));
                            } else {
                                streamResult(sHead);
                            }

                            PrintWriter oPrintWriter = new PrintWriter(new CSWriter(this));
                            if (!mCatEngine.dumpIListAsTable((COM.AldeNo.CS.IList)oIList, false, false, oPrintWriter)) {
                                streamResult("No rows found matching input.<br>\n");
                            }
                            oPrintWriter.close();
                            if (replaceKeyLoc > -1) {
                                writeBytes(sHead.substring(replaceKeyLoc));
                            }
                            bDoWrapper = false;
                        }
                    } else {
                        addToResults("No rows found matching input.");
                        error = true;
                        setError(-101);
                        valOut.setValString("errno", param("errno"));
                    }
                    break;
                }
                case selectCount: {
                    FResultSet result;
                    // First, set the selection to 'count(*) as c'
                    addNewVariable("selwhat", "count(*) as c");
                    result = mCatEngine.queryTable();
                    if (null != result) {

                        // Create the appropriate TableData object
                        TableData td = new TableData();
                        // The single count row is loaded into TableData and given a header named
                        // count at column 0; exportHTML then prints only column 0, formatted for
                        // the cs.dbtype parameter.
                        td.loadFromList(result, mCatEngine.getTable(), false, false);
                        td.addHeader(0, "count", "count", 0);
                        String dbType = ftUtil.safeString(param("cs.dbtype"));

                        if (!isShared) {
                            wrapperPage("formbase.html");

                            String sHead = results.toString();
                            results.setLength(0);

                            // Look for FTCS tag
                            int replaceKeyLoc = sHead.indexOf("<!--FTCS");
                            if (replaceKeyLoc == -1) {
                                replaceKeyLoc = sHead.indexOf("</body>");
                            }
                            if (replaceKeyLoc > -1) {
                                streamResult(sHead.substring(0, replaceKeyLoc));
                            } else {
                                streamResult(sHead);
                            }

                            PrintWriter oPrintWriter = new PrintWriter(new CSWriter(this));
                            // Streamed around the wrapper page in the same three parts as
                            // selectFromTable, then the wrapper is turned off.
                            td.exportHTML(new int[] {0}, dbType, false, new PrintWriter(oPrintWriter));

                            oPrintWriter.close();
                            if (replaceKeyLoc > -1) {
                                writeBytes(sHead.substring(replaceKeyLoc));
                            }
                            bDoWrapper = false;
                        } else {
                            StringWriter oStringWriter = new StringWriter();
                            PrintWriter oPrintWriter = new PrintWriter(oStringWriter);
                            td.exportHTML(new int[] {0}, dbType, false, oPrintWriter);
                            oPrintWriter.flush();
                            addToResults(oStringWriter.toString());
                        }
                    } else {
                        addToResults("No rows found matching input.");
                        error = true;
                        setError(-101);
                        valOut.setValString("errno", param("errno"));
                    }
                    break;
                }
                case startcsevents: {
                	ftStatusCode estatus = new ftStatusCode("startcsevents", 1, "start cs events");
                	// Logs in with authusername and authpassword, not username and password; the
                	// login must return exactly 1 and the user must pass hasprivs(10). A failed
                	// login puts the login result into the status as its error.
                	int res = accEngine.doLogin(param("authusername"), param("authpassword"), true);
                    if (res != 1) {
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(res);
                        valOut.setValString("errno", param("errno"));
						estatus.setResult(false);
						estatus.setError(res);
                        dump(estatus.getString());
                        break;
                    }
                    if (!(bInit || accEngine.hasprivs(10, sysInfo))) {
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(-3);
                        valOut.setValString("errno", param("errno"));
                        estatus.setResult(false);
						dump(estatus.getString());
                        break;
                    }

                    // results is emptied before the success text, so anything added earlier in
                    // this request is not shown.
                    results.setLength(0);

                    //start event engine
                    IFTEventManager em = iRequestObject.GetEventManager();
                    em.StartEventEngine(this);

                    addToResults("<br>Operation Complete<br>");
                    estatus.setResult(true);
					dump(estatus.getString());
                    break;
                }
                case stopcsevents: {
                	ftStatusCode estatus = new ftStatusCode("stopcsevents", 1, "stop cs events");
                	// Same gates and output as startcsevents; the event engine is stopped instead
                	// of started.
                	int res = accEngine.doLogin(param("authusername"), param("authpassword"), true);
                    if (res != 1) {
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(res);
                        valOut.setValString("errno", param("errno"));
						estatus.setResult(false);
						estatus.setError(res);
                        dump(estatus.getString());
                        break;
                    }
                    if (!(bInit || accEngine.hasprivs(10, sysInfo))) {
                        dump(ftHTML.breakthis("No access allowed for requested action."));
                        error = true;
                        setError(-3);
                        valOut.setValString("errno", param("errno"));
                        estatus.setResult(false);
						dump(estatus.getString());
                        break;
                    }

                    results.setLength(0);

                    //stop event engine
                    IFTEventManager em = iRequestObject.GetEventManager();
                    em.StopEventEngine(this);

                    addToResults("<br>Operation Complete<br>");
                    estatus.setResult(true);
					dump(estatus.getString());
                    break;
                }
                case createIndex: {
                	// createIndex and deleteIndex take no arguments; only their boolean result
                	// affects error.
                	if (!mCatEngine.createIndex())
                	    error = true;
                	break;
                }
                case deleteIndex: {
                	if (!mCatEngine.deleteIndex())
                	    error = true;
                	break;
                }
                case flushdirectorycache: {
                    // Check access controls
                    int errorcode = accEngine.doUserCmd(cmdstr);
                    switch (errorcode) {
                        case -4:
                        case -3:
                            error = true;
                            setError(errorcode);
                            valOut.setValString("errno", param("errno"));
                            new ftStatusCode(cmdstr, errorcode);
                            break;
                    }
                    break;
                }
                default:
                    // Logs a known code that has no branch above; error stays false and the normal
                    // wrapper is written.
                    getGenericLog().error("No processing for CatalogManager command " + cmdstr);
                    break;
            }
            // the row commands tell the caller how they went: the engine's status
            if (!isShared && mCatEngine.getStatus() != null && (key == addrow || key == addrows || key == deleterow
                    || key == deleterows || key == updaterow || key == updaterow2 || key == updaterows || key == updaterows2)) {
                dump(mCatEngine.getStatus().getString());
            }

            /*
             * Login handling for the login and logout commands.
             */
            if (bDoLogin) {
                // Only for the login command: when secured() returns true for the given username
                // and password, the login fails with -2 without calling doLogin. A logout that
                // arrives here skips this test because its key is still logout.
                if (key == login && (secured(param("username"), param("password")))) {
                    error = true;
                    setError(-2);
                    valOut.setValString("errno", param("errno"));
                    dump(new ftStatusCode(cmdstr, -2, "Unknown  username/password.").getString());
                } else {
                    // Establish a new session
                    int iTimeout;
                    String sTimeout;

                    // A cs.timeout value is honoured only on a shared call: "30" gives 30, while a
                    // value that does not parse, such as "ten", is logged and replaced by
                    // getSessionTimeout().
                    if (isShared && null != (sTimeout = param("cs.timeout"))) {
                        try {
                            iTimeout = Integer.parseInt(sTimeout);
                        } catch (Exception e) {
                            getGenericLog().error("Exception parsing specified session timeout " + sTimeout, e);
                            iTimeout = getSessionTimeout();
                        }
                    } else {
                        iTimeout = getSessionTimeout();
                    }

                    // Record the current user unless the session is being destroyed
                    if (!bNukeSession && getICS().GetSSVar("currentUser") == null) {
                        // currentUser is written only when the session has none yet and the
                        // session is not about to be destroyed.
                        getICS().SetSSVar("currentUser", param("username"));
                    }
                    if (!bNukeSession && getICS().GetSSVar("currentUser") == null) {
                        getICS().SetSSVar("currentUser", param("username"));
                    }

                    final String username = param("username");
                    final String password = param("password");

                    // check for SSO
                    boolean ssoLoggedIn = false;
                    // SSO is tried only when neither username nor password is a good string. The
                    // class named by cs.ssovalidator is loaded, instantiated and asked to validate
                    // with two empty maps; any exception, including a missing class or a failed
                    // cast to SingleSignOn, is swallowed and leaves ssoLoggedIn false, so doLogin
                    // runs.
                    if (!ftUtil.goodString(username) && !ftUtil.goodString(password)) {
                        final String SSOValidator = getProperty("cs.ssovalidator");
                        if (ftUtil.goodString(SSOValidator))
                            try {
                                Class c = Class.forName(SSOValidator);
                                SingleSignOn obj = (SingleSignOn)c.newInstance();
                                ssoLoggedIn = obj.validateLogin(new HashMap<>(), new HashMap<>());
                            } catch (Exception e) {}
                    }

                    ftStatusCode estatus;
                    if (ssoLoggedIn) {
                        estatus = new ftStatusCode(cmdstr, 0);
                    } else {
                        // Validate user within provided ACL list
                        int errorcode = accEngine.doLogin(param("username"), param("password"), iTimeout, true);
                        switch (errorcode) {
                            case -6:
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                                error = true;
                                setError(errorcode);
                                valOut.setValString("errno", param("errno"));
                                estatus = new ftStatusCode(cmdstr, errorcode, "Unknown  username/password.");
                                break;
                            case 1:
                                // login succeeded
                                estatus = new ftStatusCode(cmdstr, 0);
                                break;
                            default:
                                error = true;
                                setError(-106);
                                valOut.setValString("errno", param("errno"));
                                estatus = new ftStatusCode(cmdstr, errorcode, "Unknown  username/password.");
                                break;
                        }
                    }
                    dump(estatus.getString());
                }
            }
        } catch (Exception e) {
            // Any exception from the switch or the login block ends here as error -100; the
            // wrapper, the cleanup and the shared hand-back below still run.
            getGenericLog().error("Exception processing CatalogManager request", e);
            error = true;
            setError(-100);
            valOut.setValString("errno", param("errno"));
        }
        //write wrapper page if needed
        if (true == bDoWrapper) {
            // The page is chosen by error alone: formerror.html after any failure, formbase.html
            // otherwise.
            if (error) {
                wrapperPage("formerror.html");
            } else {
                wrapperPage("formbase.html");
            }
        }

        mCatEngine = null;

        // close any and all sql connections
        closeConnections();

        // Handle the results
        if (isShared) {
            // In a shared call parent.results is the buffer this command wrote into; its text is
            // handed to the caller as cshttp, and parent.results is then replaced by the saved
            // earlier text. If the parent had "A" and this command wrote "B", cshttp becomes "B"
            // and the parent's results become "A" again.
            valOut.setValString("cshttp", parent.results.toString());
            parent.results = saveResults; // push results into upstream cgi
        }

        if (bNukeSession) {
            // Destroying the session comes last, so all the output above is produced while the old
            // session still exists.
            destroyTheSession(); // called in logout
        }

        return;
    }

    /**
     * Invalidates cs-cache regions whose names start with AssetCache after a successful update of
     * table param. It decides whether the table backs assets and whether to clear whole regions or
     * only the entries that depend on one row.
     */
    private void _updateCache(String param) {
        boolean clearAssetCache = false;
        String requestInternal = getICS().GetVar("request_internal");
        String tablename = getICS().GetVar("tablename");
        String command = getICS().GetVar("ftcmd");
        String id = getICS().GetVar("id");
        List<String> assets = new ArrayList<String>();
        boolean checkAssetCacheClear = true;
        // Targeted invalidation needs request_internal true, a good tablename, the command
        // updaterow in any case and a good id. With tablename Article and id 123, the dependency
        // keys are "Article:123" and "asset-123:Article". Any other case, updaterow2 included,
        // clears whole regions.
        if (Boolean.parseBoolean(requestInternal) && Utilities.goodString(tablename) && "updaterow".equalsIgnoreCase(command)) {
            if (Utilities.goodString(id)) {
                checkAssetCacheClear = false;
                assets.add(tablename + ":" + id);
                assets.add("asset-" + id + ":" + tablename);
            }
        }
        // Nothing is invalidated when the table name is not a good string or the savingAsset
        // variable is set.
        if (Utilities.goodString(param) && null == getICS().GetVar("savingAsset")) {
            // MungoBlobs and any table ending in _Mungo always count as asset tables; otherwise
            // the AssetType table is read and the cache is cleared when some asset type starts
            // with the table name, so Article matches asset types Article and ArticleMedia.
            if ("MungoBlobs".equals(param) || param.endsWith("_Mungo")) {
                clearAssetCache = true;
            } else {
                IList list = getICS().SQL("AssetType",
                                          "select assettype from AssetType", "temp",
                                          -1, true, true, new StringBuffer());
                if (null != param && null != list && list.hasData()) {
                    for (int i = 0; i < list.numRows(); i++) {
                        // Rows are addressed from 1, so index i moves to row i + 1; a row without
                        // an assettype field is skipped.
                        list.moveTo(i + 1);
                        try {
                            String assettype = list.getValue("assettype");
                            if (assettype.startsWith(param)) {
                                clearAssetCache = true;
                                break;
                            }
                        } catch (NoSuchFieldException e) {
                        }
                    }
                }
            }
            if (clearAssetCache) {
                ObjectCache cache = CacheProvider.getCache("cs-cache");
                if (null != cache) {
                    for (String region : cache.getRegions()) {
                        if (region.startsWith("AssetCache")) {
                            // Either the whole region is cleared or only the dependencies are
                            // invalidated; in the second case the same keys, stamped with the
                            // current time, go out once for every matching region.
                            if (checkAssetCacheClear) {
                                cache.clear(region);
                            } else {
                                cache.invalidateDependencies(new InvalidationData(assets, Calendar.getInstance().getTime()));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A request counts as internal only when the request_internal variable parses as true and the
     * raw servlet request does not carry a request_internal parameter. Without a servlet only the
     * variable is checked; for example an external request sending request_internal=true returns
     * false here.
     */
    private boolean _isInternalRequest() {
        if (!Boolean.parseBoolean((String)variables.get("request_internal"))) {
            return false;
        }
        // the flag is only honoured when it was set by the server, not sent with the HTTP request
        if (iRequestObject.getIServlet() != null
                && iRequestObject.getIServlet().getServletRequest().getParameter("request_internal") != null) {
            return false;
        }
        return true;
    }

    /**
     * A null method passes; GET passes only for a command in listOfGetCommands; every other method
     * passes. For example GET with history passes, GET with addrow fails, and POST with addrow
     * passes. The page name is read only for the debug log.
     */
    private boolean _validateRequestMethod() {
        boolean validate = true;
        String cmdstr = null;
    	String requestMethod = null;
    	String pagename = "";
    	requestMethod = iRequestObject.getMethod();
    	if(iRequestObject.getIServlet() != null){
    		pagename = iRequestObject.getIServlet().getServletRequest().getParameter(PAGENAME);
    	}
           cmdstr = cmd();
    	if(requestMethod != null){
    		getReqAuthLog().debug("Received command "+cmdstr+" for the page "+pagename+" which was invoked with "+ requestMethod+ " HTTP request.");
    		if(requestMethod.equalsIgnoreCase("GET")){
    			if(!listOfGetCommands.contains(cmdstr)){
    				validate = false;
    				getReqAuthLog().debug("Received command "+cmdstr+" doesn't fall under the given list of commands for "+ requestMethod+ " HTTP request.");
    			}
    		}else{
    			getReqAuthLog().debug("Validation passed for the request with the command "+cmdstr+" for "+ requestMethod+ " HTTP request.");
    		}
    	}
    	return validate;
    }

    /**
     * Creates or upgrades the given table.
     * Calls _initCatalog or _reInitCatalog appropriately.
     * @throws Exception
     */
    private void _ensureCatalog(boolean bInit, String sMessage, String sCatalog, String sAclList, String sUploadFolder)
            throws Exception {
        // bInit selects a strict create, which fails when creation fails, or a verify-or-create
        // that tolerates an existing table.
        if (bInit) {
            _initCatalog(sMessage, sCatalog, sAclList, sUploadFolder);
        } else {
            _reInitCatalog(sMessage, sCatalog, sAclList, sUploadFolder);
        }
    }

    /**
     * Creates the given table.
     * @throws Exception
     */
    private void _initCatalog(String sMessage, String sCatalog, String sAclList, String sUploadFolder) throws Exception {
        // Throws when createNewTable fails, carrying sMessage, and otherwise reports the new
        // catalog and stores the engine's table in the session under the tablename value.
        if (getDBLog().isDebugEnabled()) {
            getDBLog().debug("Attempting to create table " + sCatalog);
        }
        // createNewTable takes no arguments; the table name, ACL list and upload folder are set as
        // request variables right before it is called.
        addNewVariable("tablename", sCatalog);
        addNewVariable("aclList", sAclList);
        addNewVariable("uploadDir", sUploadFolder);
        if (!mCatEngine.createNewTable()) {
            throw new Exception("Can't create " + sMessage);
        }
        addToResults("<br>Created new catalog &nbsp; " + sCatalog + "<br>\n");
        // put new ftDBTable in session
        putTable(param("tablename"), mCatEngine.getTable());
    }

    /**
     * Verifies the given table if it exists, otherwise creates it.
     * @throws Exception
     */
    private void _reInitCatalog(String sMessage, String sCatalog, String sAclList, String sUploadFolder)
            throws Exception {
        // Verifies an existing catalog and creates it when it is missing or cannot be loaded. A
        // failed verification is only reported in results and does not throw, so reinitialization
        // continues and can still finish successfully.
        if (getDBLog().isDebugEnabled()) {
            getDBLog().debug("Upgrading table " + sCatalog + " (it may already exist and be correct)");
        }
        addNewVariable("tablename", sCatalog);
        addNewVariable("aclList", sAclList);
        addNewVariable("uploadDir", sUploadFolder);
        ftDBTable dbt;
        // The catalog is verified only when newTable returns a table that is already grabbed;
        // updateDB then checks it and brings it up to date.
        if (((dbt = mCatEngine.newTable(sCatalog)) != null) && dbt.isGrabbed()) { // catalog only
            // 'grabbed'
            // already
            // exists
            if (dbt.updateDB()) { // checks and updates for 'unchanged'
                // catalog
                addToResults("<br>Verified Catalog: " + sCatalog + "<br>\n");
            } else {
                addToResults("<br>Unable to Verify Catalog: " + sCatalog + "<br>\n");
            }
        } else {
            // The table does not exist, create it
            if (dbt != null) {
                // A table object that was returned but not grabbed is destroyed before the catalog
                // is created afresh.
                dbt.destroy();
            }
            _initCatalog(sMessage, sCatalog, sAclList, sUploadFolder);
        }
        // regardless of it's state at this point, put it in the session
        putTable(param("tablename"), dbt);
    }

    /**
     * Drops one catalog through deleteTable, with the Delete uploaded file(s) variable set to
     * sUploadFiles (deinitialization passes "true"). Only a successful drop removes the table from
     * the session objects; the boolean result tells the caller whether to go on.
     */
    private boolean _dropCatalog(String sCatalog, String sUploadFiles) {
        if (getGenericLog().isDebugEnabled()) {
            getGenericLog().error("Attempting to drop table " + sCatalog);
        }
        addNewVariable("tablename", sCatalog);
        addNewVariable("Delete uploaded file(s)", sUploadFiles);
        boolean bRC = mCatEngine.deleteTable();
        if (bRC) {
            addToResults("<br>Deleted catalog &nbsp; " + sCatalog + "<br>\n");
            nukeTable(sCatalog); // update the ftSession objects
        } else {
            addToResults("<br>Unable to delete catalog " + sCatalog + "<br>\n");
        }
        return bRC;
    }

    /**
     * Builds a new list on each call in drop order, roughly the reverse of creation, with
     * SystemInfo last; deinitialization stops at the first failure, so this order decides which
     * tables remain after a partial teardown.
     */
    private List<String> getSysTables() {
    	ArrayList<String> sysList = new ArrayList<String>();
    	sysList.add("SystemTransforms");
    	sysList.add("SystemLocaleString");
    	sysList.add("SystemRemoteAlias");
    	sysList.add("SystemLocalAlias");
    	sysList.add("SystemSatellite");
    	sysList.add("SystemIdGenerator");
    	sysList.add("SystemPageCache");
    	sysList.add("SystemItemCache");
    	sysList.add("SystemSeedAccess");
    	sysList.add("SystemSQL");
    	sysList.add("SystemEvents");
    	sysList.add("SystemACL");
    	sysList.add("SystemUserAttr");
    	sysList.add("SystemUsers");
    	sysList.add("ElementCatalog");
    	sysList.add("SiteCatalog");
    	sysList.add("RTInfo");
    	sysList.add("SystemInfo");

    	return sysList;
    }
}

/*
 * Holds one shared table of constants that the rest of the program reads: property keys,
 * request-parameter and command names, catalog and column names, substitution tags, debug channel
 * names and user-visible messages, so that every caller spells them the same way. The class has no
 * methods and no instance state, and callers read the static fields directly. Nearly every field
 * is a static final String set from a literal or from other constants, which makes it a
 * compile-time constant that the compiler copies into each class that refers to it; a changed
 * value reaches those classes only after they are recompiled too. Arrays are built during class
 * initialization from constants declared above or below them, such as encryptedProps, which refers
 * to three password keys declared further down and gets their values because those are
 * compile-time constants. A few fields are plain static rather than final, so they are read at run
 * time and can be reassigned.
 */
package COM.AldeNo.Util;

import oracle.javatools.annotations.Exported;

/**
 * A holder for static String objects that hold the actual message text.
 */
@Exported
public class ftMessage {
  /**
   * Plain display strings fixed at compile time; nothing in this class reads company, while
   * product_name feeds product below.
   */
  public final static String company = "Oracle";
  public final static String product_name = "Oracle WebCenter Sites";
  public final static String pversion = "";
  /**
   * Joining two constant Strings is a constant expression, so product is folded into a single
   * literal at compile time. Editing product_name or pversion changes product here, but a class
   * that already inlined the old product keeps the old text until it is recompiled.
   */
  public final static String product = product_name
          + pversion;
  // catalog manager strings
  public final static String tableTitle = "Form for Catalog ";
  /**
   * Ends in a space for the same reason as tableTitle, so foreignTable + name reads as a single
   * phrase.
   */
  public final static String foreignTable = "(Foreign) Catalog ";
  public final static String catalog = "Catalog";
  /**
   * Starts with an HTML line break, so the text is meant for HTML output; appending a catalog name
   * gives a break followed by "Results for: " and the name.
   */
  public final static String dumpTitle = "<br>Results for: ";
  //default name of installation directory
  public final static String webRootName = "/aldeno_cs";
  /**
   * A one-character String, not a char; compare it with equals, because only literals and
   * explicitly interned strings share identity, and a value read from input would fail an == test.
   */
  public final static String keymarker = "*";
  /**
   * Ends with a space so the current value can follow directly, e.g. curValue + 42 gives "Current
   * Value: 42".
   */
  public final static String curValue = "Current Value: ";
  // names of ftcs application control files
  public final static String lockname = "ftcs.lock";
  /**
   * lockname and unlockname are bare file names with no directory part; the folder they resolve
   * against is chosen by the code that uses them.
   */
  public final static String unlockname = "ftcs.unlock";
  // cs.properties file property for file check level
  public final static String filecheckprop = "ft.filecheck";
  // cs.properties property name for blobserver invalid header names
  public final static String bsinvalidheaders = "bs.invalidheadernames";
  // cs.properties property name for blobserver valid header names
  public final static String bsvalidheaders = "bs.validheadernames";

  /**
   * Two keys that share the .cachelocation suffix and take the same set of values, listed just
   * below as requestCacheNAS, requestCacheMEMORY and requestCacheDEFAULT.
   */
  public final static String bsRequestCache = "bs.cachelocation";
  public final static String esRequestCache = "es.cachelocation";
  /**
   * NAS and DEFAULT reuse literals that also appear in the cluster-sync, event-manager and
   * cache-manager groups, so an equals test against any same-valued constant gives the same
   * answer; the separate names let each group change its value without affecting the others.
   */
  public final static String requestCacheNAS = "NAS";
  /**
   * MEMORY is the one value in this group that no other group here defines.
   */
  public final static String requestCacheMEMORY = "MEMORY";
  public final static String requestCacheDEFAULT = "DEFAULT";

  // cs.properties property name to show sync thread actions
  public final static String clustersync = "ft.sync";
  /**
   * Spells out servletSecurity followed by catManGuid; it is written as its own literal, so a
   * change to either of those constants does not change this key.
   */
  public final static String secureCatalogManager = "secure.CatalogManager";
  // cs.properties property name for cluster sync/passing
  public final static String clustersyncprop = "ft.usedisksync";
  // cs.properties settings for event manager synch
  public final static String clusterSyncNAS = "NAS";
  /**
   * Same literal as clusterSyncNAS's companion values in the other DEFAULT constants; kept as its
   * own name so cluster-sync settings can be compared against it directly.
   */
  public final static String clusterSyncDEFAULT = "DEFAULT";

  /**
   * Values for the event-manager setting: ENGINE is the choice unique to this group, while NAS and
   * DEFAULT repeat literals used by the request-cache and cluster-sync groups.
   */
  public final static String eventManagerNAS = "NAS";
  public final static String eventManagerENGINE = "ENGINE";
  public final static String eventManagerDEFAULT = "DEFAULT";
  /**
   * Upper-case name whose value equals its own field name, unlike most keys here, which use dotted
   * lower-case property names.
   */
  public final static String EVENT_MANAGER = "EVENT_MANAGER";

  // cs.properties settings for cluster cache synchronization
  public final static String cacheManagerProp = "ft.cachemanager";
  /**
   * Values accepted for the cacheManagerProp key; the ft.JMS* keys declared after cacheManagerJMS
   * carry the settings for that choice, as their own comment states.
   */
  public final static String cacheManagerDEFAULT = "DEFAULT";
  /**
   * Upper case, like the other setting values in this class; a case-sensitive equals against a
   * configured value must match the case exactly.
   */
  public final static String cacheManagerFILESYSTEM = "FILESYSTEM";
  public final static String cacheManagerJMS = "JMS";
  // config properties that map to JMS cache sync
  public final static String cacheManagerJMSInit = "ft.JMSProperties";
  /**
   * The connection and topic keys belong with cacheManagerJMSInit; all three share the ft.JMS
   * prefix.
   */
  public final static String cacheManagerJMSConnection = "ft.JMSConnection";
  public final static String cacheManagerJMSTopic = "ft.JMSTopic";

  /* single sign on value in config.ini */
  public final static String umSingleSignOn = "singlesignon";
  // file upload names
  public final static String filedata = "_file";
  /**
   * Each suffix starts with an underscore, so joining a field name and one of these gives a
   * derived name, e.g. name + filetype yields name_type and name + filefolder yields name_folder.
   */
  public final static String filetype = "_type";
  public final static String filesize = "_size";
  public final static String filefolder = "_folder";
  // pseudo args
  public final static String ARG_ICS = "_ICS";
  /**
   * Pseudo-argument names share a leading underscore and upper case, which keeps them apart from
   * ordinary lower-case parameter names such as pagename.
   */
  public final static String ARG_IPS = "_IPS";
  public final static String ARG_TAGNAME = "_TAGNAME";
  public final static String ARG_CDATA = "_CDATA";
  public final static String ARG_JSP = "_JSP";
  /**
   * Collects the five pseudo-arg names in a fixed order: _ICS, _IPS, _TAGNAME, _CDATA, _JSP. It is
   * filled during class initialization from the constants just above, and nothing links the two,
   * so a new pseudo-arg has to be added both as a field and to this array.
   */
  public final static String[] ARG_ARGS = {ftMessage.ARG_ICS, ftMessage.ARG_IPS, ftMessage.ARG_TAGNAME,
          ftMessage.ARG_CDATA, ftMessage.ARG_JSP};
  // internal args for SSJOIN
  public final static String ARG_CORESIDENT_SS = "_$$client_is_coresident_satellite_server";
  // column definition keywords
  public final static String COLUMN_TYPE = "COLTYPE";
  /**
   * The COL* keywords and KEY and FOREIGN are upper case, while MAP_KEY and MAP_VALUE just below
   * are lower case; a case-sensitive comparison needs the exact case shown.
   */
  public final static String COLUMN_NAME = "COLNAME";
  public final static String COLUMN_SIZE = "COLSIZE";
  public final static String COLUMN_KEY = "KEY";
  public final static String COLUMN_FOREIGN = "FOREIGN";
  /**
   * Lower-case names for the two halves of a key/value pair, distinct from COLUMN_KEY, which is
   * upper case.
   */
  public final static String MAP_KEY = "key";
  public final static String MAP_VALUE = "value";
  // logos
  public final static String smallLogo = "smalllogo.gif";
  /**
   * File names only, with no folder; smallLogo and bigLogo differ only in their first word.
   */
  public final static String bigLogo = "biglogo.gif";
  // base form
  public final static String formbase = "formbase.html";
  /**
   * formerror and formpriv sit beside formbase with the same .html extension and no directory
   * part.
   */
  public final static String formerror = "formerror.html";
  public final static String formpriv = "formpriv.html";
  // if this file present, display warning banner regarding use of mirroring
  public final static String mirrorheader = "mirrorheader.html";
  /**
   * A title string with no trailing space or markup, so it can stand alone.
   */
  public final static String installationProgress = "Installation Progress";
  /* identifier ids, guids and id string tags */
  /* identifier for cs service that issues a request */
  public final static String requestGroup = "AldeNoContentServer"; // $NON-NLS-1$
  /**
   * Service names that pair by field name with the braced identifiers further down: each xGuid has
   * a matching xGuid_id, such as conSrvGuid with conSrvGuid_id. The trailing $NON-NLS-1$ marker
   * tells string-externalization tooling to leave the literal untranslated.
   */
  public final static String conSrvGuid = "ContentServer"; // $NON-NLS-1$
  /**
   * catManGuid also appears inside secureCatalogManager, which repeats it after the secure.
   * prefix.
   */
  public final static String catManGuid = "CatalogManager"; // $NON-NLS-1$
  public final static String treeManGuid = "TreeManager"; // $NON-NLS-1$
  public final static String blobSrvGuid = "BlobServer"; // $NON-NLS-1$
  public final static String evalSrvGuid = "EvalServer"; // $NON-NLS-1$
  public final static String cacheSrvGuid = "CacheServer"; // $NON-NLS-1$
  public final static String debugSrvGuid = "DebugServer"; // $NON-NLS-1$
  public final static String cookieSrvGuid = "CookieServer"; // $NON-NLS-1$
  /**
   * Unlike its neighbours, helloCSGuid does not end in Server; the name and its _id twin still
   * pair by field name.
   */
  public final static String helloCSGuid = "HelloCS"; // $NON-NLS-1$
  public final static String webdavSrvGuid = "WebDAVServer"; // $NON-NLS-1$
  /**
   * Braced identifier strings; treat each as an opaque token and compare the whole string, braces
   * and hyphens included, because a trimmed or re-cased copy would not be equal.
   */
  public final static String conSrvGuid_id = "{29434AD0-8DE2-11D1-8599-0080C7D07E91}"; // $NON-NLS-1$
  public final static String catManGuid_id = "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}"; // $NON-NLS-1$
  public final static String treeManGuid_id = "{1903F070-96C9-11D2-B5E2-0010A4FD534E}"; // $NON-NLS-1$
  public final static String blobSrvGuid_id = "{4C1D9A90-AC86-11D1-8699-0080C77014DF}"; // $NON-NLS-1$
  public final static String evalSrvGuid_id = "{834A7BD0-B2CD-11D1-86BC-0080C77014DF}"; // $NON-NLS-1$
  public final static String cacheSrvGuid_id = "{4351F190-D52F-11D1-B292-0080C7991E4D}"; // $NON-NLS-1$
  public final static String debugSrvGuid_id = "{618920A1-27D9-1A35-B1F8-080020A7BA78}"; // $NON-NLS-1$
  public final static String cookieSrvGuid_id = "{204DC880-0F32-11D4-AADF-0000863F1FF8}"; // $NON-NLS-1$
  /**
   * Last of the _id twins; the name constants above with no _id partner have no identifier string
   * in this table.
   */
  public final static String helloCSGuid_id = "{B5E3AAC6-A39E-11D4-8F1B-00D0B79D8F29}"; // $NON-NLS-1$
  /* name of property for "cgibase" url prefix */
  public final static String cgipath = "ft.cgipath";
  /* ft.approot - the servlet name used to invoke CS */
  public final static String approot = "ft.approot";
  /* property that returns the hostname/vhost of this request */
  public final static String EventHost = "cs.eventhost"; // $NON-NLS-1$
  /**
   * Like EventHost these are cs.-prefixed keys, but they keep the upper-case HTTP spelling inside
   * the key, so lookups must use this exact case.
   */
  public final static String HttpHost = "cs.HTTP_HOST"; // $NON-NLS-1$
  /**
   * Companion to HttpHost; the two are looked up by name, so a renamed key would have to change at
   * every place that stores it.
   */
  public final static String HttpProtocol = "cs.HTTP_PROTOCOL"; // $NON-NLS-1$
  /* command and error string stuff */
  public final static String Unsupported = "Unsupported ";
  public final static String Unknown = "Unknown ";
  public final static String Command = "Command";
  /**
   * Command and Reason have no trailing space or colon, so they work as labels or as the tail of a
   * phrase built from Unsupported or Unknown.
   */
  public final static String Reason = "Reason";
  public final static String TableColType = "Catalog column type";
  /**
   * Message heads that end in a space: noCatCreate + noSysEvent yields "Can't create SysEvent
   * catalog", and dupCatCreate + a catalog name reports that it exists already.
   */
  public final static String noCatCreate = "Can't create ";
  public final static String dupCatCreate = "Can't create existing ";
  public final static String noSysEvent = "SysEvent catalog";
  /**
   * The noSys* texts name a catalog followed by the word "catalog", so they read naturally after
   * noCatCreate.
   */
  public final static String noSysInfo = "Sysinfo catalog";
  // missing system catalogs
  public final static String noSysElement = "Element catalog";
  /**
   * Each names one missing system catalog; they share the " catalog" ending so they can be joined
   * after noCatCreate like noSysEvent.
   */
  public final static String noSysSite = "Site catalog";
  public final static String noSysUser = "User catalog";
  public final static String noSysUserAttr = "User attribute catalog";
  public final static String noSysAcl = "Acl catalog";
  public final static String noSysSQL = "SQL catalog";
  /**
   * Pairs with revTrackInfo, the catalog name RTInfo, with " catalog" appended for messages.
   */
  public final static String noRevTrackInfo = "RTInfo catalog";
  public final static String sysSeedAccess = "SystemSeedAccess";                    //the catalog that contains entries for allowed session seed classes
  /**
   * Lower-case column names inside the sysSeedAccess catalog, unlike the mixed-case catalog name
   * itself; queries must use these spellings.
   */
  public final static String sysSeedAccessClass = "classname";
  public final static String sysSeedAccessAcl = "acl";
  /**
   * Catalog names used as table names; noSysLocaleString and noSysTransforms below repeat them
   * with " table" appended.
   */
  public final static String sysLocaleString = "SystemLocaleString";
  public final static String sysTransforms = "SystemTransforms";                   //the system catalog trackers for locale info and transforms,

  /**
   * Message forms of catalog names: sysLocaleString followed by " table" spells noSysLocaleString.
   * They are written out rather than built by concatenation, so renaming a catalog constant does
   * not change its message.
   */
  public final static String noSysSeedAccess = "SystemSeedAccess catalog";
  public final static String noSysLocaleString = "SystemLocaleString table";
  public final static String noSysTransforms = "SystemTransforms table";
  /**
   * Mixed-case command name; cshttp and noheader below are lower case, so a case-sensitive match
   * must keep each exactly as written.
   */
  public final static String docshttp = "doCShttp"; // $NON-NLS-1$

  // Base filter tag for disabling portal header/footer with SEND_HEADER method
  public final static String noheader = "noheader"; // $NON-NLS-1$
  /**
   * Lower-case name that docshttp contains after its "do" prefix with a capitalized C and S.
   */
  public final static String cshttp = "cshttp"; // $NON-NLS-1$
  /**
   * Ends with a colon and space, so the table name follows directly: unknownTable2 + "orders"
   * reads "Unable to update a foreign table: orders".
   */
  public final static String unknownTable2 = "Unable to update a foreign table: ";
  /**
   * Complete sentences with a period, so unlike the prefixes above they are used as whole
   * messages.
   */
  public final static String badPrivType = "No access allowed for requested action.";
  public final static String badLoginType = "Authentication failed for the user.";
  public final static String badRTPrivType = "No access allowed for requested action from RevisionTracking.";
  /**
   * Full sentence about the key name; badDefs covers missing field definitions instead.
   */
  public final static String badKey = "Invalid specification for content catalog key name.";
  public final static String badDefs = "Missing definitions for catalog fields.";
  /**
   * Ends with ": " so the list of changes not carried over can be appended.
   */
  public final static String userDefs = "User modifications to catalog not duplicated: ";
  public final static String noaddrow = "Can't preload values for add record";
  /**
   * Starts with an HTML break and ends with ": ", so it opens a new line and then takes the
   * catalog or row description.
   */
  public final static String noRowsFound = "<br>No rows found to delete: ";
  /**
   * Wrapped in <br> on both sides, so it renders on its own line between other output.
   */
  public final static String successTitle = "<br>Operation Complete<br>";
  public final static String successReturn = "";
  /**
   * Short status text; a caller that needs detail appends to it.
   */
  public final static String errorReturn = "Syntax error";
  /**
   * HTML-prefixed message that ends with a space so extra detail can follow on the same line.
   */
  public final static String unhandledCmd = "<br>Unrecognized command. ";
  public final static String noTableDelete = "<br>Unable to delete catalog ";
  public final static String noTableAdd = "<br>Unable to create new catalog ";
  /**
   * Unlike its neighbours this has no <br> prefix, so it can start a plain-text message.
   */
  public final static String noTableFound = "Unable to locate catalog information ";
  /**
   * Ends in a space to take a name, e.g. noQuery + "mylist".
   */
  public final static String noQuery = "No query in found for ";
  /**
   * noDefFound and noDefsFound begin with a space, so they attach to text before them rather than
   * starting a message.
   */
  public final static String noDefFound = " Missing definition for ";
  public final static String noDefsFound = " Null column definition(s)";
  /**
   * Messages ending in &nbsp; and a space leave a non-breaking space and an ordinary space before
   * the appended name when rendered as HTML; in plain text the entity shows up literally.
   */
  public final static String tableDeleted = "<br>Deleted catalog &nbsp; ";
  public final static String rowDeleted = "<br>Deleted catalog record ";
  public final static String tableAdded = "<br>Created new catalog &nbsp; ";
  public final static String tableAltered = "<br>Altered table &nbsp; ";
  public final static String tableRenamed = "<br>Rename catalog &nbsp; ";
  /**
   * Ends with ": " and no &nbsp;, unlike tableDeleted and tableAdded, so the catalog name follows
   * after a plain space.
   */
  public final static String tableVerified = "<br>Verified Catalog: ";

  // used in dumping catalog - from attribute to catalog or vice versa
  public final static String tableVerified2 = "<br>Recreated/copied : ";
  /**
   * Failure twin of tableVerified, with the same <br> prefix and ": " ending, so the two can be
   * swapped at one call site.
   */
  public final static String tableNotVerified = "<br>Unable to Verify Catalog: ";
  /**
   * Failure twin of tableAltered, ending with &nbsp; and a space just like it.
   */
  public final static String tableNotAltered = "<br>Unable to alter table &nbsp; ";

  /**
   * Failure twin of tableRenamed; note the ending differs: ": " here versus &nbsp; there.
   */
  public final static String tableNotRenamed = "<br>Unable to Rename Catalog: ";
  /**
   * User messages without the <br> prefix, ending in &nbsp; and a space before the user name.
   */
  public final static String userAdded = "Created new user &nbsp; ";
  public final static String userModified = "Modified user &nbsp; ";
  public final static String userDeleted = "Deleted user &nbsp; ";
  /**
   * Distinct from the field Unknown above: Java field names are case-sensitive, so unknown and
   * Unknown are two fields with different text.
   */
  public final static String unknown = "Unknown argument:";
  /**
   * dbConError and dbError begin with a space so they can follow another message; the dbErrorSys*
   * texts that follow start with "ERROR:" and open a message themselves.
   */
  public final static String dbConError = " ERROR: Could not create database connection";
  /**
   * Ends with ": " so the database error detail can be appended.
   */
  public final static String dbError = " ERROR: Could not complete database request: ";
  /**
   * Whole-sentence error with no placeholder for a catalog name.
   */
  public final static String dbErrorSysInfo = "ERROR: Unable to initialize system info for new catalog.";
  public final static String dbErrorSysInit = "ERROR: Unable to initialize system catalogs! ";
  /**
   * Differs from dbErrorSysInit in one word, update versus initialize, so search for the exact
   * constant rather than the text when tracing a message.
   */
  public final static String dbErrorSysInit2 = "ERROR: Unable to update system catalogs! ";

  // info message when a table is created without a default storage folder
  public final static String dbtblCreateInfo = "INFO: No default storage folder indicated for: ";
  /**
   * Starts with "Error:" in mixed case, unlike the upper-case "ERROR:" of the messages above, so a
   * search for one spelling will not find the other.
   */
  public final static String dbErrorSysACLs = "Error: could not add standard acls to system.";
  /**
   * Ends with " :" so the catalog name follows after a colon.
   */
  public final static String dbErrorSysTables = "Warning: catalog does not have ACL information :";
  public final static String dbSysInfo = "Initialized system.";
  /**
   * Full sentences for page lookups; pageNotLive covers a page that exists but is not live.
   */
  public final static String pageNotFound = "The requested page was not found.";
  public final static String pageNotLive = "The requested page is not live.";
  /**
   * Prefixes ending in a space; a path or name is appended, e.g. fileNotFound + "a.txt".
   */
  public final static String fileNotFound = "File not found ";
  public final static String fileNotDeleted = "File not deleted ";
  public final static String pathNotFound = "Path not found ";
  /**
   * No trailing space, so it reads as a complete message about the path just reported.
   */
  public final static String pathIsDirectory = "Path is a directory";
  public final static String elementNotFound = "Element not found ";
  /**
   * Differs from elementNotFound only by the leading "SQL", so both can be told apart in logs.
   */
  public final static String sqlNotFound = "SQL Element not found ";
  public final static String urlNotFound = "URL not found ";
  public final static String fileException = "File exception ";
  /**
   * Full sentence; memException takes no appended detail, unlike the exception prefixes around it.
   */
  public final static String memException = "Server memory is exhausted.";
  public final static String elementException = "Element exception ";
  public final static String urlException = "URL exception ";
  public final static String fileError = "File write error ";
  /**
   * queryException and generalException end with ": " so the exception text can follow directly.
   */
  public final static String queryException = "Query exception: ";
  public final static String generalException = "General exception: ";
  /**
   * Names the evalTemplate() call inside the message and ends in a space for the template name.
   */
  public final static String evalFailure = "Failed evalTemplate() for ";
  /**
   * Ends with a colon and no space, so a caller adds its own spacing before the template name.
   */
  public final static String evalXMLFailure = "Failed to run template:";
  /**
   * Full sentence about the systeminfo catalog; it takes no appended text.
   */
  public final static String baseDir = "Cannot locate dir in systeminfo catalog.";
  public final static String noForm = "Failed to make form for ";
  /**
   * noRowsMatch is a complete sentence for the zero case, whereas RowsMatched below expects a
   * count in front.
   */
  public final static String noRowsMatch = "No rows found matching input.";
  /**
   * Starts with a space to follow a number: 3 + RowsMatched gives "3 rows found matching input."
   * For a count of 0, noRowsMatch reads better than "0 rows found".
   */
  public final static String RowsMatched = " rows found matching input.";
  public final static String noColFound = "No column found matching input.";
  /**
   * The invalid* messages differ only in what was called: an eval file, an element, or an
   * applogic.
   */
  public final static String invalidEval = "Wrong number of arguments for eval file.";
  public final static String invalidCall = "Wrong number of arguments for call element.";
  public final static String invalidCall2 = "Wrong number of arguments for call applogic.";
  /**
   * Complete sentence with no placeholder for the row number.
   */
  public final static String rowError = "Attempt to move to unknown row";
  public final static String rowAdded = "Added row to table";
  /**
   * Ends with a space to take detail after "addrow".
   */
  public final static String rowAddedError = "Error attempting addrow ";
  public final static String evalError = "Error in evaluation;";
  /**
   * configError and configError2 separate configuration errors in general from property-file
   * errors.
   */
  public final static String configError = "Error in configuration.";
  public final static String configError2 = "Error in property file.";
  public final static String noPost = "Unable to post file:";
  /**
   * Ends with "Status is " to take a status value: noPage + 404 gives "...<br> Status is 404",
   * with the HTML break splitting the two lines.
   */
  public final static String noPage = "Page not found or input error.<br> Status is ";

  /**
   * Full sentence about the server root, with no status value to append.
   */
  public final static String noPage2 = "Page not found in server root.";
  /**
   * Ends with "! " so a page name or reason can follow; flushGood is the success message for the
   * same flush.
   */
  public final static String flushFailed = "Failed to remove page from cache! ";
  public final static String flushGood = "Page(s) removed from cache";
  /**
   * badEmail and badEvent are full sentences; badEmail is the more specific one for email events.
   */
  public final static String badEmail = "Invalid email event syntax.";
  public final static String badEvent = "Invalid event syntax.";
  /**
   * eventError and eventError2 end in an HTML break, so the cause can follow on a new line.
   */
  public final static String eventError = "Failed to create event.<br>";

  public final static String eventError2 = "Failed to process event.<br>";
  /**
   * Same HTML-break ending as eventError, for the database flavour of the same failure.
   */
  public final static String eventDbError = "Failed to create db event.<br>";
  public final static String createdtable = "Created table ";
  /**
   * Ends with "by " so the name of whatever lacks FlushCatalog support is appended.
   */
  public final static String flushcatalogerr = "FlushCatalog not supported by ";
  public final static String createdTempTable = "Created temporary table ";
  /**
   * Complete sentence; createdTempTable above takes the generated name instead.
   */
  public final static String nogenTempTableName = "Could not generate temporary table name";
  public final static String noSharedDir = "The required parameter sharedDir was not passed in.";
  /**
   * Ends with a space for the offending parameters.
   */
  public final static String invalidBlobInput = "Invalid input params for BlobServer ";
  /**
   * Ends with a colon so the field name follows.
   */
  public final static String notblob = "Data is not a blob or does not refer to a binary upload file:";
  public final static String noblobdata = "No binary data found for ";
  /**
   * A cs.-prefixed property key in the middle of message texts; it is a key, not a message.
   */
  public final static String selfmodify = "cs.selfmodify";
  /**
   * Ends with ": " so the table and access name are appended, as the "table/access" in the text
   * indicates.
   */
  public final static String unsecured = "Unsecured request! table/access: ";

  /**
   * Login and session messages; each is a full sentence or, like welcome and cantAdd, a prefix.
   */
  public final static String sessionNotFound = "No active login session found.";
  public final static String systemSessionError = "Error in login session or system error.";
  public final static String noUser = "Unknown  username/password.";
  public final static String badPassword = "Invalid password.";
  public final static String noAccess = "Access denied.";
  /**
   * Ends in a space so a user name can follow: welcome + name.
   */
  public final static String welcome = "Welcome ";
  public final static String validated = "Username/password validated.";
  /**
   * The cant* messages end with a colon and no space, so callers supply their own spacing before
   * the user or ACL name.
   */
  public final static String cantAdd = "Can't add user:";
  public final static String cantDel = "Can't delete user:";
  public final static String cantModify = "Can't modify user:";
  public final static String cantAddAcl = "Can't add acl:";
  public final static String cantDelAcl = "Can't delete acl:";
  public final static String cantModAcl = "Can't modify acl:";
  /**
   * Full sentence with no appended name, unlike cantAddAcl and its neighbours.
   */
  public final static String cantUpdateAcls = "Can't update all default ACLs";

  /**
   * url is a parameter-style key; fileName is a label with ": " for a following name.
   */
  public final static String url = "url"; // $NON-NLS-1$
  /**
   * Label text with a trailing space; the marker keeps externalization tooling from translating
   * it.
   */
  public final static String fileName = "filename: "; // $NON-NLS-1$
  /**
   * An HTML line break plus a newline, so the generated markup also breaks lines in its source;
   * line does the same after a horizontal rule.
   */
  public final static String brk = "<br>\n";
  public final static String line = "<hr>\n";
  /**
   * The HTML non-breaking-space entity as text; it renders as a space only when the output is read
   * as HTML.
   */
  public final static String space = "&nbsp;";
  /**
   * A one-character string for wrapping values: squote + name + squote gives 'name'.
   */
  public final static String squote = "'";
  /**
   * Label texts for checkboxes or options; both are plain phrases without markup.
   */
  public final static String deletefile = "Delete uploaded file(s)";
  public final static String dontfailifnotfound = "Dont fail if row not found";
  /**
   * A cs.-prefixed property key among labels; not shown to users.
   */
  public final static String manageproperty = "cs.manageproperty";
  /**
   * Two-letter prefix; with a suffix appended, e.g. tempPrefix + 42, it gives tt42.
   */
  public final static String tempPrefix = "tt";
  /**
   * Short cache setting keys; CacheSizeKey and CacheSizeAbs differ by the Sz and Abs suffixes
   * after the common C.
   */
  public final static String CacheSizeKey = "CSz";
  public final static String CacheSizeAbs = "CAbs";

  /**
   * CacheSync, CacheTimeout and CacheMemoryEfficient join the two size keys above as the set of
   * per-cache setting names.
   */
  public final static String CacheSync = "CSync";
  public final static String CacheTimeout = "Timeout";
  public final static String CacheMemoryEfficient = "CMemoryEfficient";

  /**
   * CatalogKey and CatalogKeySQL share the Key stem; the second has SQL appended.
   */
  public final static String CatalogKey = "Key";
  public final static String CatalogKeySQL = "KeySQL";

  /**
   * Same CS prefix, upper case, as the other short cache keys; compare it exactly.
   */
  public final static String StatusStates = "CSState";                             //List of user defined states

  /**
   * The default-cache keys share the cc.cacheResults stem: adding Abs gives CSCacheDefaultAbs, and
   * adding Timeout gives CSCacheDefaultTime, declared further down.
   */
  public final static String CSCacheDefault = "cc.cacheResults";
  public final static String CSCacheDefaultAbs = "cc.cacheResultsAbs";
  /**
   * Does not follow the cc.cacheResults stem; it uses cc.cacheMemoryEfficient, parallel to
   * CacheMemoryEfficient above.
   */
  public final static String CSCacheDefaultMemoryEfficient = "cc.cacheMemoryEfficient";
  /**
   * Lower-case cc. prefix like the others, but the setting name after it is camel case, so it must
   * be matched exactly.
   */
  public final static String CSCacheNoSync = "cc.cacheNoSync";
  // time/date picture property name
  public final static String datepicture = "cc.datepicture";
  // substitution string for specifying datepicture
  public final static String datepicturesub = "$date";

  // string picture property name
  public final static String stringpicture = "cc.stringpicture";
  // substitution string for specifying stringpicture
  public final static String stringpicturesub = "$string";
  // property for security on password values
  public final static String suppressPasswordsProp = "ft.suppressPasswords";
  // property to indicate what variables should be suppressed
  public final static String suppressPasswordNamesProp = "ft.suppressPasswordNames";
  // property to spew to screen if/when result sets not cached
  public final static String rsCacheDebugProp = "ft.cachedebug";
  // property to specify system variables for page cache should be set
  public final static String pgCacheDebugProp = "ft.pgcachedebug";
  /**
   * Same ft. prefix and "debug" ending as rsCacheDebugProp and pgCacheDebugProp just above.
   */
  public final static String jspDebugProp = "ft.jspdebug";
  // property to specify max varchar size
  public final static String maxvarcharsz = "cc.maxvarcharsize";
  // property to specify maxvarchar queryable length
  public final static String querymaxvarcharlen = "cc.queryablemaxvarcharlength";
  // pictures for database entity renaming (table, column, etc) in upgrades
  public final static String renamepicture = "cc.rename";
  /**
   * Belongs with the cc.cacheResults keys above although it is declared here; its value is the
   * shared stem with Timeout appended.
   */
  public final static String CSCacheDefaultTime = "cc.cacheResultsTimeout";
  // system catalog names
  public final static String siteCatalog = "SiteCatalog";
  /**
   * System catalog names used as table names; each begins with its own word rather than a shared
   * prefix, except the System* group that follows.
   */
  public final static String elementCatalog = "ElementCatalog";
  public final static String sysInfo = "SystemInfo";
  /**
   * The System* catalog names share the System prefix, so a prefix check on "System" matches every
   * one of them here.
   */
  public final static String sysAss = "SystemAssets";
  public final static String sysUsers = "SystemUsers";
  public final static String sysUserAttr = "SystemUserAttr";
  public final static String sysEvent = "SystemEvents";
  public final static String sysExpire = "SystemExpire";
  /**
   * The marker on these names keeps externalization tooling from translating table names.
   */
  public final static String sysSQL = "SystemSQL"; // $NON-NLS-1$
  public final static String sysGenId = "SystemIdGenerator"; // $NON-NLS-1$
  public final static String sysPageCache = "SystemPageCache"; // $NON-NLS-1$
  public final static String sysItemCache = "SystemItemCache"; // $NON-NLS-1$
  public final static String sysSatellite = "SystemSatellite"; // $NON-NLS-1$
  public final static String sysLocalAlias = "SystemLocalAlias"; // $NON-NLS-1$
  /**
   * SystemLocalAlias and SystemRemoteAlias differ only in Local versus Remote.
   */
  public final static String sysRemoteAlias = "SystemRemoteAlias"; // $NON-NLS-1$
  // acl tables
  public final static String sysACL = "SystemACL";
  /**
   * Column name within the SystemACL catalog, in lower case, unlike the catalog name.
   */
  public final static String sysACLName = "aclname";
  public final static String exportMap = "ExportMap"; // $NON-NLS-
  /**
   * ExportMap and ExportPages share the Export prefix but are separate catalogs.
   */
  public final static String exportPages = "ExportPages";
  // catalog to track revision tags for assets
  public final static String revTrackInfo = "RTInfo";
  /**
   * Starts with FW_ rather than System, unlike the other catalog names here.
   */
  public final static String invalidationMemory = "FW_InvalidationMemory";
  /**
   * A message, not a catalog name, despite sitting among catalog names.
   */
  public final static String fakeTable = "Unable to instantiate System Asset catalog.";
  /**
   * Every name is wrapped in slashes, the list itself starting and ending with one, so a search
   * for a name surrounded by slashes, such as "/cc.null/", matches only a whole entry and not part
   * of a longer one. Several entries are also declared as separate constants, such as
   * propCSDBType, maxvarcharsz, renamepicture and ignoreTblCase.
   */
  public final static String listAllDBProps = "/cs.dbtype/cc.primary/cc.unique/cc.null/cc.datetime/cc.datepicture/cc.stringpicture/cc.char/cc.varchar/cc.bigtext/cc.blob/cc.smallint/cc.integer/cc.bigint/cc.numeric/cc.double/cc.maxvarcharsize/cc.rename/cc.forcelower/cc.ignoreTblCase/";
  // messages for deleting/editing/adding rows
  public final static String recordNotFound = "<br>Unable to locate record in ";
  /**
   * Row-editing messages with an HTML break in front; recordNotFound and nullValue end with a
   * space to take the catalog or field name.
   */
  public final static String nullValue = "<br>Illegal value for ";
  public final static String variableNotFound = "<br>Unable to locate variable";
  /**
   * Full sentence with a trailing space, so further detail can follow.
   */
  public final static String noUpload = "Field is not a data upload field. ";
  /**
   * Ends with ": " so the field name follows.
   */
  public final static String noBinary = "No conversion of binary data to text: ";
  /* method for deinitialization */
  public final static String deinitSystem = "deInitSystem";
  /**
   * initSystem and initSystem2 differ by the Re prefix; deinitSystem above uses lower-case de and
   * capital I.
   */
  public final static String initSystem = "InitializeSystem";
  public final static String initSystem2 = "ReInitializeSystem";
  /**
   * Command names for row editing; the plural forms add an s, e.g. addrow and addrows.
   */
  public final static String addrow = "addrow"; // $NON-NLS-
  public final static String addrows = "addrows"; // $NON-NLS-
  public final static String allocaterow = "allocaterow"; // $NON-NLS-
  public final static String updaterow = "updaterow"; // $NON-NLS-
  public final static String updaterows = "updaterows"; // $NON-NLS-
  /**
   * Variants of updaterow and updaterows with 2 appended; they are separate commands from the
   * plain forms.
   */
  public final static String updaterow2 = "updaterow2";
  public final static String updaterows2 = "updaterows2";
  /**
   * Longer command names built from updaterow plus SkipColumns or NullColumns; they do not begin
   * with updaterow2.
   */
  public final static String updaterowSkip = "updaterowSkipColumns";
  public final static String updaterowNull = "updaterowNullColumns";
  public final static String deleterow = "deleterow"; // $NON-NLS-
  public final static String deleterows = "deleterows"; // $NON-NLS-
  /**
   * Table-level command names in lower case.
   */
  public final static String createtable = "createtable";
  public final static String renametable = "renametable"; // $NON-NLS-
  public final static String altertable = "altertable"; // $NON-NLS-
  /**
   * foreigncreatetable is createtable with "foreign" in front, written out as its own literal.
   */
  public final static String foreigncreatetable = "foreigncreatetable";
  public final static String deletetable = "deletetable"; // $NON-NLS-
  /**
   * Contains parentheses, so it cannot be used as a plain identifier and must be compared exactly.
   */
  public final static String selectFromTable = "selectrow(s)";
  public final static String listtables = "listtables";
  /**
   * Mixed case, unlike the lower-case command names around it.
   */
  public final static String selectCount = "selectCount";
  public final static String startcsevents = "startcsevents";
  public final static String stopcsevents = "stopcsevents";
  /**
   * Compare the exact literal shown, since the index commands differ in spelling from one another
   * and matching must be character for character.
   */
  public final static String createIndex = "creteIndex";
  public final static String deleteIndex = "deleteIndex";
  public final static String uniqueIndex = "uniqueIndex";    //  true/false unique constraint on the index
  /**
   * Parameter name for the index to create or delete.
   */
  public final static String indexName = "indexName";
  public final static String join = "join";                  //used to indicate that a loadtree or listtree operation needs to join against a trees node table
  /**
   * treename and newtreename name the source and target of a tree rename or copy, differing by the
   * new prefix.
   */
  public final static String treename = "treename";
  public final static String newtreename = "newtreename";
  /**
   * Catalog name for trees, with the System prefix like the other system catalogs.
   */
  public final static String systrees = "SystemTrees";
  /**
   * Tree command names are lower case without a tree prefix in their values, although their
   * constants start with tree.
   */
  public final static String treegetchildren = "getchildren";
  public final static String treegetnode = "getnode";
  public final static String treefromchild = "fromchild";
  public final static String orderby = "orderby";                //a comma seperated list of rank / parentnode ordering attributes
  public final static String treedepth = "depth";
  public final static String treelimit = "limit";                  //a number limiting the size of the result set
  /**
   * treedepth, treelimit and treewidth have values without the tree prefix: depth, limit and
   * width.
   */
  public final static String treewidth = "width";
  /**
   * Add, delete and move each come in singular and plural forms, such as addchild and addchildren.
   */
  public final static String treeaddchild = "addchild";
  public final static String treeaddchildren = "addchildren";
  public final static String treedelchild = "delchild";
  public final static String treedelchildren = "delchildren";
  public final static String treemovechild = "movechild";
  public final static String treemovechildren = "movechildren";
  /**
   * copychild has no plural form here, unlike addchild, delchild and movechild.
   */
  public final static String treecopychild = "copychild";
  public final static String createtree = "createtree";
  /**
   * Node column for the parent link; its value nparentid follows the n prefix of the other node
   * columns.
   */
  public final static String parentnode = "nparentid";
  /**
   * treenode and nodeCatalog further down both hold "node", so equals cannot tell which meaning a
   * value had.
   */
  public final static String treenode = "node";
  public final static String treesetobject = "setobject";
  public final static String treevalidatenode = "validatenode";
  public final static String deletetree = "deletetree";
  public final static String treefindnode = "findnode";
  /**
   * Node-table column names: node fields begin with n (nid, nrank, npath, nparentid), while the
   * fields naming the attached object begin with o (otype, oid, oversion), even though their
   * constants are called nclass, nclassid and nversion.
   */
  public final static String nid = "nid";
  public final static String nrank = "nrank";
  public final static String npath = "npath";
  /**
   * The constant name says class but the column is otype; use the value, not the name, in queries.
   */
  public final static String nclass = "otype";
  public final static String nclassid = "oid";
  public final static String nversion = "oversion";
  /**
   * Node column that validatenode reports, according to the existing note.
   */
  public final static String ncode = "ncode";            //used with the validate node to indicate what a node points to
  /**
   * tpath and tpath2 are parameter names for a node path and a path to verify.
   */
  public final static String tpath = "nodepath";
  /**
   * twhere and twhere2 are parameter names for two separate conditions.
   */
  public final static String twhere = "where";
  public final static String twhere2 = "where2";
  public final static String listtrees = "listtrees";
  public final static String treegetparent = "getparent";
  public final static String tpath2 = "verifypath";
  /**
   * Rule stated as a message: when join is true, depth must be 1; a request asking for depth 2
   * with join true fails with this text.
   */
  public final static String tDepthError = "Depth must be set to 1 if join is true";
  /**
   * Same literal, version, as rtparamVersion in the revision-tracking group, so a parameter named
   * version is read by both features.
   */
  public final static String objVersion = "version";
  public final static String ipsnewobjid = "newid";                 //After a tree node is instantiated, this contains the primary reference for their new child object
  /**
   * The shortest parameter name here; objid and nid name different ids, one for the object and one
   * for the node.
   */
  public final static String objid = "id";
  /**
   * tlistname uses listname, while listname elsewhere in this class holds list; the two are
   * different parameter names.
   */
  public final static String tlistname = "listname";
  /**
   * editrow and editrows follow the singular and plural pattern of the row commands above.
   */
  public final static String editrow = "editrow"; // $NON-NLS-
  public final static String editrows = "editrows"; // $NON-NLS-
  /**
   * Selection parameters: selwhat for what to select, selwhere for the condition, maxrows for a
   * cap on rows returned.
   */
  public final static String selwhat = "selwhat";
  public final static String selwhere = "selwhere";
  public final static String maxrows = "maxrows";
  /**
   * Command names marked for externalization tooling to skip.
   */
  public final static String eval = "eval"; // $NON-NLS-
  public final static String exportForm = "exportform"; // $NON-NLS-
  /**
   * Command name with the tbl abbreviation, spelled exactly as shown.
   */
  public final static String interrogatetbl = "interrogatetbl"; // $NON-NLS-

  public final static String flushpage = "flushpage"; // has params c,cid,pagename
  /**
   * Flush and eval commands; flushevalpage combines flush and evalpage in one command name.
   */
  public final static String flushpages = "flushpages";
  public final static String flushcatalog = "flushcatalog";
  public final static String evalpage = "evalpage";
  public final static String flushevalpage = "flushevalpage";
  public final static String flushevalpages = "flushevalpages";
  /**
   * exportlog and deletelog act on a log and share the log suffix.
   */
  public final static String exportlog = "exportlog";
  public final static String deletelog = "deletelog";
  /**
   * Short command name marked for externalization tooling to skip.
   */
  public final static String match = "match"; // $NON-NLS-

  // param names used by exportPage
  public final static String ExpForce = "ExpForce";                       // compare against ctime etc to see if it should be pushed
  /**
   * Export parameters share the Exp prefix; CacheOutput and PageCriteria below do not.
   */
  public final static String ExpTrack = "ExpTrack";                       // keep track of dependencies
  public final static String ExpOutput = "ExpOutput";                      // save to directory relative to Export Dir"
  public final static String ExpIgnore = "ExpIgnore";                      // clear blobs in dependency table
  public final static String ExpIsExporting = "ExpIsExporting";               // method used by templates to check if they are being exported
  /**
   * Parameter names without the Exp prefix, used alongside the export parameters.
   */
  public final static String CacheOutput = "CacheOutput";
  public final static String PageCriteria = "PageCriteria";
  public final static String ExpOutputTo = "ExpOutputTo";                   // save to specific directory
  /**
   * Lower-case pagename; the same literal is an entry of encodeParametersArray just below.
   */
  public final static String PageName = "pagename";                        // used for caching
  // encodeUrl params list
  public final static String[] encodeParametersArray =
          {"c", "cid", "pagename", "childpagename", "rendermode", "d", "deviceid", "p", "site", "sitepfx", "ft_ss"};
  /**
   * Begins with csprefix, so a check for the CS. prefix also matches this name.
   */
  public final static String ElementName = "CS.elementname";
  public final static String zerolengthstring = "";
  /**
   * One shared zero-length array; with no elements there is nothing to write into, so it can be
   * returned wherever an empty byte result is needed without a new allocation.
   */
  public final static byte[] zerolengthbytearray = new byte[0];
  // default zero string value
  public final static String zerostring = "0";
  /**
   * Servlet name kept as text; a class or servlet named by a string is not checked by the
   * compiler.
   */
  public final static String installerServlet = "InstallerServlet";
  /**
   * Initialization-parameter name; the m_ prefix is part of the field name only, not of the value.
   */
  public final static String m_setJspRootParameter = "FTPath";
  /**
   * Parameter name for the data source name; m_dsnContext below is the naming prefix a lookup puts
   * in front of it.
   */
  public final static String m_strDSN = "DSN"; // $NON-NLS-1$
  /**
   * The standard Java EE environment naming context; a lookup string is formed as m_dsnContext +
   * name, e.g. "java:comp/env/" + "jdbc/main".
   */
  public final static String m_dsnContext = "java:comp/env/";
  // substitution tag identifiers
  public final static String csprefix = "CS."; // $NON-NLS-
  /**
   * Each substitution tag begins with csprefix, so a check for that prefix recognizes all of them;
   * csprefix + "File" equals csfile.
   */
  public final static String csfile = "CS.File"; // $NON-NLS-
  public final static String csdate = "CS.Date"; // $NON-NLS-
  /**
   * CS.SQLDate and CS.WhereDate are date tags in different formats, distinct from the plain
   * CS.Date.
   */
  public final static String cssqldate = "CS.SQLDate"; // $NON-NLS-
  public final static String cswheredate = "CS.WhereDate"; // $NON-NLS-
  /**
   * The remaining CS. tags follow the same pattern: csprefix followed by a name in mixed case.
   */
  public final static String cscachefile = "CS.CacheFile"; // $NON-NLS-
  public final static String csproperty = "CS.Property"; // $NON-NLS-
  public final static String csisexport = "CS.IsExporting"; // $NON-NLS-
  public final static String csuniqueid = "CS.UniqueID"; // $NON-NLS-
  public final static String cstbldir = "CS.CatalogDir";                                   // get catalog base dir
  /**
   * CS.Browser shares its tail with Browser further down, which lacks the CS. prefix.
   */
  public final static String csbrowser = "CS.Browser";
  public final static String cssystemassetsroot = "CS.SystemAssetsRoot"; // $NON-NLS-
  /**
   * Tag name for the empty case; it is a name, not the empty value itself.
   */
  public final static String csempty = "CS.Empty"; // $NON-NLS-
  public final static String csioerror = "CS.IOError";
  /**
   * Upper-case tags named after request variables, e.g. csprefix + "QUERY_STRING" equals
   * csquerystring.
   */
  public final static String cshttps = "CS.HTTPS";
  public final static String cspathinfo = "CS.PATH_INFO";
  public final static String csquerystring = "CS.QUERY_STRING";
  public final static String csrequestparams = "CS.REQUESTPARAMS";
  /**
   * REMOTE_ADDR and REMOTE_HOST differ only in the last word.
   */
  public final static String csremoteaddr = "CS.REMOTE_ADDR";
  public final static String csremotehost = "CS.REMOTE_HOST";
  public final static String csrequestmethod = "CS.REQUEST_METHOD";
  public final static String csservername = "CS.SERVER_NAME";
  public final static String csserverport = "CS.SERVER_PORT";
  /**
   * Last of the request-variable tags; all of them keep the CS. prefix.
   */
  public final static String csserverprotocol = "CS.SERVER_PROTOCOL";
  // header string prefix
  public final static String csheader = "CS.Header"; // $NON-NLS-
  // security string prefix
  public final static String servletSecurity = "secure.";
  /* date/time specific tags */
  public final static String csyear = "CS.Year"; // $NON-NLS-
  /**
   * Date and time tags; cshour and cshour24 differ by the 24 suffix, one for each clock style.
   */
  public final static String csmon = "CS.Mon"; // $NON-NLS-
  public final static String csddate = "CS.DDate"; // $NON-NLS-
  public final static String cshour = "CS.Hour"; // $NON-NLS-
  public final static String cshour24 = "CS.Hour24"; // $NON-NLS-
  public final static String csmin = "CS.Min"; // $NON-NLS-
  /**
   * csampm holds the morning or afternoon marker tag; csday holds the weekday tag.
   */
  public final static String csampm = "CS.AMPM"; // $NON-NLS-
  public final static String csday = "CS.Day"; // $NON-NLS-
  /**
   * A cs.-prefixed property key in lower case, unlike the CS. tags above, so the two prefixes are
   * not interchangeable.
   */
  public final static String barslash = "cs.barEqualsSlash";
  /**
   * Browser and unknownBrowser go together; the second is the text for an unrecognized browser.
   */
  public final static String Browser = "Browser";
  public final static String unknownBrowser = "Unknown  Browser";
  /**
   * GotoRow and CallElement are mixed-case names, compared exactly.
   */
  public final static String gotoRow = "GotoRow";
  public final static String callElement = "CallElement";
  // tag for a SQL string
  public final static String sqlStrSelect = "SQL";
  // tag used by admin tools to specify which sql string
  public final static String sqlFile = "SQLFile";
  // used to cause SiteEntry to send pages out to the exportdir
  public final static String exportPage = "ExportPage";

  // table to flush properties from
  public final static String flushproperty = "flushproperty";

  // prop to flush
  public final static String propertyname = "propertyname";

  // load/restore properties paramName for firstFetch to push props into filter
  public final static String restoreProperties = "RestoreProperties";

  // properties tag to force servlet engine load
  public final static String loadProperties = "LoadProperties";

  /* special user accessible variables from Satellite Server */
  public final static String rowCount = "#numRows";                 // number of rows available
  /**
   * All four begin with #, which sets them apart from ordinary variable names; curRow is
   * zero-based, so on a 3-row result it runs 0, 1, 2, and moreRows is 1 while curRow is 0 or 1.
   */
  public final static String curRow = "#curRow";                  //Gives the current row number in the zero-based system;
  public final static String moreRows = "#moreRows";                // 1 if there are more rows after the current one
  /**
   * colCount is the column counterpart of rowCount and uses the same # prefix.
   */
  public final static String colCount = "#numCols";
  // reserved for use in making cgi variables for use in PASS
  public final static String urlData = "@";
  // length of urlData
  public final static int urlDataSZ = 1;
  /* attribute types that are defined from filter */
  public final static String IsVar = "IsVariable";
  /**
   * Attribute type names share the Is prefix, e.g. IsVariable and IsSessionVariable.
   */
  public final static String IsSSVar = "IsSessionVariable";
  public final static String IsList = "IsList";
  public final static String IsCounter = "IsCounter";
  /**
   * IsErr holds IsError; the field name shortens the value, so search by value when tracing.
   */
  public final static String IsErr = "IsError";
  public final static String IsColumn = "IsColumn";
  public final static String IsElement = "IsElement";
  public final static String IsTree = "IsTree";
  public final static String IsObject = "IsObject";
  public final static String IsCatalog = "IsCatalog";
  /**
   * Last of the Is* attribute types.
   */
  public final static String IsTracked = "IsTracked";
  /* attribute names that are defined in filters */
  public final static String tablename = "tablename";
  /**
   * Attribute names in lower case; listname holds list, not listname.
   */
  public final static String colname = "colname";
  /**
   * colname and colvalue form a name and value pair for one column.
   */
  public final static String colvalue = "colvalue";
  /**
   * Same literal, list, as rtparamList in the revision-tracking group.
   */
  public final static String listname = "list";
  /* parameter for asset partition selection */
  public final static String pending = "pending";
  /* parameter for asset partition selection */
  public final static String live = "live";
  /* pagelet security property name */
  public final static String checkpagelets = "security.checkpagelets";
  /**
   * Labels for node types; endNodes and parentNodes contain spaces, so they are display text
   * rather than identifiers.
   */
  public final static String endNodes = "End Nodes";
  public final static String parentNodes = "Parent Nodes";
  /**
   * Display text for a match-any choice; wildcard below is a different literal, so the two must be
   * mapped to each other rather than compared.
   */
  public final static String wildcardUI = "Any";
  /**
   * Wrapped in $$ on both sides, which sets it apart from ordinary values.
   */
  public final static String wildcard = "$$any$$";
  public final static String wildfilefilter = "*.*";                // default filter for upload filename inputs
  /**
   * These are char constants, not Strings; compare them with == against a character, not with
   * equals against a String.
   */
  public final static char typeSeparatorChar = '.';
  public final static char wildRestOfStringChar = '*';
  /**
   * wildSingleChar and wildRestOfStringChar are the two wildcard characters declared here.
   */
  public final static char wildSingleChar = '?';
  /**
   * Lower-case tokens: yes, no, fgn and the catalog kinds obj, tree, node, tmp and tmpt.
   */
  public final static String yes = "yes";
  public final static String no = "no";
  /**
   * fgn is short for the foreign token; foreignUI further down holds the displayed form.
   */
  public final static String foreign = "fgn";
  public final static String objecttbl = "obj";
  public final static String treeCatalog = "tree";
  public final static String nodeCatalog = "node";
  public final static String tempCatalog = "tmp";
  /**
   * tmpt is tempCatalog with a trailing t; a prefix check for tmp matches both.
   */
  public final static String tempTree = "tmpt";
  /**
   * Display twins of the tokens above: yes and yesUI, no and noUI, foreign and foreignUI, and so
   * on. They differ in case or wording, so map one to the other explicitly rather than comparing
   * them.
   */
  public final static String yesUI = "Yes";
  public final static String noUI = "No";
  public final static String foreignUI = "Foreign";
  public final static String treeUI = "Tree";
  public final static String objecttblUI = "Object";
  public final static String nodeUI = "Node";
  /**
   * Lower case, matching what Boolean.toString produces, so String.valueOf(true).equals(truestr)
   * is true.
   */
  public final static String falsestr = "false"; // $NON-NLS-
  public final static String truestr = "true"; // $NON-NLS-
  /**
   * String.valueOf applied to a null Object reference returns "null", so after such a conversion a
   * real null and the text null compare equal to nullstr.
   */
  public final static String nullstr = "null"; // $NON-NLS-
  /**
   * on and off are lower case; a case-sensitive check on "On" would not match.
   */
  public final static String on = "on"; // $NON-NLS-
  public final static String off = "off"; // $NON-NLS-
  /**
   * The word empty, not an empty string.
   */
  public final static String emptystr = "empty"; // $NON-NLS-
  /**
   * successStr and failureStr are status words for results.
   */
  public final static String successStr = "success";
  public final static String failureStr = "failure";
  /**
   * Parameter or flag name for a forced reload, in lower case.
   */
  public final static String forcereload = "forcereload";
  /**
   * An .ini file name with no folder; csServerLogFile further down is a .txt file name in the same
   * style.
   */
  public final static String csIniFile = "aldeno.ini";
  /* NT version of property editor */
  public final static String csPropEditFileNT = "propeditor.bat";
  /* UNIX, SUN version of property editor */
  public final static String csPropEditFileOther = "propeditor.sh";
  /**
   * Display text for the launcher button in the installer.
   */
  public final static String installDefaultLaunchEditor = "Property Editor";
  /**
   * Dotted keys with a sites prefix, separate from the cs. and cc. keys used elsewhere.
   */
  public final static String sites_config = "sites.config";
  public final static String sites_home = "sites.home";
  /**
   * site.prefix uses a singular site, unlike sites.config and sites.home above.
   */
  public final static String site_prefix = "site.prefix";
  public final static String sitebuilder_sites = "sitebuilder.sites";
  /**
   * Longer key under sitebuilder, next to sitebuilder.sites.
   */
  public final static String sitebuilder_webreference_resolver = "sitebuilder.webreference.resolver";
  /**
   * Log file name; maxlogsize below caps the size of the log according to its own note.
   */
  public final static String csServerLogFile = "aldeno.txt";
  public final static String maxlogsize = "ft.logsize";                  //max size the log is allowed to be before a file is swapped in
  /**
   * Short ft. key, spelled exactly as shown.
   */
  public final static String per_cookie_log = "ft.dbl";
  /**
   * cs. keys for caching behaviour; nocache and expireonly are separate switches.
   */
  public final static String nocache = "cs.nocache";
  public final static String expireonly = "cs.expireonly";                 // set explicit caching expirations for cached pages
  /**
   * Uses the ss. prefix, unlike the cs. keys around it.
   */
  public final static String flushall = "ss.flushall";
  /**
   * A cs. key that switches a caching library on or off, read as a property like the others.
   */
  public final static String useEhcache = "cs.useEhcache";

  // property telling the session to inform other sessions in a cluster to flush their cache
  public final static String propagateCache = "propagatecache";
  // property that is measured in seconds determining the INVALIDATION table cleanup window
  public final static String invalMemWindowSec = "cs.invalMemWindow";
  /**
   * Holds the same key as pgCacheFolder further down; either constant reads the same property, and
   * changing one without the other would make them differ.
   */
  public final static String cachefolder = "cs.pgcachefolder";
  /**
   * Property key for the page cache timeout; syspagecachetimeout below is the cc. key for the
   * SystemPageCache catalog.
   */
  public final static String pgcachetimeout = "cs.pgCacheTimeout";
  public final static String syspagecachetimeout = "cc.SystemPageCacheTimeout";
  /**
   * Ends in CSz, matching CacheSizeKey above.
   */
  public final static String syspagecachesz = "cc.SystemPageCacheCSz";
  public final static String blobServerTimeout = "cc.BlobServerTimeout";
  /**
   * Blob server timeout and size keys share the cc.BlobServer stem.
   */
  public final static String blobServerCSz = "cc.BlobServerCacheCSz";
  /**
   * Key for a memory threshold, camel case after the cs. prefix.
   */
  public final static String pgCacheMemoryThresholdProp = "cs.pgCacheMemoryThreshold";
  /**
   * Folder keys: refresh, export and the csdt folder and workspace.
   */
  public final static String refreshcachefolder = "cs.pgrefreshcachefolder";
  public final static String exportfolder = "cs.pgexportfolder";
  public final static String csdtfolder = "cs.csdtfolder";
  public final static String csdtworkspace = "cs.csdtworkspace";
  /**
   * The alwaysusedisk key, readable through usedisk.
   */
  public final static String usedisk = "cs.alwaysusedisk";
  // property to temporarily 'lock' the pg cache until server restart
  public final static String freezecache = "cs.freezeCache";
  /**
   * Content type and cache-control keys with the cs. prefix.
   */
  public final static String cscontenttype = "cs.contenttype";
  /**
   * Response header setting key; the header name itself is not in this constant.
   */
  public final static String cscachecontrol = "cs.cachecontrol";

  // Switch enabling hsts header to be added to HttpResponse
  public final static String enableSecureHeader = "cs.enableSecureHeader";

  //Switch enabling xml header and encoding in pages.
  public final static String csXmlHeaderProp = "cs.xmlHeader";
  /**
   * Sibling of csXmlHeaderProp with AutoStream appended to the key.
   */
  public final static String csXmlHeaderAutoStreamProp = "cs.xmlHeaderAutoStream";
  /**
   * Key for the output charset; dbEncoding further down is a separate key for the database side.
   */
  public final static String cscharset = "cs.charset";
  /* class to use for item lists */
  public final static String inventoryClass = "COM.AldeNo.Interfaces.IItemList";
  // property for same
  public final static String inventoryClassProperty = "cs.IItemList";
  /* if set, causes the listid to be logged as a blob in a special system table */
  public final static String inventoryBlobs = "cs.recordBlobInventory";
  // if set to true, it puts expired entries into blob table
  public final static String inventoryRetainBlobInventory = "cs.manage.expired.blob.inventory";
  /**
   * pastramiClass is a fully qualified class name held as text; if it is loaded by name, a moved
   * or renamed class is reported only at run time, not by the compiler.
   */
  public final static String pastramiClassProperty = "cs.PastramiEngine";
  public final static String pastramiClass = "com.divine.pastrami.PushEngine";
  /**
   * Default servlet name for that engine; pastramiDebugProp uses a pastrami. prefix rather than
   * cs.
   */
  public final static String pastramiServletDefault = "Pastrami";
  public final static String pastramiDebugProp = "pastrami.debug";
  // URL to point reference when exceptions are thrown in the engine;
  public final static String documentationURLProperty = "cs.documentation";
  // root dir to use when using JSP pages
  public final static String mJSPRoot = "cs.jsproot";
  /* variable in .ini file to specify where to put the emitted .jsp files */
  public final static String mJSPPath = "cs.jsppath";
  // home dir for virtual jsp
  public final static String mJSPWork = "cs.jspwork";
  /**
   * jspclear and jsprefresh are cs.jsp keys next to the JSP folder keys above.
   */
  public final static String mJSPClear = "cs.jspclear";
  /**
   * Sibling of mJSPClear; both are read as properties by their key text.
   */
  public final static String mJSPRefresh = "cs.jsprefresh";
  // relative dir in JSP_Root dir where jsp's are matched against;
  public final static String mJSPWorkspace = "envision/cs_workspace";
  /**
   * Key for a response wrapper setting in JSP rendering.
   */
  public final static String jspresponsewrapper = "cs.jspresponsewrapper";

  /**
   * Key for whether session cookies are required.
   */
  public final static String requireSessionCookiesProperty = "cs.requiresessioncookies";
  // htmlresponse property to hint size of output buffer
  public final static String bufferSize = "HttpServletResponseBufferSize";
  /**
   * Caps rows kept in memory; the unit is rows, not bytes.
   */
  public final static String maxmemoryrows = "cs.maxmemoryrows";
  /**
   * manageUserSystem, manageUser and manageACL are separate cs.manage keys.
   */
  public final static String manageUserSystem = "cs.manageUserSystem";
  public final static String manageUser = "cs.manageUser";
  public final static String manageACL = "cs.manageACL";
  /**
   * Database encoding key; it is also separate from cscharset.
   */
  public final static String dbEncoding = "cs.dbencoding";
  /**
   * Same text as an entry inside listAllDBProps, so it appears in that list as well.
   */
  public final static String ignoreTblCase = "cc.ignoreTblCase";
  /**
   * Key for a debug port number; the value read for it is text that has to be parsed as a number.
   */
  public final static String debugPort = "ft.debugport";
  /* variable in .ini file to specify where page result cache files will be stored */
  public final static String pgCacheFolder = "cs.pgcachefolder";
  /* property that indicates what we are using for system id (by default) */
  public final static String contentKey = "cc.contentkey";
  /* inifile parameter that allows for only FW admins to manage users and acls */
  public final static String manageUserAccess = "cs.manageUserAccess";
  /**
   * The wem.enabled key uses its own wem. prefix.
   */
  public final static String wemEnabled = "wem.enabled";
  /**
   * Upper-case field name for a lower-case cs.sysinfo key.
   */
  public final static String SYSINFO = "cs.sysinfo";
  /**
   * Keys for HTTP and cookie variables, spelled cs.httpvariables and cs.cookievariables.
   */
  public final static String cshttpvariables = "cs.httpvariables";
  public final static String cscookievariables = "cs.cookievariables";
  /**
   * cs.wrapper, cs.disksize and cs.dataindatabase are independent settings.
   */
  public final static String cswrapper = "cs.wrapper";
  public final static String csdisksize = "cs.disksize";
  public final static String csdataindatabase = "cs.dataindatabase";
  /**
   * Key for a request factory setting; the factory itself is chosen elsewhere.
   */
  public final static String csrequestfactory = "cs.requestfactory";
  /* name of the default attribute to hold the raw blob data that is posted
       to Content Server */
  public final static String defaultRawDataKey = "ZPostedRawDataBytes";
  /* verb pieces */
  public final static String login = "login";                 // login the current user
  /**
   * Session verbs; see each note for its action.
   */
  public final static String logout = "logout";                // log the current user out
  public final static String verify = "verify";                // verify the current user is still logged-in
  public final static String killsession = "killsession";            // invalidates the underlying web server session;
  public final static String addUser = "addUser";               // add user;
  public final static String addACL = "addACL";                 // associates the specified acl with a user;
  public final static String delUser = "delUser";               // delete user;
  public final static String modifyUser = "modifyUser";            // modify a user entry given id;
  public final static String validateuser = "validateUser";           // validate the given user information for credibility;
  public final static String refreshACL = "refreshACL";            // reread acl cache for user;
  public final static String flushcache = "flushDirectoryCache";       // flushes the directory cache
  /**
   * Lower-case verb among mixed-case ones such as addUser, so each must be matched in its own
   * case.
   */
  public final static String touchrow = "touchrow";               //touches a list of object row entries
  /* password parameter name */
  public final static String password = "password";
  // username parameter name
  public final static String username = "username";
  /* returned in place of a suppressed password */
  public final static String pwdhiddenvalue = "<hidden password value>";
  /* user acl parameter name */
  public final static String useracl = "useracl";
  /**
   * Session variable names; curUserID and the others are read from the session by these exact
   * strings.
   */
  public final static String curUserID = "currentUser";
  /**
   * Holds the current user's password by name; pwdhiddenvalue above is what is shown in its place
   * when passwords are suppressed.
   */
  public final static String curUserPassword = "currentUserPassword";
  public final static String curUserACL = "currentACL";
  /**
   * Parameter names for credentials sent with a request, distinct from the currentUser session
   * names.
   */
  public final static String authpassword = "authpassword";
  public final static String authusername = "authusername";
  /**
   * Same literals as username and password above; a request carrying a new user's name uses the
   * same parameter names as a login.
   */
  public final static String newusername = "username";
  public final static String newuserpassword = "password";
  /* some of the preset session variable names - specifically, those in the current UserInfo object */
  public final static String[] aCurUserSessionVariables =
          {curUserID, username, curUserPassword, curUserACL};
  // listtable method
  public final static String listusers = "listusers";
  /* param used to indicate what to use as the group to pass into list users */
  public final static String listusergroupparam = "group";
  /* what to code the user list response column as the value */
  public final static String listusersresponse = "user";
  // extends listusers to ask sysUserAttr table
  public final static String getattributes = "getattributes";
  // response variable names
  public final static String getattributesuseridparam = "userid";
  /**
   * Short parameter name for an attribute; getattributesresponsename is the column naming it in
   * the response.
   */
  public final static String getattributesuserattparam = "att";
  public final static String getattributesresponsename = "attname";
  /**
   * ACL parameter names in camel case: mask, list, name and an exact-match flag.
   */
  public final static String aclMask = "aclMask";
  public final static String aclList = "aclList";
  public final static String aclName = "aclName";
  public final static String aclExact = "aclExact";
  /**
   * A plain word used as a parameter or value.
   */
  public final static String system = "system";
  /**
   * userId in camel case, unlike getattributesuseridparam, which is all lower case; the two are
   * different parameter names.
   */
  public final static String userid = "userId";
  /**
   * results and metadata are response names; metadata carries the bulk of the data as its note
   * says.
   */
  public final static String results = "results";
  public final static String metadata = "metadata";             // bulk of data
  /**
   * cs.session and cs.timeout are keys; the timeout value read through cstimeout is a number
   * stored as text.
   */
  public final static String ccsession = "cs.session";
  public final static String cstimeout = "cs.timeout";                 // timeout to expire
  //The batch session timeout
  public final static String csbatchtimeout = "cs.batchtimeout";
  // property that indicates if publishing users may preview  by default
  public final static String cssitepreview = "cs.sitepreview";
  /**
   * Keys for timeline and asset-display switches, camel case after the cs. prefix where shown.
   */
  public final static String cstimeline = "cs.enabletimeline";
  public final static String csshowassetsifnoasset = "cs.showassetsifnoasset";
  /**
   * Key for the system id; contentKey further down is the cc. key for the id in use by default.
   */
  public final static String systemid = "cs.systemid";

  /* the partition names in a dual-table system */
  public final static String cm = "contentmanagement";
  /**
   * One of the two partition names; delivery and contentmanagement are the pair.
   */
  public final static String delivery = "delivery";

  /**
   * disabled names a state; errno and errdetail below are names for an error code and its detail.
   */
  public final static String disabled = "disabled";
  public final static String errno = "errno";
  /**
   * errdetail goes with errno: the first carries text, the second a code.
   */
  public final static String errdetail = "errdetail";
  /* lookup names for variable bindings */
  public final static String variables = "Variables";
  /**
   * variables, ssvariables and counters are binding names; adding a dot gives the REQUESTPARAMS
   * prefixes declared below, e.g. variables + "." equals variableprefix.
   */
  public final static String ssvariables = "SessionVariables";
  public final static String counters = "Counters";
  /**
   * Same text as the tail of cssystemassetsroot, which adds the CS. prefix.
   */
  public final static String SystemAssetsRoot = "SystemAssetsRoot";
  // reporting of cs errors to calling code
  public final static String reportcause = "reportcause";
  /**
   * reportcause and reportrow are flags for reporting errors back to the caller.
   */
  public final static String reportrow = "reportrow";
  // reserved for REQUESTPARAMS mapping values to variables
  public final static String variableprefix = "Variables.";
  // reserved for REQUESTPARAMS mapping values to session variables
  public final static String sessionvariableprefix = "SessionVariables.";
  // reserved for REQUESTPARAMS mapping values to counters
  public final static String counterprefix = "Counters.";
  // constants for PushAll and PullAll feature;
  public final static String replacePrefix = "$(";
  /**
   * With replacePrefix, wraps a name as $(name): replacePrefix + "host" + replaceSuffix gives
   * $(host). replaceInvalidCharacters holds exactly the three characters those two markers use.
   */
  public final static String replaceSuffix = ")";
  /**
   * The three characters $, ( and ); a value containing any of them could be mistaken for a
   * wrapped name.
   */
  public final static String replaceInvalidCharacters = "$()";
  // list to marshall table names into
  public final static String tblname = "tblname";
  // list to assign table name to
  public final static String systable = "systable";
  /* special security pairings */
  public final static String AndList = "AndList";          //what to do: a AND b
  /**
   * AndList and OrList name the two ways to combine security lists.
   */
  public final static String OrList = "OrList";           //what to do: a OR b
  // these variables are used to support SiteGod and SiteReader default accounts
  // for hardcoded administrative and non-permissioned access
  public final static String SiteGod = "ContentServer";
  public final static String SiteGodPassword = "<site-god-password>";
  /**
   * User ids are kept as Strings, so compare them with equals; parsing them as numbers gives 1 for
   * SiteGodUserID and 2 for SiteReaderUserID.
   */
  public final static String SiteGodUserID = "1";
  /**
   * A fixed account name for read access; SiteGod above holds the same text as conSrvGuid.
   */
  public final static String SiteReader = "DefaultReader";
  public final static String SiteReaderPassword = "<site-reader-password>";
  /**
   * Pairs with SiteReader as its id, just as SiteGodUserID pairs with SiteGod.
   */
  public final static String SiteReaderUserID = "2";
  // base dir of uploads
  public final static String uploaddir = "uploadDir";
  // dir to find asset xml files
  public final static String assetDir = "assetDir";
  // dir to find element xml files
  public final static String elementDir = "elementDir";
  // generic dir name
  public final static String sharedDir = "sharedDir";
  /**
   * Dotted prefix; BASE_NAME further down holds the same text and starts every debug channel name.
   */
  public final static String oraclePrefix = "oracle.";
  // default ini file in config folder
  public final static String iniFile = "wcs_properties_bootstrap.ini";
  /* column name for crm integration */
  public final static String serializedData = "serializeddata";
  // config property name where revisionManager is to dump asset files
  public final static String revisionBaseDir = "rBaseDir";
  /**
   * elements is a folder or list name in lower case; revisions is a catalog name in mixed case.
   */
  public final static String elements = "elements";
  /**
   * Catalog name in mixed case, tracked by revision tracking as the note says.
   */
  public final static String revisions = "Revisions";             // catalog to track revisions
  /* appended to end of input field description */
  public final static String uploadUI = " (upload):";
  /**
   * Label tails: uploadUI ends with a colon, folderUI starts with a space, so both attach directly
   * to a field label.
   */
  public final static String folderUI = " sub folder(optional)";
  // the various data types used in listtable
  public final static String text = "(text)"; // $NON-NLS-
  /**
   * Each type label is wrapped in parentheses so it can follow a column name directly, e.g. age +
   * number gives age(integer).
   */
  public final static String number = "(integer)"; // $NON-NLS-
  public final static String doublestr = "(double)"; // $NON-NLS-
  public final static String datetime = "(date/time)"; // $NON-NLS-
  /**
   * Binary label; data of this type is shown by label, not converted to text, as noBinary above
   * reports.
   */
  public final static String binarydata = "(binary)"; // $NON-NLS-
  // acceptable date/time format example
  public final static String datetimeformat = "1997-10-01 14:35:59";
  /* format string for converting dates */
  public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"; // $NON-NLS-
  /* name of table/column for uploading files that go to BlobLogic */
  public final static String blobtable = "blobtable";
  /* name of column to hold binary data in a store.catalog request */
  public final static String blobcol = "blobcol";
  /* predicate that ties the object being added to the blob table to a row in context */
  public final static String blobwhere = "blobwhere";
  /* name of the row in the table that contains the blob */
  public final static String blobkey = "blobkey";
  //  used to create BlobServer image that is not cached in system blob cache
  public final static String nocacheblob = "blobnocache";
  // used to ID the blob in SystemBlobCache
  public final static String blobid = "csblobid";
  /* optimization hints for handling the image */
  public final static String bloboptimize = "blobopt";
  /* name of the image based on the attr in the asset holding the blob */
  public final static String blobAttrName = "blobattr";
  // main image name used as the parent
  public final static String blobMainImageName = "mainblobname";
  /* used in makeBinary to make the mime-type property */
  public final static String blobheader = "blobheader";
  /* used in makeBinary to say the name of the header */
  public final static String blobheadername = "blobheadername";
  /* used in makeBinary to say the value of the header */
  public final static String blobheadervalue = "blobheadervalue";
  /* what to flush out of cache - id is table & key */
  public final static String flushblobtable = "flushblobtable";
  /**
   * Plural form of flushblobtable, like flushpage and flushpages.
   */
  public final static String flushblobtables = "flushblobtables";
  /* one line Blob call A la <cs.serveblob cid=productid url="http://..." blobcol="image"/> */
  public final static String serveblob = "serveblob";
  /**
   * Blob-cache versions of flushFailed and flushGood, with the same wording and "Blob" in place of
   * "Page".
   */
  public final static String bflushFailed = "Failed to remove blob from cache! ";
  /**
   * Success message that takes no appended detail.
   */
  public final static String bflushGood = "Blob(s) removed from cache";
  // silently add refering session to a parent session table
  public final static String addsession = "ADDSESSION";
  // adds a event to the event manager
  public final static String emailEvent = "EmailEvent";
  /**
   * Mixed-case event type names; ApplogicEvent is held in genEvent, whose field name differs.
   */
  public final static String genEvent = "ApplogicEvent";
  // tag for the name of the applogic
  public final static String eventApplogic = "EventApplogic";
  // name of comma separated params to pass to the applogic
  public final static String eventParams = "EventParams";
  // a seconds/min/hour/day
  public final static String eventTimes = "EventTimes";
  // event type
  public final static String eventType = "EventType";
  // customer customizable name
  public final static String eventName = "EventName";
  // email recipient for email event
  public final static String eventMailto = "EventMailto";
  // name of file to put the assetset in
  public final static String eventMailFile = "EventMailFile";
  // tablename for genericevent
  public final static String eventTable = "EventTable";

  //names used to lookup system mail properties
  public final static String emailhost = "cs.emailhost";
  /**
   * emailpassword, a few fields below, is one of the keys listed in encryptedProps, so its
   * configured value is kept in scrambled form as that array's note describes.
   */
  public final static String emailreturnto = "cs.emailreturnto";
  public final static String emailsupportssl = "cs.emailsupportssl";
  /**
   * SSL and TLS support are separate keys, so each is set independently.
   */
  public final static String emailsupporttls = "cs.emailsupporttls";
  public final static String emailaccount = "cs.emailaccount";
  public final static String emailpassword = "cs.emailpassword";
  /**
   * Content type and charset keys for outgoing mail.
   */
  public final static String emailcontenttype = "cs.emailcontenttype";
  public final static String emailcharset = "cs.emailcharset";
  /**
   * Key naming the authenticator class to use; emailDefAuthClass below is the class name used when
   * none is configured.
   */
  public final static String emailauthclass = "cs.emailauthenticator";
  //class to use when mail password required & unspecified in Authenticator
  public final static String emailDefAuthClass = "com.zalralix.framework.mail.ICSAuthenticator";
  /* disable an event */
  public final static String DisableEvent = "DisableEvent";
  /* enable an event */
  public final static String EnableEvent = "EnableEvent";
  /* vaporize the event from the Eventcatalog */
  public final static String DestroyEvent = "DestroyEvent";
  //string for SendMail generic applogic
  public final static String sendmail = "SendMail";
  // column name for one-liner
  public final static String emailsubject = "EmailSubject";
  //column name for body of letter
  public final static String emailbody = "EmailBody";
  /* value of property if none specified */
  public final static String none = "<none>";
  /* flag string added to end of scrambled password in config file so it can
       be decrypted. */
  public final static String encrypted = "hidden.encrypted";
  // property list to scramble and unscramble
  public final static String[] encryptedProps =
          {ftMessage.propprivpassword, ftMessage.mirrorPassword, emailpassword, ftMessage.ssPass};
  /* used in generating time string */
  public final static String hours = " Hours: ";
  /**
   * hours, minutes and seconds have a leading and trailing space, so they join with numbers: hours
   * + 2 + minutes + 5 + seconds + 9 gives " Hours: 2 Minutes: 5 Seconds: 9".
   */
  public final static String minutes = " Minutes: ";
  public final static String seconds = " Seconds: ";
  // used for multiple tweaks to addrow
  public final static String addrowtext = "addrowtext";
  // methods
  public final static String retrieve = "retrieve"; // $NON-NLS-
  /**
   * retrievebinary is retrieve with binary appended, written as its own literal.
   */
  public final static String retrievebinary = "retrievebinary";
  // method to retrieve a status 0 item directly
  public final static String retrievestatus = "retrievestatus";
  // boundaries around output
  public final static String begintag = "<!--begin %s/%s data-->";
  /**
   * begintag and endtag carry two %s slots, filled in order: formatting with "a" and "b", as with
   * String.format, gives <!--end a/b data-->. tagtag uses the same two slots without the comment
   * markers.
   */
  public final static String endtag = "<!--end %s/%s data-->";
  /* format string for putting out above labels */
  public final static String tagtag = "%s/%s";
  /* standard name for the functional verb */
  public final static String verb = "ftcmd";                          //passed to all commands
  // extended command parameter
  public final static String xcmd = "xcmd";
  // standard slot name for OR condition
  public final static String choice = "ftchoice";
  // tag that indicates query is for a tablekey schema field
  public final static String tablekey = "tablekey";
  // glue that asks for specific tablekey value
  public final static String tablekeyvalue = "tablekeyvalue";
  // marks the selection adjacent to above
  public final static String tablekeyUI = "Specified Catalog Key: ";
  // tag is requesting a selection from just a single column
  public final static String columnname = "columnname";
  //works like checksession, but forces a DB connection to be pinged off for reality check
  public final static String pingdb = "pingdb";
  /* database connection is inoperable */
  public final static String pingdbfailed = "Database ping failed: ";
  /* even in the case of an error, return a filled in ExtendedErrorCode and ExtendedErrorText in the response */
  public final static String extendedErrorCode = "extendederrorcode";
  public final static String extendedErrorText = "extendederrortext";
  /* cookie that is evaluated to present session-specific page caching information */
  public final static String pagetoken = "pagetoken";
  /* the hash value that leads to a list of method signatures for seed/applogic/template */
  public final static String METHODS = "methods";                //non-seedable: could break UserMap
  /* reserved verb for code invoked from within the interface method eval() */
  public
  final static String
          specialverb =
          "fteval";
  /**
   * Lower-case page type name; defTextHeader is the matching MIME type.
   */
  public final static String htmlpage = "html";
  /* Here are a collection of responses from Mirroring operations */
  public final static String mirrorNotRunning = "Mirroring is not running.";
  /**
   * Mirroring responses; mirrorDone and mirrorAbort have no trailing period, unlike their
   * neighbours.
   */
  public final static String mirrorInProgress = "Mirroring operation already in progress.";
  public final static String mirrorDone = "Mirroring operation complete";
  public final static String mirrorAbort = "Mirroring operation aborted";
  /**
   * Names the fetchNext call in the text.
   */
  public final static String mirrorBadNextRow = "fetchNext call failed.";
  public final static String mirrorNoServer = "Could not connect to mirror target server.";
  public final static String mirrorNetAbort = "Network connection terminated.";
  /**
   * Ends in a space so the file name follows.
   */
  public final static String mirrorNoFile = "Could not open file ";
  //non-seedable functions for mirroring
  public final static String committables = "committables";
  /**
   * Non-seedable mirroring verbs in lower case; see the note above committables.
   */
  public final static String rollbacktables = "rollbacktables";
  public final static String purgetemptables = "purgetemptables";
  /**
   * Session test verb; pingdb above also checks the database connection.
   */
  public final static String checksession = "checksession";              //custom test session action
  public final static String createtemptable = "createtemptable";
  /**
   * Marked for externalization tooling to skip, like other verbs.
   */
  public final static String mirrorrows = "mirrorrows"; // $NON-NLS-
  public final static String mirrorabort = "mirrorabort";
  /**
   * replacerows and replacerow are plural and singular of the same command.
   */
  public final static String replacerows = "replacerows";
  public final static String replacerow = "replacerow";
  /**
   * Target host and port parameters; the port arrives as text.
   */
  public final static String mirrorTarget = "mirrortarget";
  public final static String mirrorPort = "mirrorport";
  /**
   * Credential parameter names for the mirror target.
   */
  public final static String mirrorauthusername = "mirrorauthusername";
  public final static String mirrorauthpassword = "mirrorauthpassword";
  /**
   * replaceadded and replacereplaced end with ": " so the row detail follows.
   */
  public final static String replaceadded = "Added row: ";
  public final static String replacereplaced = "Replaced row: ";
  /**
   * Starts with a space, so the column type name goes in front: "memo" + mirrorbadcolumntype reads
   * "memo is an unrecognized column format."
   */
  public final static String mirrorbadcolumntype = " is an unrecognized column format.";
  /**
   * A complete sentence; it takes no appended table name.
   */
  public final static String nomirrormixedcols =
          "Cannot mirror table which contains mixed case column names to target system.";
  // name of inifile passed to UserManager VIA  initSystem for certain products
  public final static String IniFILE = "inifile";
  // having saved the copy of the default config file, does the caller want to make a copy
  public final static String IniFILEMerge = "inimerge";
  /**
   * Name of the file to produce; a file name string.
   */
  public final static String TargetIniFile = "targetini";                 // name of file to make
  /**
   * Parameter name spelled exactly as shown; matching is by these characters, so any correction
   * would have to change every sender too.
   */
  public final static String secureCommuncation = "secureCommuncation";           // SSL to target server
  // base url in cgibase format, i.e. /aldeno_cs, /NASApp/cs
  public final static String cgipathparam = "cgipath";
  /**
   * appservertype says how the target server runs; appserverservlet holds the word servlet.
   */
  public final static String appservertype = "appservertype";             //how is target server running
  /**
   * servlet is a plain value; cgiprefix below names the other URL style.
   */
  public final static String appserverservlet = "servlet";                  //used in /NASApp/ServletName/ style servers
  // used in /NASApp/CgiPrefix/ style servers
  public final static String cgiprefix = "cgiprefix";
  // names of parent/child/target tables for RT
  public final static String parentTableName = "parenttablename";
  /**
   * childtablename and newtablename join parenttablename as revision-tracking table names.
   */
  public final static String childTableName = "childtablename";
  /**
   * Lower-case table name parameter.
   */
  public final static String newTableName = "newtablename";
  // counter param to indicate only changed rows in save data format, assuming master exists in slave
  public final static String lightweight = "lightweight";
  // name of ini file to fetch as src to both src backup file and possible targetfile
  // unless use passes in a new targetini name to save off file
  public final static String mirrorGetConfig = "mirrorgetconfig";
  // whether to do drop and recreate of table in catalog based to target server
  public final static String createif = "createif";
  /* value of version tag */
  public final static String httpversion10 = "1.0";
  /**
   * Bare version numbers without the HTTP/ prefix, so a full protocol string needs "HTTP/" +
   * httpversion11.
   */
  public final static String httpversion11 = "1.1";
  // http version to pass up
  public final static String mirrorprotocolversion = "mirrorprotocolversion";
  /* name values that are reported up to source from target designed
       to provide pins in configuration hash */
  public final static String colunmsLowerCase = "columnslowercase";
  /**
   * Name reported by the target to describe its database type.
   */
  public final static String databaseType = "databasetype";
  //ini name that allows user to set http header to force 1.0/1.1 only;
  public final static String mirrorHTTP = "cs.mirrorhttpversion";
  /* mirror proxy settings */
  public final static String mirrorProxyServer = "cs.mirrorproxyserver";
  /**
   * Proxy keys share the cs.mirrorproxy stem; the port value is text to be parsed.
   */
  public final static String mirrorProxyPort = "cs.mirrorproxyserverport";
  public final static String mirrorProxyUser = "cs.mirrorproxyuser";
  /**
   * Password key for the proxy; it is not listed in encryptedProps, which lists mirrorPassword
   * instead.
   */
  public final static String mirrorProxyPassword = "cs.mirrorproxypassword";
  //config property for the number of rows per post
  public final static String mirrorRowsPerPost = "cs.mirrorrowsperpost";
  //config property that controls how many copy threads will run on source
  public final static String mirrorThreads = "cs.mirrorthreads";
  // ini file property for copy user password
  public final static String mirrorPassword = "cs.mirrorpassword";
  // ini file property for copy user name
  public final static String mirrorUser = "cs.mirroruser";
  // deleted tmp table names
  public final static String mirrorDelTmpTable = "Deleted temporary table ";
  // table committed names
  public final static String mirrorCommitted = "Committed changes to catalog ";
  // table not committed names
  public final static String mirrorNotCommitted = "Failed to commit changes to catalog ";
  // this means that the real mirror function needs to die here;
  public final static String mirrorBadConfigInfo = "Invalid server configuration message.";
  //error for when user tries to create table cross-ServerType
  public final static String mirrornotrycreate =
          "Cannot create table because remote database is a different type.";
  // target server could not produce a temporary table name
  public final static String noTempTableName =
          "unable to retrieve temporary table name from server";
  // no queued tables to push to database
  public final static String noqueuedtables = "No tables queued for commit.";
  // non-seedable: the method called on the server on trying to delete a non-temptable
  public final static String nottemptable = "Not a temporary table ";
  // failed to delete a temporary table
  public final static String nodeltemptable = "failed to delete temporary table ";
  // purge finished
  public final static String purgeDone = "Purge complete";
  // nonseedable message saying purge had an error
  public final static String purgeDoneErrors =
          "Purge completed. Some temporary tables could not be purged. ";
  // error returned when mirror/copy tries to move a subtree
  public final static String mirrorNoTrees = "Mirror target cannot process trees";
  // error in the source (including all the mirror/copy inits)
  public final static String mirrorNoTreeTable = "Source catalog is not a tree";
  // error in the transmit from source to target
  public final static String mirrorNoTreeNodes = "Problem fetching tree nodes ";
  // nonseedable: column names for return table for ask treedescription
  public final static String mirrorTree = "Tree";
  /**
   * Column names of the tree description table, capitalized: Tree, Node and Code.
   */
  public final static String mirrorNode = "Node";
  /**
   * Last column of that table.
   */
  public final static String mirrorCode = "Code";
  /* used for authenticating version of CS being accessed */
  public final static String csVersion = "CSVersion";
  /* used to tell where to do lookup or put from for partitions */
  public final static String useProxyServer = "useProxyServer";
  // front of error for cmd invalid:
  public final static String cmdfailed = "Command failed:";
  //final milestone of initialize;
  public final static String initComplete = "System initialization complete";
  //final milestone of validate;
  public final static String validateComplete = "System catalog validation complete";
  //Methods for the Advanced XML Filter
  /////////////////////////////////////////////////////
  /* used for parsing XML file */
  public final static String XMLParseFile = "XMLParseFile";
  /* used for parsing XML file with optional DTD name and path */
  public final static String XMLVerify = "XMLVerify";
  /**
   * XMLVerify and XMLVerifyFile verify a string source and a file source.
   */
  public final static String XMLVerifyFile = "XMLVerifyFile";
  /* used for parsing XML string */
  public final static String XMLParse = "XMLParse";
  /* used for filtering XML string */
  public final static String XMLFilterString = "XMLFilterString";
  /* used for filtering XML file by element id */
  public final static String XMLFilterFile = "XMLFilterFile";
  /* used to say how to write the the filtered XML w/o destringing */
  public final static String XMLFilteredFile = "XMLFilteredFile";
  /* used to say how to write the the filtered XML w/ destringing */
  public final static String XMLFilteredString = "XMLFilteredString";
  /* used to report the exceptions in XML filtering */
  public final static String XMLError = "XMLError";
  /* used to report non-existence of element with above */
  public final static String XMLNoElement = "Filtered element not found or empty.";
  ///////////////////////////////////////////////////
  public
  final static String
          sparkExitMsg =
          "Spark cannot be installed over Oracle WebCenter Sites. Aborting...";
  /* reported upon clicking in cancel button during installs */
  public final static String exitQuestion = "Are you sure you want to exit the installer?";
  /**
   * Dialog title paired with exitQuestion.
   */
  public final static String exitTitle = "Exit Installer";
  /* install status messages */
  public final static String statRegister = "Registering applogic...";
  /**
   * Status texts end with "...", so they read as work in progress.
   */
  public final static String statInit = "Initializing system catalog...";
  public final static String statCopy = "Copying files...";
  /**
   * Same trailing "..." as the statuses above.
   */
  public final static String testConnection = "Testing connections...";
  /* two attempts to create dir failed */
  public final static String noFoundDir = "Could not locate directory ";
  /**
   * noFoundDir and noCreateDir end in a space so the directory path follows.
   */
  public final static String noCreateDir = "Could not create directory ";
  /**
   * Complete sentence; no name is appended.
   */
  public final static String nodecrypt = "Unable to decrypt passwords!!!";
  /* our second shot at creating dir worked */
  public final static String createdDir = "Created directory ";
  /**
   * copyFile ends in a space so the file name follows; createdDir does the same for a directory.
   */
  public final static String copyFile = "Copying ";
  /**
   * Ends with ". " so a detail can follow after the sentence.
   */
  public final static String hostFailed = "Cannot find local host address. ";
  /* reported when exception errors returned by spark */
  public final static String execFailed = "Error processing system command. ";
  /* reported in case where postinstall info asking for webroot based on app server required is incorrect */
  public final static String wrFailed = "Unable to locate web root. ";
  // message reported when date not formatted correctly
  public final static String badDate = "Invalid date format. ";
  /* in case of missing asset data in asset upgrade, message */
  public final static String ignoreRow = " row ignored. ";
  /**
   * Sentence fragments with trailing spaces, so several can be joined into one message.
   */
  public final static String upgradeNoFile = "Cannot find file. ";
  /**
   * Same trailing space as upgradeNoFile.
   */
  public final static String upgradeAbort = "Upgrade aborted. ";
  /**
   * Ends in a space so a quoted DTD name can follow: installDocType + "\"" + installDefaultXML +
   * "\">" gives a complete doctype line.
   */
  public final static String installDocType = "<!DOCTYPE CSINSTALL SYSTEM ";
  /**
   * A DTD file name; TAG_DTD_DIR below is the folder it sits in.
   */
  public final static String installDefaultXML = "csinstall.dtd";
  /**
   * Ends with a slash, so TAG_DTD_DIR + installDefaultXML gives WEB-INF/sites/csinstall.dtd.
   */
  public final static String TAG_DTD_DIR = "WEB-INF/sites/";
  /**
   * Default installer texts: window title and button labels.
   */
  public final static String installDefaultTitle = "Oracle Installation";
  public final static String installDefaultExitText = "Exit";
  public final static String installDefaultBackText = "Previous";
  public final static String installDefaultNextText = "Next";
  public final static String installDefaultHelpText = "Help";
  /**
   * Button labels, each a single word.
   */
  public final static String installDefaultOpenText = "Open";
  public final static String installDefaultOKText = "OK";
  /**
   * Label for the installer's test button.
   */
  public final static String installDefaultTestCS = "Test";
  /* text shown for satellite server installs */
  public
  final static String
          installSatelliteServerGenricText =
          "Satellite Server Deployment Required:\n \n Please deploy to your server the war file located in \n<installation directory>/ominstallinfo/app folder.\n\n Make sure the network connection between your satellite server \nand remote Oracle WebCenter Sites is good (on the port you specified). \n \n Start or restart the server when needed.\n \nClick OK to complete installing.";
  /**
   * The letters are spaced out in the value itself, so a comparison needs the spaces too.
   */
  public final static String installDefaultWarningText = "W a r n i n g ";
  /**
   * Titles for the next-steps dialogs; each has a matching instruction text.
   */
  public final static String installUpdateStartWLText = "WebLogic - Next Steps";
  /**
   * Heading used for the installer's list of actions.
   */
  public final static String installationActions = "Installation Actions";
  /**
   * Embedded \n characters break the text into lines in the dialog. The <prefix>, <hostname>,
   * <port> and <servlet> parts are literal text for the reader to replace; nothing in this class
   * fills them in.
   */
  public final static String installUpdateStartWLInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS \n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Same text as installUpdateStartWLInstructionText apart from one space before the newline after
   * HelloCS; each is its own field, so one can change without the others.
   */
  public final static String installUpdateStartWLInstructionTextNT =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Same wording as the text above it; a separate field so each can change on its own.
   */
  public final static String installUpdateStartWL6InstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Also the same six numbered steps, separated by \n\n blank lines.
   */
  public
  final static String
          installUpdateStartWL9InstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Dialog title for another server type, paired with the next instruction text.
   */
  public final static String installUpdateStartWS4Text = "WebSphere Install Actions";
  /**
   * Same six steps again; the \n sequences are escape codes, so the dialog shows line breaks
   * rather than backslashes.
   */
  public final static String installUpdateStartWS4InstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /* text displayed for resin startup dialog box */
  public final static String installUpdateStartResinText = "Resin Install Actions";
  /**
   * Differs from the texts above in steps 2 and 3, which mention a portal server.
   */
  public
  final static String
          installUpdateStartResinInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /* install update start tomcat product */
  public final static String installUpdateStartTomcatText = "Tomcat - Next steps";
  /**
   * Same six-step text as the first group, not the portal variant.
   */
  public
  final static String
          installUpdateStartTomcatInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /* install update start Oracle App Server product */
  public final static String installUpdateStartOracleASText =
          "Oracle 10g Application Server Install Actions";
  /**
   * Portal variant, matching the text two fields up.
   */
  public
  final static String
          installUpdateStartOracleASInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /* install update start IAS product */
  public final static String installUpdateStartIASText = "IAS Install Actions";
  /**
   * Portal variant again; the NT twin below holds the same text.
   */
  public
  final static String
          installUpdateStartIASInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Identical to the field above; a separate field so the two can differ later.
   */
  public
  final static String
          installUpdateStartIASInstructionTextNT =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /* install update start Sun Server product */
  public final static String installUpdateStartSunText = "SAS Install Actions";
  /* install update start Sun Server Portal product */
  public final static String installUpdateStartSunPortalText = "Sun Portal Server Install Actions";
  /**
   * Portal variant; the steps are numbered 1 to 6 in the text itself.
   */
  public
  final static String
          installUpdateStartSunInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Same text as the field above.
   */
  public
  final static String
          installUpdateStartSunInstructionTextNT =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Portal variant with a leading space on the line after "require access\n".
   */
  public
  final static String
          installUpdateStartSunPortalInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\n to Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Same six steps in the portal variant.
   */
  public
  final static String
          installUpdateStartSunJES3AppInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Same text as the field above.
   */
  public
  final static String
          installUpdateStartSunJES3AppInstructionTextNT =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Last portal-variant text.
   */
  public
  final static String
          installUpdateStartSunJES3PortalInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your installation and require access\nto Oracle WebCenter Sites's property files, click the Property Editor button.\n\n3. Restart your application server or portal server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /* install update start other product */
  public final static String installUpdateStartGenericText = "Generic Install Actions";
  /**
   * A four-step list in place of the six-step one used above.
   */
  public final static String
          installUpdateStartGenericInstructionText =
          "Do these steps before continuing:\n \n1. Add the jar files below and your JDBC driver to the\nclasspath of your application server. \n \n2. Register your datasource.\n \n3. Register the servlets.\n \n4. Start (Restart) your App. Server.";
  /**
   * Same four steps as the field above.
   */
  public
  final static String
          installUpdateStartGenericInstructionTextNT =
          "Do these steps before continuing:\n \n1. Add the jar files below and your JDBC driver to the\nclasspath of your application server. \n \n2. Register your datasource.\n \n3. Register the servlets.\n \n4. Start (Restart) your App. Server.";
  public final static String installPathToOracleClasses =
          "";                                 // like c:\\oracle\\ora81\\jdbc\\lib\\  or  c:\\orahome";
  /**
   * Title of the file chooser dialog.
   */
  public final static String installDefaultPickDlgTitle = "Select a file";
  // shown when a checkbox violates a dependency
  public final static String installDependencyMissing =
          "Required module dependency not selected.";
  /**
   * Starts with a space so the module name goes in front: name + installRequiredFiles reads "name
   * is required for this product to install".
   */
  public final static String installRequiredFiles = " is required for this product to install";
  /* name of system info entry dateinstalled */
  public final static String installDateInstalled = "DateInstalled";
  /* go through and identify the prereq's to get it fixed */
  public
  final static String
          installDeathSuggestions =
          "\n Please verify the following has been completed: \n 1)\tThe jar files are in your classpath\n 2)\tYour database, application server, and web server are running\n 3)\tYou have permissions to create the AldeNo directory and files within that directory\n 4)\tYou have created the web root\n";
  /**
   * Installer progress texts, from start to finish or failure.
   */
  public final static String installStartMessage = "Click Install to begin the installation process.";
  public final static String installingMessage = "Installing";
  public final static String installInProgressMessage = "Installation in progress...";
  /**
   * installFinishedSuccessfully and installFailedMessage are the two outcomes.
   */
  public final static String installFinishedSuccessfully = "Installation Finished Successfully";
  /**
   * Ends with "..." like the other progress texts.
   */
  public final static String installFailedMessage = "Installation failed...";
  /**
   * Shown when entered information fails validation.
   */
  public final static String installVerifyError =
          "You have entered incorrect information.  Please verify and try again.";
  /**
   * Shown when the password and its confirmation differ.
   */
  public final static String installVerifyPasswordsError =
          "The passwords entered do not match. Please try again.";
  /**
   * The \" and \\ escapes put a quote and a single backslash into the text, so the user sees the
   * listed characters as written.
   */
  public final static String installValidPasswordsError =
          "Password must not contain < # % \" { } | \\ ^ < > [ ] ` ; / ? : @ & = , $ >. Enter another password.";
  /**
   * Ends with "of " so the minimum is appended: InvalidPasswdLengthMessage + 8 reads
   * "...requirements of 8".
   */
  public final static String InvalidPasswdLengthMessage =
          "Entered passwords do not meet minimum length requirements of ";
  /**
   * Upper-case marker word used to recognise a patch install.
   */
  public final static String installPatchString = "PATCH";
  /**
   * Shown when the install directory name has a space.
   */
  public final static String spaceErrorString =
          "Spaces are not allowed in installation directory name. Please remove and try again.";
  /**
   * The \n breaks the text into two lines in the dialog.
   */
  public final static String passwordStrengthString =
          "The strength of the password is weak,it must contain at least \none upper case character, one special character or one number character.";
  /* text displayed for JBoss startup dialog box */
  public final static String installUpdateStartJBossGenericText = "JBoss Install Actions";
  /**
   * Same six steps as the first group.
   */
  public
  final static String
          installUpdateStartJBossGenericInstructionText =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Same text as the field above.
   */
  public
  final static String
          installUpdateStartJBossGenericInstructionTextNT =
          "Do not click OK until you have completed all of the following steps: \n\n1. If your platform requires you to manually deploy the Oracle\nWebCenter Sites application, deploy Oracle WebCenter Sites now. Otherwise, \ncontinue with step 2.\n\n2. If you wish to customize your Oracle WebCenter Sites installation \nand require access to Oracle WebCenter Sites's property files,\nclick the Property Editor button.\n\n3. Restart your application server.\n\n4. Verify the values of file.encoding, user.timezone, java.version are\ncorrect in <prefix>://<hostname>:<port>/<servlet>/HelloCS\n\n5. Click Test to test your installation and make sure all tests\nare successful.\n\n6. If the tests are successful, click OK.";
  /**
   * Ends with "from " so the current installed release name is appended.
   */
  public final static String UPGRADENOTALLOWED = "Upgrade is not allowed from ";
  // name of log file to use from within installer
  public
  final static String installLogName = ".install";
  // name of log file to use from within installer for paned error printed to stdout
  public final static String paneLogName = ".install.pane";
  /* magic constant */
  public final static String InstallProduct = "InstallProduct";
  /**
   * Window title; InstallProduct above is a key name, not a title.
   */
  public final static String InstallTitle = "Oracle Install";
  // UnInstallation related messages
  public
  final static String
          uninstallStartMessage =
          "Click the Uninstall button to continue...";
  /**
   * Uninstall progress texts, parallel to the install ones.
   */
  public
  final static String
          uninstallInProgressMessage =
          "UnInstallation in progress...";
  /**
   * Success text for uninstall.
   */
  public
  final static String
          uninstallFinishedSuccessfully =
          "UnInstallation Finished Successfully";
  /**
   * Shown when other products depend on the selection.
   */
  public final static String uninstallRequiredProducts =
          "Remove the dependent products first!";
  /**
   * Ends with a newline so the list of dependent products starts on the next line.
   */
  public final static String uninstallfoundDependentProducts =
          "UnInstall found dependent products installed on the system\n";
  /**
   * Ends in a space for the error detail.
   */
  public final static String uninstallError = "Uninstall Error ";
  /**
   * Full sentence; no name appended.
   */
  public final static String uninstallProductNotInstalled = "Selected product is not installed!";
  /**
   * Failure text, parallel to installFailedMessage.
   */
  public final static String uninstallFailedMessage = "UnInstallation failed...";
  // used by uninstaller & installer to determine action (install/uninstall)
  public
  final static String uninstallkey = "deinitkey";
  // value to be used by uninstaller to set the key/value pair in order to
  //recognize itself as uninstaller
  public final static String uninstallkeyval = "CSUNINSTALLER";
  // The dialog title used in uninstaller
  public
  final static String uninstallPrdDlgHeader = "Welcome to uninstall";
  // The label displayed for product select dialog in uninstaller
  public final static String uninstallPrdDlgLabel = "Select the product(s) that you want to uninstall:";
  // used in getting the absolute location of various dirs for base jumpstart
  public final static String jsk = "\\JumpStartKit";
  /**
   * In source each \\ is one backslash, so each value holds one leading backslash; joining base +
   * jsk + jskAldeNo builds a backslash-separated path.
   */
  public final static String jskAldeNo = "\\futuretense";
  /**
   * Same one-backslash form as the two fields above.
   */
  public final static String jskResin = "\\resin";
  /* satellite server errors string introduced for security reporting */
  public final static String loopruntime = "Invalid runtime loop: ";
  /**
   * Satellite error prefixes; each ends with ": " so the offending tag or value follows.
   */
  public final static String fromcount = "From/Count invalid in loop: ";
  public final static String nocontrol = "No valid control conditions supplied: ";
  /**
   * Covers both an undefined and an empty loop list.
   */
  public final static String nolooplist = "Loop list control undefined or empty: ";
  public final static String badreplace = "Illegal substitution specified in replace tag: ";
  public final static String badconditional = "Conditional is invalid: ";
  /**
   * notequals is two characters, != , and contains equals, so code that searches text for equals
   * will also find it inside notequals unless it checks for notequals first.
   */
  public final static String equals = "=";
  public final static String notequals = "!=";
  /**
   * badtag has no space after its colon, unlike most of its neighbours.
   */
  public final static String badtag = "Tag is invalid:";
  public final static String badchildargumenttag = "Nested argument tag is invalid:";
  /**
   * orphanIfChild and dupIfChild describe the two ways a child tag of IF can be misplaced.
   */
  public final static String orphanIfChild = "Tag invalid in context; no IF parent:";
  public
  final static String
          dupIfChild =
          "Tag invalid in context; multiple children for IF:";
  /**
   * Ends in a space for the argument name.
   */
  public final static String badarg = "Argument invalid ";
  /**
   * Ends with ": " for the parent tag.
   */
  public final static String nearTag = "Bad tag located within parent tag: ";
  /**
   * List, table and query messages end with ": " for the name.
   */
  public final static String badlistname =
          "List name is invalid/missing: ";
  /**
   * Same pattern as badlistname.
   */
  public final static String badtablename =
          "Table name is invalid/missing: ";
  /**
   * Same ": " ending for the query name.
   */
  public final static String badqueryinfo =
          "Query name/contenxt is invalid/missing: ";
  /**
   * Data problem rather than a name problem, still ending with ": ".
   */
  public final static String badquerydata = "Query data is invalid/missing: ";
  /**
   * The delimiter follows after ": ".
   */
  public final static String baddelim = "Invalid delimeter specified: ";
  /**
   * Action, item and list messages end with ": " as well.
   */
  public final static String badaction = "Invalid list action specified: ";
  public final static String baditem = "Invalid list item specified: ";
  public final static String badlist = "No listname or list str specified: ";
  /**
   * File name message with the same ending.
   */
  public final static String badfile = "No filename specified: ";
  /**
   * Covers both bad syntax and a bad counter value.
   */
  public final static String badcounter = "Illegal counter syntax/value: ";
  /**
   * Internal XML engine error with detail appended.
   */
  public final static String internalxml = "Internal error in XML engine: ";
  /**
   * The path follows after ": ".
   */
  public final static String badpath = "Invalid path specified: ";
  /**
   * Full sentence; no detail is appended.
   */
  public final static String badResponse =
          "Unrecognized response encountered. Please ensure that the App. Server is running on the specified server.";
  /**
   * XML filter messages are full sentences, each naming one missing part.
   */
  public final static String badxmltag =
          "XML Filter tag is not properly defined.";
  /**
   * Missing source for the filter.
   */
  public final static String badxmlinput = "XML Filter has no source.";
  /**
   * Missing filter specification.
   */
  public final static String badxmlfilter =
          "XML Filter has no filter specified.";
  /**
   * Missing output location.
   */
  public final static String badxmloutput =
          "XML Filter has no output location.";
  /**
   * badasset and badrevision are full sentences.
   */
  public final static String badasset = "No asset specified.";
  public final static String badrevision = "No revision specified.";
  /**
   * Contains single quotes around type; they are part of the text.
   */
  public final static String badsqltype = "Bad 'type' in sql list";
  public final static String badsqlout = "No ouput specified.";
  /**
   * A name for a state tree, not a message.
   */
  public final static String treestate = "AldeNoStateTree";
  /* search engine name that bypasses the search engine */
  public final static String searchEngineNONE = "_NONE_";
  /* product ID lookup string that binds to search engine implementation support lib */
  public final static String searchEngineAV = "AV";
  /**
   * Pairs an engine name with the class that implements it, held as text; a class named this way
   * is not checked by the compiler, so a moved or renamed class is reported only at run time.
   */
  public final static String AVSearchClass = "COM.AldeNo.Search.AV.AVSearchEngine";
  /**
   * Engine name; the class name follows in the next field.
   */
  public final static String searchEngineVerity = "Verity";
  // class that implements the access interface
  public
  final static String
          VeritySearchClass =
          "COM.AldeNo.Search.Verity.VeritySearchEngine";
  /**
   * Same name and class pairing as the two engines above.
   */
  public final static String searchEngineAutonomy = "Autonomy";
  // class that implements the access interface
  public
  final static String
          AutonomySearchClass =
          "COM.AldeNo.Search.Autonomy.AutonomySearchEngine";
  /**
   * Name of the debug engine; DebugSESearchClass holds its class name.
   */
  public final static String searchEngineDebug = "DebugSE";
  // class that implements the debug search engine
  public
  final static String
          DebugSESearchClass =
          "COM.AldeNo.Search.Debug.DebugSearchEngine";
  /**
   * Key for the default engine.
   */
  public
  final static String
          propSearchEngine =
          "cs.searchengine";                 // property for default search engine
  /**
   * Key for the list of engines to register.
   */
  public
  final static String
          propSearchEngineList =
          "cs.searchenglist";            // property for what plugin engines to register  
  // column name for entry(PK) in results
  public final static String colNameEntry = "ENTRY";
  // column name for details of entry(PK) in results
  public final static String colNameEntryDetails = "DETAIL";
  // column name for date of entry in results
  public final static String colNameDate = "DATE";
  // column name for relevance of entry in results
  public final static String colNameRelevance = "RELEVANCE";
  // property for factory log level
  public final static String propSearchFactoryDebug = "searcheng.regdebug";
  // property search engine query log level
  public final static String propSearchQueryDebug = "searcheng.querydebug";
  // property for search monitor level
  public final static String propSearchDebug = "searcheng.debug";
  // property to force Debug SE level to display
  public final static String propSearchUseDebugSE = "searcheng.usedebugse";
  // property for overkill API log level
  public final static String propSearchAPIDebug = "searcheng.apidebug";
  // property for engine dependent log level
  public final static String propSearchEngineDebug = "searcheng.enginedebug";
  // property for "keep temps" level - all types of temporary files are retained if set
  public final static String propSearchKeepTemps = "searcheng.keeptemps";
  // System error texts
  public
  final static String
          errBadSearchEngineType =
          "Search engine name is missing or invalid.";
  /**
   * errBadIndex, errBadWhat and errBadEntry each name one missing tag.
   */
  public final static String errBadIndex = "Index name is missing.";
  public final static String errBadWhat = "What tag is missing.";
  public final static String errBadEntry = "Entry tag is missing.";
  /**
   * Lists the four tags that can supply data; one of them has to be present.
   */
  public
  final static String
          errIndexAddNoData =
          "Need a WORDLIST, FILELIST, FILEARGS or WORDARGS tag";
  /**
   * Ends with "in " so the engine or call name follows.
   */
  public final static String searchException = "Search exception in ";
  /**
   * Full sentence for a failed index add.
   */
  public final static String errIndexAddFailed = "INDEXADD failed.";
  /**
   * For a count mismatch between names and values, e.g. three names with two values.
   */
  public final static String errTextArgsNoMatch =
          "Text Argument names do not match value count.";
  /**
   * Same rule as errTextArgsNoMatch, for file arguments.
   */
  public final static String errFileArgsNoMatch =
          "File Argument names do not match value count.";
  /**
   * errNoIndex and errIndexCreateFailed cover an index that is missing and one that could not be
   * made.
   */
  public final static String errNoIndex = "Index does not exist.";
  public final static String errIndexCreateFailed = "Could not create index";
  /**
   * Sentence without a period; callers append nothing.
   */
  public
  final static String
          errNativeMethodVersion =
          "Native method version mismatch";
  /**
   * Warning text when indexing is still pending.
   */
  public
  final static String
          errSearchNotUpToDate =
          "Search may not be up to date due to pending indexing";
  /**
   * A key-like name, not a sentence, despite the err prefix.
   */
  public final static String errAsyncSearchWarnno = "asyncSearchWarnno";
  /**
   * Full sentence about the default index property.
   */
  public
  final static String
          errNoDefSearchIndex =
          "No default index property found.";
  /**
   * Full sentence about the index directory.
   */
  public final static String errNoCreateIndexDir =
          "Could not create index directory.";
  /**
   * Full sentence about character sets.
   */
  public final static String errBadCharSet = "Invalid character set specification.";
  /**
   * Full sentence about a native method call.
   */
  public final static String errNativeMethod =
          "Internal error attempting to call native method.";
  /**
   * These three report parameters that one engine does not support.
   */
  public final static String errNoIndexArgument =
          "INDEXARGUMENT parameter not supported by AltaVista search engine.";
  public final static String errNoFieldArgument =
          "FIELDARGUMENT parameter not supported by AltaVista search engine.";
  public final static String errNoQueryParser =
          "QUERYPARSER parameter not supported by AltaVista search engine.";
  ///////////////////////////////////////////
  // AV Specific                           //
  ///////////////////////////////////////////
  public final static String avPropdefindex = "av.defaultindex";
  // The license key
  public final static String avProplicense = "av.license";
  // The OEM type key
  public final static String avProplicensetype = "av.oemkeytype";
  // property to set for CJKQUEry
  public final static String avPropCJKQuery = "av.cjkquery";
  // Parser types
  public final static String avParserSimple = "SIMPLE";
  /**
   * Parser type names in upper case; SIMPLE is shared with verityParserSimple further down.
   */
  public final static String avParserAdvanced = "ADVANCED";
  public final static String avParserCombined = "COMBINED";
  // System error text
  public
  final static String
          errDuplicateFieldValues =
          "Multiple values not allowed for a single field name.";
  /**
   * Temporary file messages for populate and data files.
   */
  public final static String errNoCrePopFile =
          "Could not create temporary populate file.";
  public final static String errNoCreDatFile =
          "Could not create temporary data file.";
  /**
   * Full sentence for an unknown parser.
   */
  public final static String errBadParser = "Unknown parser.";
  /**
   * These two report tags that one engine does not support; the second suggests a date field
   * instead.
   */
  public
  final static String
          errNoRelevence =
          "Relevence tag is not supported by the Verity search engine.";
  public
  final static String
          errNoInsertDate =
          "Date tag is not supported by the Verity search engine. Use a date field.";
  /**
   * errUnknownField and errUnknownFieldType end in a space for the field name or type.
   */
  public final static String errUnknownField = "Unknown field ";
  public final static String errUnknownFieldType = "Unrecognized field type ";
  /**
   * Full sentence without a period.
   */
  public final static String errIndexAlreadyExists = "Index already exists";
  ///////////////////////////////////////////
  // Verity Specific                       //
  ///////////////////////////////////////////
  // field types
  public final static String verityFieldTypeText = "TEXT";
  /**
   * Field type names in upper case; DATE matches colNameDate above.
   */
  public final static String verityFieldTypeDate = "DATE";
  // Parser types
  public final static String verityParserSimple = "SIMPLE";
  /**
   * Parser type names; SIMPLE repeats the literal in avParserSimple.
   */
  public final static String verityParserBoolPlus = "BOOLPLUS";
  public final static String verityParserFreeText = "FREETEXT";
  // property to set for org
  public final static String verityPropOrg = "verity.organization";
  // property to set for key
  public final static String verityPropSig = "verity.signature";
  // property to set for Verity path
  public final static String verityPropPath = "verity.path";
  // property to set for knowledge base path
  public final static String verityPropKBPath = "verity.knowledgebasepath";
  // property to set for template path
  public final static String verityPropTPPath = "verity.templatepath";
  // property to set for debug
  public final static String verityPropDebug = "verity.debug";
  // property to set for default index
  public final static String verityPropDefIdx = "verity.defaultindex";
  // property to set for default parser
  public final static String verityPropDefParser = "verity.defaultparser";
  // property to set for default character set
  public final static String verityPropCharSet = "verity.charset";
  // property to set for default Locale
  public final static String verityPropLocale = "verity.locale";
  // property to set so that VAC calls block until indexing operation completes
  public final static String verityPropSyncIndexing = "verity.syncindexing";
  // property to set for max indexing interval (in seconds)
  public final static String verityPropIndexingInterval = "verity.indexinginterval";
  /**
   * Full sentence about a missing connection.
   */
  public final static String errNoDREConnection = "No connection to the DRE was established.";
  ////////////////////////////////////////////////////////////////////////
  // search engine debug property
  public final static String debugSearchEngine = "cs.searchengdebug";
  /* static method name used in the search engine debug object to propagate the search engine specified by the search provider */
  public final static String dgbSetSearchEngineMethod = "setSearchEngine";
  // FirstPoint-Strings-----------------------------------------------------------------------------------------------
  public final static String fpstrErrNoConnServer = "Cannot connect to server";
  /**
   * Network and I/O error texts, each a short phrase without a period.
   */
  public final static String fpstrErrNetDisconnected = "Network connection disconnected";
  public final static String fpstrErrNoUrlParams = "No URL parameters specified";
  public final static String fpstrErrTimeout = "Network connection timed out";
  public final static String fpstrErrBadResponse = "Invalid response";
  public final static String fpstrErrNotAuthenticated = "Host not authenticated";
  /**
   * Plain phrase; memException above is the longer sentence form.
   */
  public final static String fpstrErrNoMem = "Out of memory";
  public final static String fpstrErrFileIO = "File I/O error";
  public final static String fpstrErrUnknown = "Unknown error";
  /**
   * Last of this block's texts.
   */
  public final static String fpstrErrIllDataForAction = "Illegal data type for action";
  // FirstPoint-Strings-end-------------------------------------------------------------------------------------------
  // Revision Tracking related
  public final static String revisionTracking = "RevisionTracking";
  // RT control catalog suffix
  public final static String RTTableSuffix = "_t";
  //marker added to all rows auto-checked-in by import
  public final static String rtAutoTrackCreator = "SYSTEM";
  //marker added to all rows auto-checked-in by import
  public final static String rtAutoTrackAnnotation = "";
  // command actions
  public final static String tracktable = "tracktable"; // $NON-NLS-
  /**
   * Paired with tracktable as the on and off commands for tracking.
   */
  public final static String untracktable = "untracktable"; // $NON-NLS-
  // unlocks a row of data from the _t table 
  public final static String unlockrecord = "unlockrecord"; // $NON-NLS-
  // deletes a specific revision of a asset from the Revisions table
  public final static String deleterevision = "deleterevision"; // $NON-NLS-
  // special tweak to convert revision data to the proper version in page
  public final static String setversions = "setversions"; // $NON-NLS-
  // lock action
  public final static String lock = "lock"; // $NON-NLS-
  // commit action
  public final static String commit = "commit"; // $NON-NLS-
  // release action
  public final static String release = "release"; // $NON-NLS-
  // special verb to grab an explicit revision of an asset at some particular point in the history of an asset
  public final static String retrieverevision = "retrieverevision"; // $NON-NLS-
  //rollback an asset back to a revision state
  public final static String rollback = "rollback"; // $NON-NLS-
  //returns a list of revisions for a given asset
  public final static String history = "history"; // $NON-NLS-
  // params for commands
  public final static String rtparamVersions = "numversions";
  /**
   * Revision command parameter names in lower case.
   */
  public final static String rtparamAsset = "asset";
  public final static String rtparamAnnotation = "annotation";
  public final static String rtparamCheckout = "checkout";
  /**
   * Same literal, version, as objVersion above.
   */
  public final static String rtparamVersion = "version";
  public final static String rtparamVersionFirst = "first";
  /**
   * rtparamVersionFirst and rtparamVersionLast are the two named ends of a revision range.
   */
  public final static String rtparamVersionLast = "last";
  public final static String rtparamCreator = "creator";
  /**
   * creator and locker name two different users of a revision.
   */
  public final static String rtparamLocker = "locker";
  public final static String rtparamStorage = "storage";
  /**
   * Same literal, list, as listname in the filter attributes.
   */
  public final static String rtparamList = "list";
  // hash key for return assetset of the corresponding revisions that are grabbed by rtparamList; 
  public
  final static String
          rtparamAssetByRevision =
          "assetbyrevision";
  /**
   * A DTD file name; XMLdoctype below ends in a space so the quoted name can follow.
   */
  public final static String XMLDTDName = "aldeno_cs.dtd";
  // XML header -- first line
  public
  final static String
          XMLHeader =
          "<?XML VERSION='1.0' ?>";
  /**
   * Starts with "<!DOCTYPE FTCS SYSTEM " and leaves the DTD name and closing > to the caller.
   */
  public
  final static String
          XMLdoctype =
          "<!DOCTYPE FTCS SYSTEM ";
  // version of XML files produced
  public final static String XMLftcsNum = "1.2";
  /**
   * Repeats the version number from XMLftcsNum as its own literal, so changing XMLftcsNum alone
   * leaves this root tag on the old number.
   */
  public
  final static String
          XMLftcs =
          "<FTCS Version='1.2'>";
  /**
   * Closing tag that matches XMLftcs.
   */
  public
  final static String
          XMLendftcs =
          "</FTCS>";
  // error message when the filtered file's version is wrong;
  public
  final static String
          XMLbadversion =
          "Unsupported version of element XML: ";
  /* magic TYPE properties that associate with CS */
  public final static String propchar = "cc.char";
  /**
   * Each of these keys also appears slash-delimited in listAllDBProps, so a new type key has to be
   * added to both. Three field names differ from their keys: proplongvarchar is cc.bigtext,
   * proptimestamp is cc.datetime and proplongvarbinary is cc.blob.
   */
  public final static String propvarchar = "cc.varchar";
  public final static String proplongvarchar = "cc.bigtext";
  /**
   * Integer size keys from small to big, plus numeric and double.
   */
  public final static String propsmallint = "cc.smallint";
  public final static String propinteger = "cc.integer";
  public final static String propbigint = "cc.bigint";
  public final static String propnumeric = "cc.numeric";
  public final static String propdouble = "cc.double";
  public final static String proptimestamp = "cc.datetime";
  /**
   * Binary type key; the field name says longvarbinary but the key is cc.blob.
   */
  public final static String proplongvarbinary = "cc.blob";
  /* what constitutes a primary key and uniqueness on tables */
  public final static String propprimarykey = "cc.primary";
  /**
   * cc.unique and cc.null follow cc.primary as constraint keys.
   */
  public final static String propunique = "cc.unique";
  public final static String propnull = "cc.null";
  /* name of property to specify db type */
  public final static String propCSDBType = "cs.dbtype";
  /* name of property to specify dsn for database services */
  public final static String propCSDSN = "cs.dsn";
  /* name of the private user account for CS */
  public final static String propprivusername = "cs.privuser";
  /* name of private password for account */
  public final static String propprivpassword = "cs.privpassword";
  /* specifies the size of double in the database */
  public final static String propDoubleSchema = "cc.double";
  /* pattern into which creating default jdbc connections will map the dsn when more
       details are required */
  public final static String propDBConnPicture = "cs.dbconnpicture";
  /* what substitution tag the pattern will be replacing */
  public final static String connpicturesub = "$dsn";
  /* property used to hint what jdbc value to set the fetchsize option to on Statement objects */
  public final static String propjdbcfetchsize = "cs.fetchsize";
  /**
   * Pool size and pool id keys for unique ids.
   */
  public final static String propUniqueIdPoolSize = "cs.uniqueidpoolsize";
  public final static String propUniqueIdPoolMask = "cs.uniqueidpoolid";
  /**
   * ntlogin. keys share that prefix and use camel case after it.
   */
  public final static String propNTLogging = "ntlogin.Logging";
  public final static String propNTLogFile = "ntlogin.LogFile";
  public final static String propNTDefaultACL = "ntlogin.DefaultACL";
  /**
   * Reader id, password and ACL keys share the ntlogin.DefaultReader stem.
   */
  public final static String propNTDefaultReaderID = "ntlogin.DefaultReaderID";
  public final static String propNTDefaultReaderPW = "ntlogin.DefaultReaderPW";
  public final static String propNTDefaultReaderACL = "ntlogin.DefaultReaderACL";
  /**
   * An attribute name, not an ntlogin. key.
   */
  public final static String NTUserNameAttribute = "NTUserName";
  // error when SMTP parameters are invalid
  public final static String badSMTPparams = "Invalid input to SMTP sendmail.";
  /**
   * Used when no subject is given; the angle brackets are part of the text.
   */
  public final static String defSMTPsubject = "<no subject>";
  /////////////////////////////////////
  public final static String nas21Label = "IAS 6.0  (/NASApp/cs/CatalogManager)";
  /**
   * Connection labels that show the path they use in parentheses.
   */
  public final static String servletLabel = "Standard Servlets  (/servlet/CatalogManager)";
  public final static String csConnectLabel = "CS Based Servlets  (/cs/CatalogManager)";
  /**
   * Label texts end with a colon; connect and close labels are plain words.
   */
  public final static String serverLabel = "Server:";
  public final static String passwordLabel = "Password:";
  public final static String nameLabel = "Name:";
  public final static String connectLabel = "Connect";
  public final static String closeLabel = "Close";
  // jsp engine messages
  public final static String errInvalidJSPRoot = "Invalid configuration for jsp root.";
  public final static String errInvalidJSPPath = "Invalid configuration for jsp path.";
  public final static String errInvalidObjectInHash = "Internal error - Invalid object in template hash!";
  public final static String errNoCreFile = "Unable to create jsp file.";
  /**
   * Ends with "for " so the target path follows.
   */
  public final static String errNoDispatcher = "Unable to get a dispatcher for ";
  /**
   * These two end with ": " for the include detail.
   */
  public final static String errErrCallingInclude = "Error calling include: ";
  public final static String errExcCallingInclude = "Exception calling include: ";
  /**
   * Short phrase without a period.
   */
  public final static String errBadParams = "Bad parameter";
  public final static String errNoJSPSupport = "No JSP support";
  /* name of property in satellite server ttable for the host of the FT server with the catalogs */
  public final static String ssHosts = "cs.satellitehosts";
  /* name of property in satellite server ttable for the user which can access publish catalogs */
  public final static String ssUsers = "cs.satelliteusers";
  /* name of property in satellite server ttable for the password for the above user */
  public final static String ssPass = "cs.satellitepassword";
  // default cache control for satellite blobs
  public final static String ssBlobExpiration = "satellite.blob.cachecontrol.default";
  /* name of tag used in bulk ttable notification */
  public final static String ssFlushServer = "FlushServer";                    //verb
  /**
   * Attribute names for a flush notification: host, port, protocol and servlet path.
   */
  public final static String ssHost = "host";
  public final static String ssPort = "port";
  public final static String ssProtocol = "protocol";
  public final static String ssServletPath = "servlet-path";
  /**
   * A dotted name ending in the server name.
   */
  public final static String ssPath = "path.SatelliteServer";
  // config name for the charset of SRequest data
  public final static String srequestCharset = "cs.srequest.charset";
  /**
   * csServiceName holds the same literal as requestGroup; csServiceInfo starts with that name
   * followed by a colon and a suffix.
   */
  public final static String csServiceKey = "HOST_SERVICE";
  public final static String csServiceName = "AldeNoContentServer";
  public final static String csServiceInfo = "AldeNoContentServer:12c";
  // list of dependencies for fw engine
  public final static String csDependencies = "fwcs_deps";
  /**
   * Marker wrapped in underscores like logdep further down; the two differ in the word inside.
   */
  public final static String csNoDep = "_NODEP_";
  /**
   * Header name with an underscore, spelled exactly as shown.
   */
  public final static String device_type_header = "device_type";
  /**
   * A cs. key for a URL file setting.
   */
  public final static String modifiedRename = "cs.urlfilerollup";
  /**
   * Cookie name for a client id; batchClientID further down is its batch counterpart.
   */
  public final static String clientID = "divineThickClientCookie";
  /**
   * Markers wrapped with $$ for the start and end of an element and a page, plus one for an
   * element error.
   */
  public final static String elementStart = "$$startElement";
  public final static String elementStop = "$$endElement";
  public final static String elementError = "$$elementError";
  public final static String pageStart = "$$startPage";
  /**
   * Last of the $$ markers.
   */
  public final static String pageStop = "$$endPage";
  // SOAPXML strings
  public final static String soapNamePrefix = "CS";
  // URI for SOAPXML strings
  ////////////////////////
  public final static String soapNamespaceURI = "http://vendor.example/someuri/";
  ////////////////////////////////////
  //Tags
  /* header string required for expected binary objects */
  public final static String soapBinaryAttachmentHeaderPrefix = "attachment;filename=";
  /**
   * Header name whose value is built from soapBinaryAttachmentHeaderPrefix: that prefix +
   * "report.pdf" gives attachment;filename=report.pdf.
   */
  public final static String soapContentDispositionHeader = "Content-Disposition";
  /* root level RA tag */
  public final static String soapRA = "CSEE";
  /* list of arguments tags */
  public final static String soaparguments = "arguments";
  /* single argument tag */
  public final static String soapargument = "argument";
  /* subtag of argument */
  public final static String soapargname = "name";
  /* subtag of argument */
  public final static String soapargvalue = "value";
  /* list of rows */
  public final static String soaplists = "lists";
  /* table details */
  public final static String soaptable = "table";
  /* table schema name */
  public final static String soaptableschema = "schema";
  /* name of the tablerow tag */
  public final static String soaptablerow = "row";
  /* name of the attribute cell tag */
  public final static String soaptablecell = "cell";
  ////////////////////////////////////////
  //regular HTTP Headers
  public final static String contenttype = "content-type";
  /**
   * MIME type for SOAP messages; contenttype above is the header name it goes under.
   */
  public final static String soaptype = "text/xml";
  /**
   * Key under which the SOAP document is kept.
   */
  public final static String soapDocKey = "SOAPDocument";
  //transient message field to force SOAP rendering
  public final static String soapMsgKey = "SOAPMessage";
  //value of url that is put into the HTTP post header
  public final static String soapURI = "CSSE-SOAP-RPC";
  // this value goes in the method header of the result
  public final static String soapMethod = "CSSE-SOAP-SEED";
  /**
   * soapAuthor is a label and soapAuthorMsg its text.
   */
  public final static String soapAuthor = "Source";
  public final static String soapAuthorMsg = "Oracle Oracle WebCenter Sites 12c";
  ///////////////////////////////////////////
  public final static String soapaction = "SOAPAction";
  /**
   * Dotted prefix for soap. property names.
   */
  public final static String soapPropertyPrefix = "soap.";
  //value of MIME type to set unless entry explicitly overrides it
  public final static String defTextHeader = "text/html";
  // default header type to use for binary data
  public final static String defBinHeader = "image/gif";
  /**
   * Cookie name for batch clients, paired with clientID above.
   */
  public final static String batchClientID = "divineBatchClientCookie";
  /**
   * Prefixed with $$$, one more $ than the element markers, so it cannot be confused with them.
   */
  public final static String syncSeedSetContentType = "$$$syncSeedSetContentType";
  /**
   * JDBC driver class names kept as text; if one is loaded with Class.forName, a missing driver
   * shows up as ClassNotFoundException at run time, not at compile time.
   */
  public
  final static String
          oracle8Driver =
          "oracle.jdbc.driver.OracleDriver";
  /**
   * Driver class name in a different package from the one above; both are full class names.
   */
  public
  final static String
          oracle9Driver =
          "oracle.jdbc.OracleDriver";
  /**
   * Another driver class name held as text.
   */
  public
  final static String
          sqlServerDriver =
          "com.jnetdirect.jsql.JSQLDriver";
  /**
   * Last driver class name; same loading caveat as the others.
   */
  public
  final static String
          sqlAnywhereDriver =
          "com.sybase.jdbc2.jdbc.SybDriver";
  /* property for the webdav root */
  public final static String webdav_property_root = "webdav.root";
  /* debug keys for debug manager */
  public final static String BASE_NAME = "oracle.";
  // GENERIC_DEBUG
  public final static String GENERIC_DEBUG = BASE_NAME + "wcsites";
  // Session DEBUG
  public final static String SESSION_DEBUG = GENERIC_DEBUG + ".session";
  // DEVICE_DEBUG;
  public final static String DEVICE_DEBUG = GENERIC_DEBUG + ".device";
  // DEVICE DETECTION Performance debug;
  public final static String DEVICE_TIME_DEBUG = DEVICE_DEBUG + ".time";
  // TIME DEBUG
  public final static String TIME_DEBUG = GENERIC_DEBUG + ".time";
  // SVS DEBUG
  public final static String SVS_DEBUG = GENERIC_DEBUG + ".visitorservices";
  // RESULT_SET_CACHE_DEBUG
  public
  final static String
          RESULT_SET_CACHE_DEBUG =
          GENERIC_DEBUG + ".cache.resultset";
  // CACHE_DEBUG
  public final static String CACHE_DEBUG = GENERIC_DEBUG + ".cache";
  // Page Cache Debug
  public final static String PAGE_CACHE_DEBUG = GENERIC_DEBUG + ".cache.page";
  //Page Cache Time DEBUG
  public final static String PAGE_CACHE_TIME = GENERIC_DEBUG + ".cache.time";
  //Page Cache DB proprty
  public final static String PAGE_CACHE_DB = GENERIC_DEBUG + ".cache.db";
  // REQUEST AUTHENTICATION DEBUG
  public final static String REQ_AUTH_DEBUG = GENERIC_DEBUG + ".auth.request";
  // XML_DEBUG
  public final static String XML_DEBUG = GENERIC_DEBUG + ".xml";
  // SECURITY_DEBUG
  public final static String SECURITY_DEBUG = GENERIC_DEBUG + ".security";
  // DB DEBUG
  public final static String DB_DEBUG = GENERIC_DEBUG + ".db";
  // JSP DEBUG
  public final static String JSP_DEBUG = GENERIC_DEBUG + ".jsp";
  // CONTOLLER_DEBUG
  public final static String CONTOLLER_DEBUG = GENERIC_DEBUG + ".controller";
  // SYNC_DEBUG
  public final static String SYNC_DEBUG = GENERIC_DEBUG + ".sync";
  // EVENT_DEBUG
  public final static String EVENT_DEBUG = GENERIC_DEBUG + ".event";
  // MAIL_DEBUG
  public final static String MAIL_DEBUG = GENERIC_DEBUG + ".mail";
  // BLOBSERVER_DEBUG
  public final static String BLOBSERVER_DEBUG = GENERIC_DEBUG + ".blobserver";
  // EXPORT_DEBUG
  public final static String EXPORT_DEBUG = GENERIC_DEBUG + ".export";
  // MOBILITY DEBUG
  public final static String MOBILITY_DEBUG = GENERIC_DEBUG + ".mobility";
  // INSTALL_DEBUG
  public final static String INSTALL_DEBUG = GENERIC_DEBUG + ".install";
  // AUTH_DEBUG
  public final static String AUTH_DEBUG = GENERIC_DEBUG + ".auth";
  // SYSINFO_DEBUG
  public final static String SYSINFO_DEBUG = GENERIC_DEBUG + ".sysinfo";
  // FILELOCK_DEBUG
  public final static String FILELOCK_DEBUG = GENERIC_DEBUG + ".filelock";
  // REQUEST_DEBUG
  public final static String REQUEST_DEBUG = GENERIC_DEBUG + ".request";
  // ASSETAPI_DEBUG
  public final static String ASSETAPI_DEBUG = GENERIC_DEBUG + ".assetapi";
  // ERRORNO_DEBUG
  public final static String ERRORNO_DEBUG = GENERIC_DEBUG + ".errno";
  // FILE_DEBUG
  public final static String FILE_DEBUG = GENERIC_DEBUG + ".file";
  //FILE_TIME_DEBUG
  public final static String FILE_TIME_DEBUG = FILE_DEBUG + ".time";
  // FRAMEWORK_DEBUG
  public final static String FRAMEWORK_DEBUG = GENERIC_DEBUG + ".framework";
  //debug name of feature that traps new SSEED engine calls
  public final static String SSEED_DEBUG = GENERIC_DEBUG + ".sseed";
  /**
   * Like the other debug keys, this is GENERIC_DEBUG plus a dotted suffix, giving a hierarchy:
   * SYSTEMTOOLS_DEBUG is BASE_NAME + "wcsites" + ".systemtools".
   */
  public final static String SYSTEMTOOLS_DEBUG = GENERIC_DEBUG + ".systemtools";
  /**
   * SEARCH_DEBUG sits directly under GENERIC_DEBUG, one level deep.
   */
  public final static String SEARCH_DEBUG = GENERIC_DEBUG + ".search";
  /**
   * Built by concatenating constants, so it is still a compile-time constant.
   */
  public
  final static String
          VISITOR_DEBUG =
          GENERIC_DEBUG + ".visitor";
  /**
   * ABTEST_DEBUG is the parent of the three names that follow.
   */
  public final static String ABTEST_DEBUG = GENERIC_DEBUG + ".abtest";
  /**
   * Two levels under GENERIC_DEBUG: ABTEST_DEBUG + ".analytics" gives GENERIC_DEBUG +
   * ".abtest.analytics".
   */
  public
  final static String
          ABTEST_ANALYTICS =
          ABTEST_DEBUG + ".analytics";
  /**
   * Sibling of ABTEST_ANALYTICS under ABTEST_DEBUG.
   */
  public final static String
          ABTEST_DELIVERY =
          ABTEST_DEBUG + ".delivery";
  /**
   * Third child of ABTEST_DEBUG.
   */
  public final static String
          ABTEST_REPORTING =
          ABTEST_DEBUG + ".reporting";
  /**
   * The suffix itself holds a dot, so the name is two levels under GENERIC_DEBUG.
   */
  public final static String ENDECA_QUERY_DEBUG = GENERIC_DEBUG + ".endeca.query";
  /**
   * Unlike its neighbours, WORKFLOW does not start from GENERIC_DEBUG; it is a package-style name
   * of its own, so a setting applied to every name under GENERIC_DEBUG by prefix would not reach
   * it.
   */
  public final static String WORKFLOW = "com.zalralix.xcelerate.workflow";
  /**
   * DIRECTORY_DEBUG is one level under GENERIC_DEBUG and the parent of DIR_CUSTOM_DEBUG.
   */
  public final static String DIRECTORY_DEBUG = GENERIC_DEBUG + ".directory";
  /**
   * DIRECTORY_DEBUG + ".custom" gives GENERIC_DEBUG + ".directory.custom".
   */
  public final static String DIR_CUSTOM_DEBUG = DIRECTORY_DEBUG + ".custom";
  // Priority based properties
  public final static String PRIORITY = "priority";
  /**
   * cs.ssovalidator is a cs. key; SINGLESIGNON holds the same literal as umSingleSignOn above.
   */
  public final static String SSOVALIDATOR = "cs.ssovalidator";
  public final static String SINGLESIGNON = "singlesignon";
  /**
   * Lower-case name with no prefix.
   */
  public final static String USRURL = "usrurl";
  /**
   * Display names; the longer one adds more words after the short one.
   */
  public final static String WEMProductName = "WEM Application";
  public final static String FullWEMProductName = "Web Experience Management v1.0.0";
  //Patch Product Name
  public final static String CSPatchProductName = "Oracle WebCenter Sites Applications Patch";
  /**
   * Valid and invalid cookie-name keys under the cookieserver. prefix.
   */
  public final static String cookieServerInvalidNames = "cookieserver.invalidnames";
  public final static String cookieServerValidNames = "cookieserver.validnames";
  /**
   * Keys under session.publishing. for cookie names and a single-cookie streaming switch.
   */
  public final static String sessionPublishingCookies = "session.publishing.cookienames";
  public final static String sessionPublishingStreamSingleCookie = "session.publishing.streamsinglecookie";
  /**
   * The standard servlet session cookie name; SESSIONPREFIX below lists it first.
   */
  public final static String sessionCookieName = "JSESSIONID";
  /* technical properties needed for supporting customer patches */
  public static String rsCacheOverInCache = "rsCacheOverInCache";

  //webreferenceConflicts property
  public static String webreferenceConflicts = "cs.webreference.conflicts";

  /* technical properties needed for supporting customer patches */
  public static String sitesEnvironment = "sites.environment";

  /**
   * Cookie names treated as session cookies, with sessionCookieName first, then two literals;
   * built during class initialization from the constant declared just above.
   */
  public final static String[] SESSIONPREFIX =
          {sessionCookieName, "WebLogicSession", "GX_SESSIONID"};
  /* request parameter used to override the detected device */
  public final static String DEVICE_PARAM = "d";
  /**
   * Not final, so it is not a compile-time constant: other classes read the field at run time
   * instead of inlining the literal, and an assignment anywhere changes what every reader sees.
   */
  public static String logdep = "_LOGDEP_";
  /**
   * Upper-case name whose value equals its field name, like EVENT_MANAGER above.
   */
  public
  final static String
          DEVICE_DETECTION =
          "DEVICE_DETECTION";
  /**
   * Lower-case value despite the upper-case field name.
   */
  public
  final static String
          RESOLVEDEVICETEMPLATE =
          "resolvetemplatefordevice";
  /**
   * Value equals the field name; webRootName above holds a path, not this name.
   */
  public final static String WEBROOTNAME = "WEBROOTNAME";
  /**
   * Camel-case value for a target servlet name.
   */
  public final static String TargetServlet = "targetServlet";
  /**
   * Disk-space warning keys under the wcsites. prefix: one for a size, one for an email address.
   */
  public final static String DiskSpaceWarningSize = "wcsites.diskspacewarningsize";
  public final static String DiskSpaceWarningEmail = "wcsites.diskspacewarningemail";
  /**
   * Key with the same wcsites. prefix as the disk-space keys.
   */
  public final static String stripXSS = "wcsites.stripXSS";
}

/*
 * Base of the engine's application logic (ContentServer, CatalogManager, BlobServer, CacheServer,
 * TreeManager): one object serves one request. It holds the request's variables, the session
 * variables, the lists, counters and output list, the results text, the error number and the
 * cache status, and reaches the property files and database connection through an FManager. A
 * child made from another application logic (a nested page, a catalog manager command) shares
 * its parent's request, variables, session, lists and ICS; share and Share switch which of them
 * the ICS and the request object work for.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftCacheStatus;
import COM.AldeNo.Util.ftErrors;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ftAppLogic implements IProperties
{
	private static final Log log_generic = LogFactory.getLog("oracle.wcsites.cs");
	private static final Log log_blob = LogFactory.getLog("oracle.wcsites.blobserver");
	private static final Log log_pagecache = LogFactory.getLog("oracle.wcsites.cache.page");
	private static final Log log_jsp = LogFactory.getLog("oracle.wcsites.jsp");
	private static final Log log_xml = LogFactory.getLog("oracle.wcsites.xml");
	private static final Log log_time = LogFactory.getLog("oracle.wcsites.time");
	private static final Log log_db = LogFactory.getLog("oracle.wcsites.db");
	private static final Log log_event = LogFactory.getLog("oracle.wcsites.event");
	private static final Log log_session = LogFactory.getLog("oracle.wcsites.session");
	private static final Log log_reqauth = LogFactory.getLog("oracle.wcsites.request.auth");

	/**
	 * Columns every list answers besides its own: row count, current row, more rows, column count.
	 */
	protected static final String[] specials = {ftMessage.rowCount, ftMessage.curRow, ftMessage.moreRows,
			ftMessage.colCount};

	/**
	 * Installation folder, taken from the first request object's disk root.
	 */
	private static String s_sRoot = null;

	public IFTRequest iRequestObject;
	protected ftAppLogic parent = null;
	protected boolean isShared = false;
	protected boolean bInited = false;

	protected Hashtable variables;
	protected Hashtable ssvariables;
	protected StringBuffer results;
	protected FTValList valOut;

	protected AccessEngine accEngine = null;
	protected CatalogEngine mCatEngine = null;
	protected ftSysInfo sysInfo = null;

	public int perfNumberOfFiles = 0;
	public int perfNumberOfQueries = 0;
	public int perfNumberOfResults = 0;
	public long perfTimeSpentReadingFiles = 0;
	public long perfTimeSpentInQueries = 0;
	public long perfTimeSpentGrabbingResults = 0;

	private FManager manager = null;
	private java.util.Stack savedManagers = new java.util.Stack();
	private Map lists;
	private Map counters;
	private Map tables;
	private ICS[] icsHolder;
	private ftEvent event = null;
	private FTValList localHeaders = new FTValList();
	private ftErrors complexError = null;
	private int cacheStatus = ftCacheStatus.STATUS_NOTCACHED;
	private Boolean containerSessions = null;

	/**
	 * An application logic serving the request on its own.
	 */
	public ftAppLogic(IFTRequest rqo)
	{
		iRequestObject = rqo;
		variables = new Hashtable();
		ssvariables = new Hashtable();
		results = new StringBuffer();
		valOut = new FTValList();
		lists = new HashMap();
		counters = new HashMap();
		tables = new HashMap();
		icsHolder = new ICS[1];
		synchronized (ftAppLogic.class) {
			if (s_sRoot == null && rqo != null && rqo.getDiskRoot() != null)
				s_sRoot = rqo.getDiskRoot();
		}
		if (rqo != null) {
			Map params = rqo.getParameterMap();
			if (params != null) {
				for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
					Map.Entry e = (Map.Entry) it.next();
					String[] values = (String[]) e.getValue();
					if (values != null && values.length > 0 && values[0] != null)
						variables.put(e.getKey(), values[0]);
				}
				variables.putAll(rqo.getFiles());
			}
		}
	}

	/**
	 * A child of app, sharing its request and state.
	 */
	public ftAppLogic(ftAppLogic app)
	{
		iRequestObject = app.iRequestObject;
		parent = app;
		isShared = true;
		variables = app.variables;
		ssvariables = app.ssvariables;
		results = new StringBuffer();
		valOut = app.valOut;
		lists = app.lists;
		counters = app.counters;
		tables = app.tables;
		icsHolder = app.icsHolder;
		manager = app.manager;
		accEngine = app.accEngine;
		mCatEngine = app.mCatEngine;
		sysInfo = app.sysInfo;
		event = app.event;
		localHeaders = app.localHeaders;
		containerSessions = app.containerSessions;
		bInited = app.bInited;
	}

	/**
	 * @return the name of this application logic, used in messages and cache keys
	 */
	public abstract String alias();

	/**
	 * Serves the request.
	 */
	public abstract void execute() throws ContentServerException;

	/**
	 * @return the installation folder
	 */
	public static String getRoot()
	{
		return s_sRoot != null ? s_sRoot : ftUtil.getWebRoot();
	}

	/**
	 * @return the property file of this request: the inifile variable, else the master file
	 */
	public String getIniFile()
	{
		String sIni = param(ftMessage.IniFILE);
		return ftUtil.goodString(sIni) ? sIni : ftMessage.csIniFile;
	}

	/**
	 * Reads the property files, makes the access engine and system information, loads the
	 * session variables and the platform managers. False when the property files cannot be read.
	 */
	public boolean init()
	{
		if (manager == null || !manager.OK()) {
			manager = new FManager(this, getIniFile());
			if (!manager.OK()) {
				log_generic.error("Unable to read property file " + getIniFile());
				return false;
			}
		}
		accEngine = AccessEngine.getEngine(this);
		if (sysInfo == null) {
			sysInfo = new ftSysInfo(this);
			sysInfo.grab();
		}
		reloadSS();
		iRequestObject.initManagers(this, isShared);
		bInited = true;
		return true;
	}

	/**
	 * Readies an application logic used once more: the error is cleared and the session reloaded.
	 */
	public void reinit()
	{
		variables.remove("errno");
		results.setLength(0);
		reloadSS();
	}

	/**
	 * Gives back the database connections of the property files.
	 */
	public void closeConnections()
	{
		if (manager != null && !isShared)
			manager.closeConnections();
	}

	/**
	 * Ends the request; subclasses free their catalogs too.
	 */
	public void closeDown()
	{
		closeConnections();
	}

	public final IDBConn getDataConn()
	{
		return manager.getDataConn();
	}

	public final boolean flushProperty(String sFile)
	{
		return manager.flushProperty(sFile);
	}

	/**
	 * Switches to the property file sFile, and its database connection, until restoreProperty.
	 */
	public boolean loadProperty(String sFile)
	{
		FManager fm = new FManager(this, sFile);
		if (!fm.OK())
			return false;
		savedManagers.push(manager);
		manager = fm;
		return true;
	}

	/**
	 * Goes back to the property file used before the last loadProperty; without bAllowErrCatch
	 * a restore with none loaded sets an error.
	 */
	public boolean restoreProperty(boolean bAllowErrCatch)
	{
		if (savedManagers.isEmpty()) {
			if (!bAllowErrCatch)
				setError(-100);
			return false;
		}
		manager.closeConnections();
		manager = (FManager) savedManagers.pop();
		return true;
	}

	public String GetProperty(String sName)
	{
		return getProperty(sName);
	}

	private static final String[] requestBuiltIns = { "CS.HTTPS", "CS.PATH_INFO", "CS.QUERY_STRING", "CS.REMOTE_ADDR",
		"CS.REMOTE_HOST", "CS.REQUEST_METHOD", "CS.SERVER_NAME", "CS.SERVER_PORT", "CS.SERVER_PROTOCOL" };

	/**
	 * @return the request built-in of the name (CS.Header gives the header sData, CS.REQUESTPARAMS
	 *         the parameters as an encoded query string), null for other names
	 */
	protected String getBuiltIn(String sName, String sData)
	{
		IFTRequest r = iRequestObject;
		if (r == null)
			return null;
		switch (sName) {
		case "CS.Header": return sData == null ? null : r.getHeader(sData);
		case "CS.HTTPS": return "https".equalsIgnoreCase(r.getScheme()) ? "on" : "off";
		case "CS.PATH_INFO": return r.getPathInfo();
		case "CS.QUERY_STRING": return r.getQueryString();
		case "CS.REMOTE_ADDR": return r.getRemoteAddr();
		case "CS.REMOTE_HOST": return r.getRemoteHost();
		case "CS.REQUEST_METHOD": return r.getMethod();
		case "CS.SERVER_NAME": return r.getServerName();
		case "CS.SERVER_PORT": return Integer.toString(r.getServerPort());
		case "CS.SERVER_PROTOCOL": return r.getProtocol();
		case "CS.Empty": return "";
		case "CS.REQUESTPARAMS": {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String[]> e : r.getParameterMap().entrySet())
				for (String v : e.getValue())
					sb.append(sb.length() > 0 ? "&" : "").append(com.ralbevex.cs.core.uri.Util.encode(e.getKey()))
							.append('=').append(com.ralbevex.cs.core.uri.Util.encode(v));
			return sb.toString();
		}
		default: return null;
		}
	}

	/**
	 * Sets the request built-ins (CS.PATH_INFO, CS.SERVER_NAME, ...) as variables of the request.
	 */
	protected void initBuiltinVars()
	{
		for (String sName : requestBuiltIns) {
			String sValue = getBuiltIn(sName, null);
			if (sValue != null)
				variables.put(sName, sValue);
		}
	}

	public String getProperty(String sName)
	{
		return manager == null ? null : manager.getProperty(sName);
	}

	/**
	 * @return the property as a path in the platform's form, or null
	 */
	public String getPathProperty(String sName)
	{
		String s = getProperty(sName);
		return s == null ? null : ftUtil.osSafeSpec(s);
	}

	public String cgipath() { return manager.cgipath(); }
	public boolean systemSecure() { return manager.systemSecure(); }
	public final boolean securePagelets() { return manager.securePagelets(); }
	public boolean freezeCache() { return manager.freezeCache(); }
	public final boolean requireSessionCookies() { return manager.requireSessionCookies(); }
	public boolean forceLower() { return manager.forceLower(); }
	public final boolean checkFiles() { return manager.checkFiles(); }
	public int cacheDefaultSize() { return manager.cacheDefaultSize(); }
	public final boolean barEqualsSlash() { return manager.barEqualsSlash(); }
	public final boolean isLargeDataInDatabase() { return manager.isLargeDataInDatabase(); }
	public int getSessionTimeout() { return manager.getSessionTimeout(); }

	/**
	 * Sessions are kept by the servlet container unless a page turned that off or on.
	 */
	public boolean systemSession()
	{
		return containerSessions != null ? containerSessions.booleanValue() : manager.systemSession();
	}

	public void overrideContainerBackedSessions(boolean b)
	{
		containerSessions = Boolean.valueOf(b);
	}

	/**
	 * @return the URL of the web server holding the forms (cs.webhost), ending in a slash
	 */
	public String webhostURL()
	{
		String s = ftUtil.safeString(getProperty("cs.webhost"));
		return s.endsWith("/") ? s : s + "/";
	}

	/**
	 * @return the folder of the asset files (forms, headers) of the system assets
	 */
	public String assetDir()
	{
		return ftUtil.safeString(sysInfo == null ? null : sysInfo.getDocBase("SystemAssets"));
	}

	/*
	 * Variables
	 */
	public String param(String sName)
	{
		Object o = variables.get(sName);
		return o == null || o instanceof byte[] ? null : o.toString();
	}

	/**
	 * @return the variable's value as held: text, bytes or an FTVAL
	 */
	public Object paramObject(String sName)
	{
		return variables.get(sName);
	}

	public Enumeration paramKeys()
	{
		return variables.keys();
	}

	public void addNewVariable(String sName, String sValue)
	{
		if (sValue == null)
			variables.remove(sName);
		else
			variables.put(sName, sValue);
	}

	public void nukeVariable(String sName)
	{
		variables.remove(sName);
	}

	/**
	 * Copies the list's values into the variables; without bOverwrite a variable already set keeps
	 * its value.
	 */
	public void addInputVariables(FTValList list, boolean bOverwrite)
	{
		if (list == null)
			return;
		for (Iterator it = list.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (bOverwrite || !variables.containsKey(e.getKey()))
				variables.put(e.getKey(), e.getValue());
		}
	}

	/**
	 * Copies the variables into the list.
	 */
	public void seedParamsToList(FTValList list)
	{
		list.putAll(variables);
	}

	/**
	 * Runs the Seed class sClass with the input and output lists (a Seed2 gets the request
	 * first); oContext is not used. @return 0 when the seed ran, -1 when it could not be run
	 */
	public int runJavaSeed(String sClass, FTValList in, FTValList out, Object oContext)
	{
		try {
			Object o = Class.forName(sClass).newInstance();
			if (!(o instanceof COM.AldeNo.XML.Template.Seed))
				return -1;
			if (o instanceof COM.AldeNo.XML.Template.Seed2)
				((COM.AldeNo.XML.Template.Seed2) o).SetAppLogic(iRequestObject);
			((COM.AldeNo.XML.Template.Seed) o).Execute(in, out);
			return 0;
		} catch (Exception e) {
			log_generic.error("Exception running seed " + sClass, e);
			return -1;
		}
	}

	/**
	 * Replaces each Variables.name, SessionVariables.name and Counters.name in s by its value;
	 * bStatus turns false when a named value is not set.
	 */
	public String replaceVariables(String s, BoolStatus bStatus)
	{
		if (s == null)
			return null;
		FStringBuffer fb = new FStringBuffer(s);
		replaceVariables(fb, bStatus);
		return fb.toString();
	}

	public void replaceVariables(FStringBuffer fb, BoolStatus bStatus)
	{
		replaceReferences(fb, "SessionVariables.", bStatus);
		replaceReferences(fb, "Variables.", bStatus);
		replaceReferences(fb, "Counters.", bStatus);
	}

	/**
	 * Replaces each list.column of a list of this request by the column's value in the list's
	 * current row.
	 */
	public void replaceQueryinfo(FStringBuffer fb, BoolStatus bStatus)
	{
		for (Iterator it = getLists().iterator(); it.hasNext();)
			replaceReferences(fb, it.next() + ".", bStatus);
	}

	/**
	 * Replaces the variable and list references of s.
	 */
	public String doStandardReplace(String s, BoolStatus bStatus)
	{
		if (s == null)
			return null;
		FStringBuffer fb = new FStringBuffer(s);
		replaceVariables(fb, bStatus);
		replaceQueryinfo(fb, bStatus);
		return fb.toString();
	}

	private void replaceReferences(FStringBuffer fb, String sPrefix, BoolStatus bStatus)
	{
		int iFrom = 0;
		int i;
		while ((i = fb.indexOf(sPrefix, iFrom)) >= 0) {
			if (i > 0 && isNameChar(fb.substring(i - 1, i).charAt(0))) {
				iFrom = i + 1;
				continue;
			}
			String sRest = fb.substring(i + sPrefix.length());
			int iLen = 0;
			while (iLen < sRest.length() && (isNameChar(sRest.charAt(iLen)) || sRest.charAt(iLen) == '#'))
				iLen++;
			String sRef = sPrefix + sRest.substring(0, iLen);
			String value = iLen == 0 ? null : getReference(sRef);
			if (value == null) {
				bStatus.value = false;
				iFrom = i + sRef.length();
			} else {
				String sTail = fb.substring(i + sRef.length());
				fb.setLength(i);
				fb.append(value);
				iFrom = fb.length();
				fb.append(sTail);
			}
		}
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-';
	}

	/**
	 * @return the value of Variables.name, SessionVariables.name, Counters.name or list.column,
	 *         or null
	 */
	public String getReference(String sTag)
	{
		int i = sTag.indexOf('.');
		if (i < 0)
			return null;
		String sKind = sTag.substring(0, i);
		String sName = sTag.substring(i + 1);
		if ("Variables".equals(sKind))
			return param(sName);
		if ("SessionVariables".equals(sKind))
			return ssparam(sName);
		if ("Counters".equals(sKind)) {
			Integer counter = getCounter(sName);
			return counter == null ? null : counter.toString();
		}
		IList list = getList(sKind);
		if (list == null)
			return null;
		try {
			return getQueryCol(list, sName);
		} catch (NoSuchFieldException exception) {
			return null;
		}
	}

	/**
	 * Sets a session variable (type ContentServer.svar) or a variable (any other type).
	 */
	public void newVariableValue(String sName, String sValue, int iType)
	{
		if (iType == 2)
			setSV(sName, sValue);
		else
			addNewVariable(sName, sValue);
	}

	/**
	 * Builds a where clause fragment: with IN, column IN ('a','b'); with AND or OR, each value
	 * compared with the verb to the column and joined by the type. The values are the
	 * comma-separated parts of sValues, quoted for SQL.
	 */
	public String sqlexp(String sValues, String sType, String sVerb, String sColumn, boolean bUseTbl, String sExtra)
	{
		if (sValues == null || !ftUtil.goodString(sColumn))
			return null;
		String[] asValues = sValues.split(",");
		String sJoin = sType == null ? " OR " : sType;
		StringBuilder sb = new StringBuilder("(");
		boolean bIn = bUseTbl && "IN".equalsIgnoreCase(sJoin.trim());
		if (bIn)
			sb.append(sColumn).append(" IN (");
		for (int i = 0; i < asValues.length; i++) {
			String sQuoted = "'" + asValues[i].trim().replace("'", "''") + "'";
			if (i > 0)
				sb.append(bIn ? "," : sJoin);
			if (bIn)
				sb.append(sQuoted);
			else
				sb.append(sColumn).append(' ').append(ftUtil.goodString(sVerb) ? sVerb : "=").append(' ').append(sQuoted);
		}
		if (bIn)
			sb.append(')');
		if (ftUtil.goodString(sExtra))
			sb.append(' ').append(sExtra);
		return sb.append(')').toString();
	}

	/**
	 * Copies the list sFrom under the name sTo.
	 */
	public boolean copyQuery(String sFrom, String sTo)
	{
		IList list = getList(sFrom);
		if (list == null)
			return false;
		addQuery(sTo, list.clone(sTo));
		return true;
	}

	/**
	 * Sets the error number, kept in the errno variable.
	 */
	public void setError(int iError)
	{
		variables.put("errno", Integer.toString(iError));
	}

	public int getError()
	{
		try {
			String s = param("errno");
			return s == null ? 0 : Integer.parseInt(s);
		} catch (NumberFormatException exception) {
			return 0;
		}
	}

	/**
	 * @return true when the last file or stream operation failed (error number -1)
	 */
	public boolean ioError()
	{
		return getError() == -1;
	}

	public ftErrors getComplexError() { return complexError; }
	public void setComplexError(ftErrors errors) { complexError = errors; }

	/**
	 * @return the error page of this request: the results so far and the form to wrap them in
	 */
	public ContentServerException.ErrorPageInfo getErPage()
	{
		return new ContentServerException.ErrorPageInfo(results, "formerror.html", webhostURL(), isShared,
				!"false".equals(getProperty(ftMessage.cswrapper)));
	}

	/**
	 * @return the command of a catalog manager request
	 */
	public String cmd()
	{
		return param("ftcmd");
	}

	/**
	 * @return a new unique id
	 */
	public String genID()
	{
		return ftUtil.genID();
	}

	/*
	 * Session variables
	 */
	public String ssparam(String sName)
	{
		Object o = ssvariables.get(sName);
		return o == null ? null : o.toString();
	}

	public void setSV(String sName, String sValue)
	{
		ssvariables.put(sName, sValue);
		if (systemSession())
			iRequestObject.setSessionAttribute(sName, sValue);
	}

	public void killSV(String sName)
	{
		ssvariables.remove(sName);
		if (systemSession())
			iRequestObject.removeSessionAttribute(sName);
	}

	/**
	 * Reads the session variables from the container's session.
	 */
	public void reloadSS()
	{
		if (!systemSession() || !iRequestObject.getSession(false))
			return;
		for (Enumeration e = iRequestObject.getSessionAttributeNames(); e != null && e.hasMoreElements();) {
			String sName = (String) e.nextElement();
			Object o = iRequestObject.getSessionAttribute(sName);
			if (o instanceof String)
				ssvariables.put(sName, o);
		}
	}

	public void destroyTheSession()
	{
		ssvariables.clear();
		iRequestObject.DestroySession();
	}

	/**
	 * Logs the user in when the session has none: with the username and password variables when
	 * given, else as the default reader. Fails when no login succeeds on a secured system.
	 */
	public void checkLogin() throws Exception
	{
		if (accEngine == null)
			throw new Exception("Access engine not initialized for " + alias());
		if (ssparam("currentUser") != null)
			return;
		String sUser = param("username");
		String sPassword = param("password");
		int iResult = 0;
		if (ftUtil.goodString(sUser) && sPassword != null)
			iResult = accEngine.doLogin(sUser, sPassword, getSessionTimeout(), false);
		if (iResult != 1)
			iResult = accEngine.doLogin("DefaultReader", "SomeReader", getSessionTimeout(), false);
		if (iResult != 1 && systemSecure())
			throw new Exception("Login failed for " + alias() + " (" + iResult + ")");
	}

	/**
	 * @return true when security is on and the given user cannot log in with the password
	 */
	public boolean secured(String sUser, String sPassword)
	{
		return systemSecure() && !accEngine.checkUser(sUser, sPassword);
	}

	/*
	 * Output
	 */
	public void addToResults(String s)
	{
		results.append(s);
	}

	public void dump(String s)
	{
		results.append(s);
		log_generic.debug(s);
	}

	public String getResults()
	{
		return results.toString();
	}

	public void streamResult(String s)
	{
		iRequestObject.StreamResult(s);
	}

	public void writeBytes(String s)
	{
		iRequestObject.writeBytes(s);
	}

	public void streamResultHeader(String sKey, String sValue)
	{
		localHeaders.setValString(sKey.toLowerCase(), sValue);
		iRequestObject.StreamResultHeader(sKey, sValue);
	}

	/**
	 * @return the headers this request has set
	 */
	public FTValList grabLocalHeaders()
	{
		return localHeaders;
	}

	/**
	 * Puts the results into the form file of the asset folder, in place of its FTCS comment.
	 */
	public void wrapperPage(String sForm)
	{
		String sPage = ftUtil.readFile(ftUtil.fileName(assetDir(), sForm));
		if (sPage == null)
			return;
		int i = sPage.indexOf("<!--FTCS");
		int j = i < 0 ? -1 : sPage.indexOf("-->", i);
		if (j < 0)
			return;
		String sBody = results.toString();
		results.setLength(0);
		results.append(sPage, 0, i).append(sBody).append(sPage.substring(j + 3));
	}

	public void setCacheStatus(int iStatus)
	{
		cacheStatus = iStatus;
	}

	public int getCacheStatus()
	{
		return cacheStatus;
	}

	/**
	 * Tells a satellite server whether the page came from the cache: a co-resident one through a
	 * request attribute, a remote one through a response header.
	 */
	public void streamCacheStatus()
	{
		if (clientIsCoResidentSS())
			iRequestObject.setAttribute("ftCacheStatus", Integer.valueOf(cacheStatus));
		else if (clientIsSS())
			iRequestObject.StreamResultHeader("ftCacheStatus", Integer.toString(cacheStatus));
	}

	public boolean clientIsCoResidentSS()
	{
		return iRequestObject.getAttribute(ftMessage.ARG_CORESIDENT_SS) != null;
	}

	/**
	 * @return true when a satellite server made the request (it sends ft_ss=true)
	 */
	public boolean clientIsSS()
	{
		return clientIsCoResidentSS() || "true".equals(param("ft_ss"));
	}

	/**
	 * @return the browser of the request, from the User-Agent header
	 */
	public String GetBrowserType()
	{
		return ftUtil.safeString(iRequestObject.getHeader("User-Agent"));
	}

	/**
	 * Logs the request's variables at debug level.
	 */
	public void logInput()
	{
		if (!log_generic.isDebugEnabled())
			return;
		log_generic.debug(alias() + " input variables:");
		for (Iterator it = variables.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Object o = e.getValue();
			log_generic.debug("\t" + e.getKey() + "=" + (o instanceof byte[] ? "(" + ((byte[]) o).length + " bytes)" : o));
		}
	}

	/*
	 * Lists, counters and tables
	 */
	public void addQuery(String sName, IList list)
	{
		lists.put(sName, list);
	}

	public IList getList(String sName)
	{
		return (IList) lists.get(sName);
	}

	/**
	 * @return the names of the lists
	 */
	public Collection getLists()
	{
		return new ArrayList(lists.keySet());
	}

	/**
	 * @return the value of a column, or of one of the special columns, in the list's current row
	 *         (a column of a list without rows: null)
	 */
	public String getQueryCol(IList list, String sName) throws NoSuchFieldException
	{
		if (ftMessage.rowCount.equals(sName))
			return Integer.toString(list.numRows());
		if (ftMessage.curRow.equals(sName))
			return Integer.toString(list.currentRow());
		if (ftMessage.moreRows.equals(sName))
			return list.currentRow() < list.numRows() ? "1" : "0";
		if (ftMessage.colCount.equals(sName))
			return Integer.toString(list.numColumns());
		return list.numRows() == 0 ? null : list.getValue(sName);
	}

	public void setCounter(String sName, Integer value)
	{
		if (value == null)
			counters.remove(sName);
		else
			counters.put(sName, value);
	}

	public Integer getCounter(String sName)
	{
		return (Integer) counters.get(sName);
	}

	/**
	 * @return the names of the counters
	 */
	public Collection getCounters()
	{
		return new ArrayList(counters.keySet());
	}

	public CatalogEngine getCatEngine()
	{
		if (mCatEngine == null)
			mCatEngine = new CatalogEngine(this, accEngine);
		return mCatEngine;
	}

	/**
	 * @return the system table of that name, made once a request
	 */
	public ftDBTable getSysTable(String sName)
	{
		ftDBTable table = (ftDBTable) tables.get(sName);
		if (table == null) {
			table = getCatEngine().uncachedNewTable(sName);
			if (table != null && table.isGrabbed())
				tables.put(sName, table);
			else
				table = null;
		}
		return table;
	}

	/**
	 * Keeps a table object for the rest of the request.
	 */
	public void putTable(String sName, ftDBTable table)
	{
		tables.put(sName, table);
	}

	/**
	 * Drops the table objects of that name, so they are read again.
	 */
	public void nukeTable(String sName)
	{
		tables.remove(sName);
	}

	/**
	 * @return the size (entries) and timeout (minutes) of the result cache of the named table:
	 *         cc.<name>CSz and cc.<name>Timeout, else the defaults cc.cacheResults(Timeout)
	 */
	public int[] getFResultCacherConfig(String sName)
	{
		int[] config = {manager.cacheDefaultSize(), manager.cacheDefaultTimeout()};
		String sSize = getProperty("cc." + sName + "CSz");
		String sTimeout = getProperty("cc." + sName + "Timeout");
		if (ftUtil.goodString(sSize))
			config[0] = Integer.parseInt(sSize.trim());
		if (ftUtil.goodString(sTimeout))
			config[1] = Integer.parseInt(sTimeout.trim());
		return config;
	}

	/**
	 * @return the columns users may change in their own rows
	 */
	public Collection selfModify()
	{
		return manager.selfModify();
	}

	/**
	 * @return the length of a VARCHAR(255) column the database allows
	 */
	public int intVarChar255()
	{
		return Math.min(255, manager.maxVarCharSize());
	}

	public boolean isTracked(String sName)
	{
		ftDBTable table = getSysTable(sName);
		return table != null && table.isTracked();
	}

	public ftSysInfo getSysInfo()
	{
		return sysInfo;
	}

	public ftEvent getEvent()
	{
		if (event == null)
			event = new ftEvent(this);
		return event;
	}

	/*
	 * ICS and sharing
	 */
	public ICS getICS()
	{
		if (icsHolder[0] == null)
			icsHolder[0] = new CS(this);
		return icsHolder[0];
	}

	/**
	 * Lets the ICS shared with the parent work for app.
	 */
	public void share(ftAppLogic app)
	{
		((CS) getICS()).setManager(app);
	}

	public ftAppLogic parent()
	{
		return parent;
	}

	public FTValList getValOut()
	{
		return valOut;
	}

	public void setOutList(FTValList out)
	{
		if (out != null)
			valOut = out;
	}

	/**
	 * Takes the input and output lists, objects and lists of a call.
	 */
	public void setAppLists(FTValList in, FTValList out, Map objectList, Map ilists)
	{
		addInputVariables(in, true);
		setOutList(out);
	}

	public Log getGenericLog() { return log_generic; }
	public Log getBlobLog() { return log_blob; }
	public Log getPageCacheLog() { return log_pagecache; }
	public Log getJSPLog() { return log_jsp; }
	public Log getXMLLog() { return log_xml; }
	public Log getTimeLog() { return log_time; }
	public Log getDBLog() { return log_db; }
	public Log getEventLog() { return log_event; }
	public Log getSessionLog() { return log_session; }
	public Log getReqAuthLog() { return log_reqauth; }
}

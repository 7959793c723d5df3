/*
 * Serves one page request and its nested pages: execute() sets up catalogs and the inventory
 * class, resolves the page name to PageData, checks the request method, session and login, then
 * evalPage either streams a cached page, runs a controller, or generates the page by evaluating
 * its root element. Element evaluation dispatches on the catalog type to the XML template engine,
 * a raw text copy, a deployed JSP or a javax.script engine, and built-in CS.* tokens in template
 * text are replaced by processCSbuiltins and getBuiltIn. Nested pages run as child ContentServer
 * instances through runManager and share the parent's request. Each child seeds its caching flag
 * from the parent's mbAllowChildPageCaching, forceNoCache clears caching up the parent chain, and
 * a child copies the items its page depends on into the parent's item list. Cache metadata for an
 * SS client is either pushed onto the ICS object stack (co-resident) or collected in rssParams and
 * streamed after the page body.
 */
package COM.AldeNo.Common;

import COM.AldeNo.ABTest.ABTestManager;
import COM.AldeNo.ABTest.ABTestManagerService;
import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CachedPage;
import COM.AldeNo.Cache.ISysPage;
import COM.AldeNo.Cache.ItemHelper;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.RedirectCachePage;
import COM.AldeNo.Cache.SysItem;
import COM.AldeNo.Cache.SystemSatellite;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.ContentServer.CacheInfo;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.ControllerProcessor;
import COM.AldeNo.Interfaces.ControllerResolver;
import COM.AldeNo.Interfaces.DependenciesAwareModelAndView;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ModelAndView;
import COM.AldeNo.Interfaces.ModelAndViewInstance;
import COM.AldeNo.Interfaces.PageHelper;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.Device.CSDeviceResolver;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Mobility.DeviceResolver;
import COM.AldeNo.Servlet.IJSP;
import COM.AldeNo.Servlet.JSPServices;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.Utils;
import COM.AldeNo.Util.ftCacheStatus;
import COM.AldeNo.Util.ftHTML;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.XMLEval;

import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.logging.context.LoggingContextFactory;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.util.KeyThrottle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import oracle.wcsites.preview.PreviewManager;
import oracle.wcsites.preview.SitePreviewManagerImpl;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class ContentServer extends ftAppLogic {

	// Shared static monitor for jspExecute: every thread that must deploy JSP data locks it,
	// rechecks the element cache and deploys, so two threads never deploy the same element at the
	// same time.
	private static final Integer m_iJspDeploy = new Integer(0);
	// Key read from a page's default arguments; when it parses as true, generatePage rejects GET
	// and HEAD requests with REQUEST_AUTHENTICATION_FAILURE.
	private static final String POST_ONLY = "PostOnly"; //NON-NLS-1$
	// Public XML parse counters; nothing in this class writes them, and _doTimeLog reports them
	// only when perfXmlParseTemplates is nonzero.
	public int perfXmlParseTime = 0;
	public int perfXmlParseTemplates = 0;
	// Run time in milliseconds and element count for XML elements, summed in evalTemplate only
	// while the time log is at debug level.
	private int perfXmlRunTime = 0;
	private int perfXmlRunTemplates = 0;
	// Each *depth field is raised before and lowered after an element of that kind is evaluated,
	// so it counts the evaluations of that kind currently open on this instance.
	private int mXMLdepth = 0;
	private int perfHTMLRunTime = 0;
	private int perfHTMLRunTemplates = 0;
	private int mHTMLdepth = 0;
	private int perfJspRunTime = 0;
	private int perfJspRunTemplates = 0;
	private int mJSPdepth = 0;
	private int perfGroovyRunTime = 0;
	private int perfGroovyRunTemplates = 0;

	// Static, so every instance in the JVM shares it: the class named by cs.elementResolver,
	// loaded at most once by getElementResolver. Null means the plain ElementResolver is used.
	private static Class elementResolverClass = null;
	private static boolean mbLoadedElementResolverClass = false;
	// Key in the params passed to evalTemplate; when present, its value is the page name handed to
	// processController so the element is run with a controller.
	static final String PAGENAME="pageName"; //NON-NLS-1$
	private static final String CACHE_CONTROL = "Cache-Control";

	// Shared flag passed to each SitePreviewManagerImpl that getPreviewPageData creates.
	public static AtomicBoolean installRunning = new AtomicBoolean(false);

	public ContentServer(IFTRequest rqo) {
		super(rqo);
	}

	public ContentServer(ContentServer oContentServer) {
		super(oContentServer);
	}

	// runManager builds child servers through this constructor, passing the current app as the
	// source.
	public ContentServer(ftAppLogic app) {
		super(app);
	}

	public String alias() {
		return "ContentServer"; //NON-NLS-1$
	}

	// True unless cs.cookievariables is exactly "no" or "false"; the comparison is case-sensitive,
	// so a missing property or "FALSE" both yield true.
	public final boolean cookieVariables() {
		Object oValue = getProperty("cs.cookievariables"); //NON-NLS-1$
		boolean setToFalse = "no".equals(oValue) || "false".equals(oValue); //NON-NLS-1$ //NON-NLS-2$
		return !setToFalse; // invert, since the default is TRUE
	}

	// Same rule as cookieVariables, applied to cs.httpvariables: only the exact strings "no" and
	// "false" turn it off.
	public final boolean httpVariables() {
		Object oValue = getProperty("cs.httpvariables"); //NON-NLS-1$
		boolean setToFalse = "no".equals(oValue) || "false".equals(oValue); //NON-NLS-1$ //NON-NLS-2$
		return !setToFalse;
	}

	// Whether this page's output may still be stored in the page cache. It starts true, is ANDed
	// with canUseCachedPage in evalPage, is cleared by forceNoCache (here and in every ancestor)
	// and is always reset to false in evalPage's finally block.
	private boolean mbCurrentPageCaching = true;
	// Read by a child server in _init to seed its own mbCurrentPageCaching; only a recursive
	// forceNoCache clears it, so children started after that call begin with caching off.
	private boolean mbAllowChildPageCaching = true;

	// Walks up the parent chain and returns true at the first ancestor that still has caching on;
	// it returns false when the top is reached without one, or when a parent is not a
	// ContentServer (the ClassCastException is logged). Example: parent not caching but
	// grandparent caching gives true. _streamCachedPage uses it to decide whether the cached
	// page's items must be handed upward.
	private final boolean parentPageCaching() {
		ContentServer cs = this;
		try {
			do {
				if ((cs = (ContentServer) cs.parent()) == null) {
					return false;
				}
			} while (!cs.mbCurrentPageCaching);
			return true;
		} catch (ClassCastException exception) {
			getPageCacheLog().error("Exception in parent object in chain of parent pages", exception); //NON-NLS-1$
		}
		return false;
	}

	// Caching needs the page's CS cache info to allow it and a session id that does not have to
	// travel in URLs: either it came from a cookie or session cookies are required. This matches
	// encode(), which turns caching off when it embeds a session id in a URL.
	private boolean canUseCachedPage(PageData pd) {
		boolean result = pd.getCSCacheInfo().shouldCache();

		result &= iRequestObject.isSessionIdFromCookie() || requireSessionCookies();

		return result;
	}

	// After the superclass stores the lists, every input object is placed in the ICS object pool
	// with SetObj and every input list is registered with addQuery under its key. Null maps are
	// skipped; keys must be Strings and list values IList, otherwise the casts throw
	// ClassCastException.
	public void setAppLists(FTValList in, FTValList out, Map objectList, Map ilists) {

		super.setAppLists(in, out, objectList, ilists);
		if (objectList != null) {
			Iterator i = objectList.entrySet().iterator();

			while (i.hasNext()) {
				Map.Entry oEntry = (Map.Entry) i.next();
				String sName = (String) oEntry.getKey();
				Object oValue = oEntry.getValue();

				getICS().SetObj(sName, oValue);
				getGenericLog().debug("Adding input object " + sName + " to the object pool"); //NON-NLS-1$ //NON-NLS-2$
			}
		}
		if (ilists != null) {
			Iterator i = ilists.entrySet().iterator();

			while (i.hasNext()) {
				Map.Entry oEntry = (Map.Entry) i.next();
				String sName = (String) oEntry.getKey();
				Object oValue = oEntry.getValue();

				addQuery(sName, (IList) oValue);
				getGenericLog().debug("Adding input list " + sName + " to the list pool"); //NON-NLS-1$ //NON-NLS-2$
			}
		}
	}

	// A new XMLEval per call, bound to this server and the current element catalog, so mElems must
	// already exist (verifyEngines sees to that).
	private XMLEval GetXMLEngine() {
		return new XMLEval(this, mElems);
	}

	// Created lazily by their getters, grabbed once on creation, and destroyed and nulled in
	// closeDown so the next getter call builds a fresh one.
	private ISysPage mSysPage = null;
	private SysItem mSysItem = null;
	private SystemSatellite mSysSat = null;

	// run a preview
	private PreviewManager pMgr = null;

	// Lazy getter: the first call builds the object through AbstractSysPage.getSysPage and grabs
	// it; closeDown holds the matching destroy. getSysItem, getSysSat and getSiteCatalog follow
	// the same pattern.
	public final ISysPage getSysPage() {
		if (mSysPage == null) {
			mSysPage = AbstractSysPage.getSysPage(this);
			mSysPage.grab();
		}
		return mSysPage;
	}

	public final SysItem getSysItem() {
		if (mSysItem == null) {
			mSysItem = new SysItem(this);
			mSysItem.grab();
		}
		return mSysItem;
	}

	public final SystemSatellite getSysSat() {
		if (mSysSat == null) {
			mSysSat = new SystemSatellite(this);
			mSysSat.grab();
		}
		return mSysSat;
	}

	public final SiteCatalog getSiteCatalog() {
		if (mSite == null) {
			mSite = new SiteCatalog(this);
			mSite.grab();
		}
		return mSite;
	}

	public PreviewManager getPreviewManager() {
		return pMgr;
	}

	// Null input is returned as is and leaves pMgr untouched. Otherwise a new preview manager is
	// made; when it reports a preview, the revision is looked up by the seid default argument, or
	// by the root element's tid argument when there is no seid. A found revision replaces the
	// catalog PageData. When none is found, the catalog PageData is kept only if the manager shows
	// the default when there is no revision; otherwise the manager's default PageData is used.
	public PageData getPreviewPageData(PageData result) {

		PageData _ret = result;

		if (_ret != null) {
			pMgr = new SitePreviewManagerImpl(this, installRunning);
			if (pMgr.isPreview()) {

				Map<String, String> defaultArgs = result.getDefaultArguments();

				String seid = defaultArgs.get("seid");
				String template = null;

				// tid is consulted only when seid is missing, so a page carrying both is always
				// previewed by seid.
				if (seid == null) {
					template = mElems.getElementArgumentValue(result.getRootElement(), "tid");
				}

				if (template != null || seid != null) {
					PageData revPageData = pMgr.getPageData(template, seid);
					if (revPageData != null) {
						_ret = revPageData;
					} else if (revPageData == null && !pMgr.showDefaultIfNoRevision()) {
						_ret = pMgr.getDefaultPageData();
					}
				}
			}
		}

		return _ret;
	}

	// Package-visible catalogs: verifyEngines creates them when missing and closeDown destroys and
	// nulls them, so every use must come between those two calls.
	SiteCatalog mSite = null;

	ElementCatalog mElems = null;
	// Set when init fails and when evalPage rejects a page as not found, forbidden or a misused
	// pagelet.
	boolean mbError = false;
	// Shared status out-parameter for FStringBuffer replacements; processCSbuiltins resets value
	// to false and reads it after each replacement to learn whether text changed.
	public final BoolStatus mBS = new BoolStatus();
	// When set, every date built-in uses this instant instead of the current time; null means now.
	private Date mUserdate = null;
	boolean mbDebabble = true;
	// Managers reused by runManager while bForce is false; runManager nulls all three after each
	// run.
	private TreeManager mTreeManager = null;
	private CatalogManager mCatManager = null;
	private ContentServer mContentSrv = null;
	// Set by killEngine on this server and all its ancestors; generatePage marks the page as not
	// cached when it finds this set.
	boolean mbUserStopped = false;
	// This stack keeps the names of the elements being evaluated
	private Stack mElements = new Stack();
	// Set in _handleThickClient from the divineThickClientCookie cookie; when true, status markers
	// are written around the page and each element, and caching is off.
	private boolean bThickClient;

	// Computed at the start of evalPage from the current variables; it is the key for the SysPage
	// lookup and store, the generation throttle, device detection and the cache log lines.
	private String mPageCacheKey = null;

	public boolean engineKilled() {
		return mbUserStopped;
	}

	// Marks this server and every ancestor as stopped, walking parent() until it reaches the top.
	// A parent that is not a ContentServer ends the walk with a logged error instead of an
	// exception.
	public void killEngine() {
		ContentServer cs = this;

		while (cs != null) {
			try {
				cs.mbUserStopped = true;
				cs = (ContentServer) cs.parent();
			} catch (ClassCastException exception) {
				cs = null;
				getGenericLog().error("Exception in parent object killing page evaluation in chain of parent pages", //NON-NLS-1$
						exception);
			}
		}
	}

	public void setDebabble(boolean b) {
		mbDebabble = b;
	}

	public boolean debabble() {
		return mbDebabble;
	}

	// Runs ftUtil.deBabble only while mbDebabble is on (the default); otherwise the value is
	// returned unchanged.
	public String debabble(String value) {
		String result = value;
		if (mbDebabble) {
			result = ftUtil.deBabble(value);
		}
		return result;
	}

	public String getResults() {
		return results.toString();
	}

	public ElementCatalog getElems() {
		return mElems;
	}

	public final void forceNoCache() {
		forceNoCache(true);
	}

	// The log level depends on context: debug while previewing under the contentmanagement site
	// preview or when the request attribute rendermode is "preview", info otherwise. The loop then
	// clears mbCurrentPageCaching on this server and, when bRecurse, on every ancestor. Example: a
	// grandchild page calling forceNoCache() stops caching on itself, its parent and the top page,
	// so no outer page stores output that contains the uncacheable fragment.
	protected final void forceNoCache(boolean bRecurse) {
		if ("contentmanagement".equalsIgnoreCase(getProperty("cs.sitepreview"))) { //NON-NLS-1$ //NON-NLS-2$
			// Do not output warnings while previewing a site in the CM tool
			getPageCacheLog().debug("Explicitly disabling page cache (recursive=" + bRecurse + ")" + //NON-NLS-1$ //NON-NLS-2$
					(mElements.isEmpty() ? "" : " in " + mElements.peek()) + " for " + mPageCacheKey + " by forceNoCache"); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$ //NON-NLS-4$ //NON-NLS-5$
		} else if ("preview".equals(iRequestObject.getAttribute("rendermode"))) { //NON-NLS-1$ //NON-NLS-2$
			getPageCacheLog().debug("Explicitly disabling page cache (recursive=" + bRecurse + ")" + //NON-NLS-1$ //NON-NLS-2$
					(mElements.isEmpty() ? "" : " in " + mElements.peek()) + " for " + mPageCacheKey + " by forceNoCache"); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$ //NON-NLS-4$ //NON-NLS-5$
		} else {
			getPageCacheLog().info("Explicitly disabling page cache (recursive=" + bRecurse + ")" + //NON-NLS-1$ //NON-NLS-2$
					(mElements.isEmpty() ? "" : " in " + mElements.peek()) + " for " + mPageCacheKey + " by forceNoCache"); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$ //NON-NLS-4$ //NON-NLS-5$
		}
		ContentServer cs = this;
		do {
			try {
				cs.mbCurrentPageCaching = false;
				// A non-recursive call only affects this server; the loop ends after the first
				// pass.
				if (!bRecurse) {
					break;
				}
				cs = (ContentServer) cs.parent();
			} catch (ClassCastException exception) {
				cs = null;
				getPageCacheLog().error("Exception in parent object turning off cache in chain of parent pages", //NON-NLS-1$
						exception);
			}
		} while (cs != null);
		// Only a recursive call also blocks caching in children created later, because each child
		// copies this flag in _init.
		if (bRecurse) {
			mbAllowChildPageCaching = false;
		}
	}

	// A session id goes into the URL only when asked for, the client is not SS and session cookies
	// are not required. If it is embedded and the request's session id did not come from a cookie,
	// the generated URL holds that session's id, so caching is turned off for the page and its
	// ancestors.
	public final String encode(String base, Map map, boolean bSession) {
		boolean bSessionId = bSession && !clientIsSS() && !requireSessionCookies();
		String result = iRequestObject.encode(base, map, bSessionId);
		if (bSessionId && !iRequestObject.isSessionIdFromCookie()) {
			forceNoCache();
		}
		return result;
	}

	// Runs one request in a fixed order. _init must come first because every later step uses the
	// catalogs. _handleSession precedes the login check since it may install default reader
	// session values. _handleThickClient clears the results buffer just before evalPage writes the
	// page. A RuntimeException is wrapped as GENERIC_SERVER_ERROR, and closeDown always runs.
	public void execute() throws ContentServerException {
		boolean failed = false;
		try {
			_init();
			_loadInventory();
			// Zero when the time log is off; _doTimeLog is called only in the same case, so the
			// zero is never used.
			long lStart = getTimeLog().isDebugEnabled() ? System.currentTimeMillis() : 0;
			if (getGenericLog().isDebugEnabled()) {
				logInput();
			}
			PageData page = getPageData(null);
			if ("true".equalsIgnoreCase(getProperty("wcsites.encodeTemplateParams"))) { //NON-NLS-1$ //NON-NLS-2$
				encodeParameters();
			}
			_validateMethod(page);
			_handleSession(page);
			_doCheckLogin();
			_handleThickClient();
			// Messages to be streamed as response header to Satellite Server -- ONLY for cs-only mode.
			Map<String,String> rssParams = new HashMap<String,String>();
			evalPage(page, rssParams);
			streamSSParams(rssParams);
			streamCacheStatus();
			if (getTimeLog().isDebugEnabled()) {
				_doTimeLog(lStart, page);
			}
			if (getGenericLog().isDebugEnabled()) {
				_doGenericLog();
			}
		} catch (ContentServerException ex) {
			failed = true;
			throw ex;
		} catch (RuntimeException ex) {
			failed = true;
			throw new ContentServerException(ContentServerException.ErrorCode.GENERIC_SERVER_ERROR, ex, null);
		} finally {
			// On failure in a shared (child) run, the parent's accumulated output is copied into
			// the out list as cshttp.
			if (failed && isShared) {
				valOut.setValString("cshttp", parent.results.toString()); //NON-NLS-1$
			}
			closeDown();
		}
	}

	// Only registered pages are checked: the request method is compared with the methods allowed
	// by the page's default arguments, and a mismatch becomes METHOD_NOT_ALLOWED.
	private void _validateMethod(PageData page) throws ContentServerException {
		if (page != null && page.isRegistered()
				&& !ftUtil.isMethodAllowed(iRequestObject.getMethod(), page.getDefaultArguments())) {
			throw new ContentServerException("Method Not Allowed", null, ContentServerException.ErrorCode.METHOD_NOT_ALLOWED); //NON-NLS-1$
		}
	}

	// Writes the collected parameters only for a top-level server talking to a remote SS client; a
	// co-resident client already received them through PushObj, and nested servers never fill the
	// map.
	private void streamSSParams(Map<String,String> rssParams) {
		if (!rssParams.isEmpty() && !clientIsCoResidentSS() && parent == null) {        			
			writeBytes(CacheHelper.serializeParams(rssParams));
		}	
	}

	// Logs each list's row count and, for a Query, whether its rows were loaded; a name whose list
	// is missing logs zero rows.
	private void _doGenericLog() {
		getGenericLog().debug(getLists().size() + " list(s) for " + alias()); //NON-NLS-1$
		Iterator iterator = getLists().iterator();

		while (iterator.hasNext()) {
			IList oIList;
			String sName = (String) iterator.next();
			int iCount = 0;
			String sLoaded = ""; //NON-NLS-1$

			if ((oIList = getList(sName)) != null) {
				iCount = oIList.numRows();
				if (oIList instanceof Query) {
					sLoaded = " loaded " + Boolean.valueOf(((Query) oIList).isLoaded()); //NON-NLS-1$
				}
			}
			getGenericLog().debug(sName + " (" + iCount + ") rows" + sLoaded); //NON-NLS-1$ //NON-NLS-2$
		}
	}

	// Elapsed time for the whole page, followed by one line per counter group whose count is
	// nonzero.
	private void _doTimeLog(long lStart, PageData page) {
		getTimeLog().debug("Execute page " + page + ftUtil.timeDiff(System.currentTimeMillis() - lStart)); //NON-NLS-1$
		if (perfNumberOfQueries != 0) {
			getTimeLog().debug("Executed " + perfNumberOfQueries + " queries in " + ftUtil.timeDiff(perfTimeSpentInQueries)); //NON-NLS-1$ //NON-NLS-2$
		}
		if (perfNumberOfResults != 0) {
			getTimeLog().debug(
					"Fetched " + perfNumberOfResults + " result sets in " + ftUtil.timeDiff(perfTimeSpentGrabbingResults)); //NON-NLS-1$ //NON-NLS-2$
		}
		if (perfNumberOfFiles != 0) {
			getTimeLog().debug("Read " + perfNumberOfFiles + " files in " + ftUtil.timeDiff(perfTimeSpentReadingFiles)); //NON-NLS-1$ //NON-NLS-2$
		}
		if (perfXmlParseTemplates != 0) {
			getTimeLog().debug("Parsed " + perfXmlParseTemplates + " XML elements in " + ftUtil.timeDiff(perfXmlParseTime)); //NON-NLS-1$ //NON-NLS-2$
		}
		if (perfXmlRunTemplates != 0) {
			getTimeLog().debug("Processed " + perfXmlRunTemplates + " XML elements in " + ftUtil.timeDiff(perfXmlRunTime)); //NON-NLS-1$ //NON-NLS-2$
		}
		if (perfJspRunTemplates != 0) {
			getTimeLog().debug("Processed " + perfJspRunTemplates + " JSP elements in " + ftUtil.timeDiff(perfJspRunTime)); //NON-NLS-1$ //NON-NLS-2$
		}
		if (perfHTMLRunTemplates != 0) {
			getTimeLog().debug("Processed " + perfHTMLRunTemplates + " HTML elements in " + ftUtil.timeDiff(perfHTMLRunTime)); //NON-NLS-1$ //NON-NLS-2$
		}
	}

	// Any exception from checkLogin, checked or not, becomes a LOGIN_FILED ContentServerException
	// that carries the error page.
	private void _doCheckLogin() throws ContentServerException {
		try {
			checkLogin();
		} catch (Exception e) {
			throw new ContentServerException(ContentServerException.ErrorCode.LOGIN_FILED, e, getErPage());
		}
	}

	// Only the exact cookie value "true" enables thick-client mode. The results buffer is emptied
	// afterward, discarding anything written during setup.
	private void _handleThickClient() {
		bThickClient = "true".equals(iRequestObject.cookieValue("divineThickClientCookie")); //NON-NLS-1$ //NON-NLS-2$
		if (bThickClient) {
			getPageCacheLog().debug("Thick client forcing page caching off"); //NON-NLS-1$
			forceNoCache();
		}
		results.setLength(0);
	}

	// Only registered pages with a non-empty cs.session default argument are affected; any value
	// other than "false" (case-insensitive) enables container-backed sessions. When
	// systemSession() is false after the override, fixed default reader values are put into the
	// session variables.
	private void _handleSession(PageData page) {
		if (page != null && page.isRegistered()) {
			String ccsession = (String) (page.getDefaultArguments()).get("cs.session"); //NON-NLS-1$
			if (ftUtil.goodString(ccsession)) {
				overrideContainerBackedSessions(!"false".equalsIgnoreCase(ccsession)); //NON-NLS-1$
				if (!systemSession()) {
					getSessionLog().debug("Using default user for sessions turned off"); //NON-NLS-1$
					ssvariables.put("username", "DefaultReader"); //NON-NLS-1$ //NON-NLS-2$
					ssvariables.put("currentACL", "Browser"); //NON-NLS-1$ //NON-NLS-2$
					ssvariables.put("currentUser", "2"); //NON-NLS-1$ //NON-NLS-2$
				}
			}
		}
	}

	/**
	 * Loads the inventory (item list) class named by the cs.IItemList property.
	 * @throws ContentServerException
	 */
	private void _loadInventory() throws ContentServerException {
		// The static flag is set before loading, so the property is read once per JVM; after a
		// ClassNotFoundException the flag stays set and mcInventory stays null, leaving inventory
		// off for later requests.
		if (!mbLoadedInventoryClass) {
			mbLoadedInventoryClass = true;
			String sClass = getProperty("cs.IItemList"); //NON-NLS-1$
			if (!ftUtil.goodString(sClass)) {
				getGenericLog().debug("No inventory class specified in property cs.IItemList"); //NON-NLS-1$
			} else {
				try {
					mcInventory = Class.forName(sClass);
				} catch (ClassNotFoundException ex) {
					throw new ContentServerException(ContentServerException.ErrorCode.INVENORY_CLS_NOT_FOUND, ex, getErPage());
				}
			}
		}
	}

	// Double-checked loading on the static flag, locked on getClass(). If the class cannot be
	// found, the flag stays false and the next call tries again; once loaded, each call makes a
	// new resolver instance.
	private ElementResolver getElementResolver() {
		ElementResolver resolver = null;
		if (!mbLoadedElementResolverClass) {
			synchronized (getClass()) {
				if (!mbLoadedElementResolverClass) {
					String sClass = getProperty("cs.elementResolver"); //NON-NLS-1$
					if (ftUtil.goodString(sClass)) {
						try {
							elementResolverClass = Class.forName(sClass);
						} catch (ClassNotFoundException ex) {
							throw new RuntimeException("Cannot load specified cs.elementResolver class " + sClass, //NON-NLS-1$
									ex);
						}
					}
					mbLoadedElementResolverClass = true;
				}
			}
		}

		if (elementResolverClass != null) {
			try {
				resolver = (ElementResolver) elementResolverClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("Cannot instantiate " + elementResolverClass, e); //NON-NLS-1$
			}
		} else {
			resolver = new ElementResolver();
		}
		return resolver;
	}

	// The first call runs init(), later calls reinit(). A failed init writes a message and sets
	// mbError but does not stop execution. A shared child copies the parent's
	// mbAllowChildPageCaching, which assumes the parent is a ContentServer.
	public void _init() {
		if (bInited) {
			reinit();
		} else if (!init()) {
			results.append("Error in property file."); //NON-NLS-1$
			mbError = true;
		}

		verifyEngines();
		if (isShared) {
			mbCurrentPageCaching = ((ContentServer) parent).mbAllowChildPageCaching;
		}
	}

	// Runs init, builds the catalogs and checks login once; a login failure is only logged. When
	// already initialized, only the catalogs are ensured.
	public void standaloneInit() {
		if (!bInited) {
			init();
			verifyEngines();
			try {
			checkLogin();
			} catch (Exception e) {
				getSessionLog().error("Exception occured during standalone login" + e);
			}
		} else {
			verifyEngines();
		}
	}

	// Releases connections, then destroys every catalog and cache helper this request created and
	// nulls the references, so the next getter or verifyEngines call builds fresh ones.
	public void closeDown() {
		closeConnections();
		if (mSite != null) {
			mSite.destroy();
		}
		if (mElems != null) {
			mElems.destroy();
		}
		if (mSysPage != null) {
			mSysPage.destroy();
		}
		if (mSysItem != null) {
			mSysItem.destroy();
		}
		if (mSysSat != null) {
			mSysSat.destroy();
		}
		mCatEngine = null;
		mSite = null;
		mElems = null;
		mSysPage = null;
		mSysItem = null;
		mSysSat = null;
		pMgr = null;
	}

	// Drops trailing path segments until the site catalog recognizes a page. Example:
	// "site/home/a/b" tries "site/home/a/b", "site/home/a", then "site/home" and returns the first
	// registered one; it returns null once no '/' remains past index 0. mSite must be set.
	protected final String partial(String sPath) {
		String result = sPath;
		int iIndex;

		while (result != null && !mSite.isPage(result)) {
			if ((iIndex = result.lastIndexOf('/')) > 0) {
				result = result.substring(0, iIndex);
			} else {
				result = null;
			}
		}
		return (result);
	}

	// "/<sitename>/<cspagename>
	// "/<sitename>/<cspagename>/<variable>/<value>/...
	// "pagename=<cspagename>&<variable>=<value>&...

	public final PageData getPageData(String pagename) {
		PageData result = null;
		try {
			if (!Utilities.goodString(pagename)) {
				pagename = (String) iRequestObject.getAttribute("pagename"); //NON-NLS-1$
			}
			if (pagename != null) {
				variables.put("pagename", pagename); //NON-NLS-1$
			}
		} catch (ClassCastException cce) {
			getGenericLog().error("pagename attribute is not a String: " + cce.getMessage()); //NON-NLS-1$
		}
		if (pagename == null) {
			pagename = param("pagename"); //NON-NLS-1$
			if (!ftUtil.goodString(pagename)) {
				String pathInfo = iRequestObject.getPathInfo();
				if ((pagename = pagenameFromPathInfo(pathInfo)) != null) {
					variables.put("pagename", pagename); //NON-NLS-1$
				}
			} else if (barEqualsSlash()) {
				pagename = pagename.replace('|', '/');
			}
		}

		// The service is looked up on every request; a null active manager means no A/B layout is
		// considered.
		ABTestManagerService abms = (ABTestManagerService) ServiceLocator.getService("ABTestManagerService", ABTestManagerService.class);
		ABTestManager manager = abms.getActiveABTestManager();
		String ab = param("ab"); //NON-NLS-1$
		String assetId = param("cid"); //NON-NLS-1$
		String assetType = param("c"); //NON-NLS-1$
		// Use the A/B test page layout for asset pages and for the A/B test delivery page
		if ((ftUtil.goodString(assetId) || "ralbevex/abtest/delivery/getABTests".equalsIgnoreCase(pagename)) && manager != null) { //NON-NLS-1$ //NON-NLS-2$
			String testPageName = manager.getTestPageLayout(getICS(), ab, assetType, assetId, pagename);
			if (ftUtil.goodString(testPageName)) {
				pagename = testPageName;
			}
		}

		if (ftUtil.goodString(pagename)) {
			result = getPreviewPageData(mSite.get(pagename));
		}

		return result;
	}

	// Every non-empty variable named in ftMessage.encodeParametersArray is replaced by its
	// Utils.EncodeString form. With wcsites.encodeCustomTemplateParams on, every other parameter
	// in the rebuilt request URL is also re-encoded, limited to "<>". Names already in the fixed
	// list are skipped so they are not encoded twice.
	private void encodeParameters() {

		List<String> encodeParamsList = Arrays.asList(ftMessage.encodeParametersArray);
		ICS ics = getICS();
		for (String param:encodeParamsList) {
			String paramValue = ics.GetVar(param);
			if (paramValue != null && !paramValue.isEmpty()){
				ics.SetVar(param, Utils.EncodeString(paramValue));
			}
		}
		if ("true".equalsIgnoreCase(getProperty("wcsites.encodeCustomTemplateParams"))) { //NON-NLS-1$ //NON-NLS-2$
			String url=DeviceHelper.getRequestUrl(iRequestObject.getScheme(), iRequestObject.getServerName(), iRequestObject.getServerPort()+"",
					iRequestObject.getPathInfo(), iRequestObject.getQueryString());
			CSDeviceResolver resolver = new CSDeviceResolver();
			Map<String,Object> paramMap=resolver.getListofParams(url);
			Set<String> paramList=paramMap.keySet();
			Iterator iterator=paramList.iterator();

			while (iterator.hasNext()) {
				String key=(String)iterator.next();
				String paramValue = ics.GetVar(key);
				if(paramValue!=null && !encodeParamsList.contains(key)) {
					paramValue = Utils.EncodeString(paramValue,"<>");
					ics.SetVar(key, paramValue);
				}
			}
		}
	}
	
	// Removes one leading '/' and resolves the rest with partial(). Example: "/site/home/x"
	// becomes "site/home/x", then the longest registered prefix. Null or empty input is returned
	// unchanged.
	protected String pagenameFromPathInfo(String pathInfo) {
		String pagename = pathInfo;
		if (ftUtil.goodString(pathInfo)) {
			if (pagename.charAt(0) == '/') {
				pagename = pagename.substring(1);
			}
			pagename = partial(pagename);
		}
		return pagename;
	}

	// Only SS clients get the expiry date. A co-resident client receives it as an HTTP date string
	// pushed on the ICS object stack; for a remote client only the top-level server adds it to
	// rssParams, so nested pages contribute nothing.
	private void sendPageExpireDateToSS(Date expireDate, Map<String,String> rssParams) {
		// Send page expire date so that Satellite Server knows when to evict this object.
		if (clientIsSS()) {
			if (clientIsCoResidentSS()) {
				String cachecontrolstr = CacheHelper.getDateHeader(expireDate);
				getICS().PushObj("com.ralbevex.page.cache.expiredate", cachecontrolstr); //NON-NLS-1$
				if (getPageCacheLog().isTraceEnabled()) {
					getPageCacheLog().trace("Setting the com.ralbevex.page.cache.expiredate param ="+cachecontrolstr); //NON-NLS-1$
				}
			} else if (parent == null) {
				// Put this parameter in a map and stream all the params at one time
				String cachecontrolstr = CacheHelper.getDateHeader(expireDate);
				rssParams.put("com.ralbevex.page.cache.expiredate", cachecontrolstr); //NON-NLS-1$
				if (getPageCacheLog().isTraceEnabled()) {
					getPageCacheLog().trace("Setting the com.ralbevex.page.cache.expiredate param ="+cachecontrolstr); //NON-NLS-1$
				}
			}
		}			
	}

	// Same routing as sendPageExpireDateToSS, carrying the creation time instead of the expiry
	// time.
	private void sendLastModTimeToSS(Date date, Map<String,String> rssParams) {
		// Satellite Server needs to know the creation time of this object in order to
		// satisfy If-Modified-Since browser request header for eg.
		if (clientIsSS()) {
			if (clientIsCoResidentSS()) {
				String lastModDate = CacheHelper.getDateHeader(date);
				getICS().PushObj("com.ralbevex.page.cache.lastmodtime", //NON-NLS-1$
						lastModDate);
				if (getPageCacheLog().isTraceEnabled()) {
					getPageCacheLog().trace("Setting co-res parameter com.ralbevex.page.cache.lastmodtime = "+ lastModDate); //NON-NLS-1$
				}
			} else if (parent == null) {
				String lastModDate = CacheHelper.getDateHeader(date);
				// Put into the map, so we can stream all params at once later
				rssParams.put("com.ralbevex.page.cache.lastmodtime", lastModDate); //NON-NLS-1$
				if (getPageCacheLog().isTraceEnabled()) {
					getPageCacheLog().trace("Setting the rss parameter com.ralbevex.page.cache.lastmodtime = "+ lastModDate); //NON-NLS-1$
				}
			}
		}			
	}

	// Co-resident case: the client leaves a marker object under this name, and it is replaced with
	// the PageData itself. Remote case: the client asks through a request parameter, and each
	// non-null entry of page.toMap() goes out as a response header, only while the response is
	// uncommitted and only from the top-level server.
	private void sendPageDataToSS(PageData page) {
		if (clientIsSS()) {
			if ("please_send_pagedata_to_ft_ss".equals(getICS().GetObj("please_send_pagedata_to_ft_ss"))) { //NON-NLS-1$ //NON-NLS-2$
				// co-res case
				getPageCacheLog().trace("Setting PageData into ICS context for Satellite Server for " +page); //NON-NLS-1$
				getICS().SetObj("please_send_pagedata_to_ft_ss", page); //NON-NLS-1$
			} else if ("true".equals(param("please_send_pagedata_to_ft_ss")) && !iRequestObject.isCommitted() && parent == null) { //NON-NLS-1$ //NON-NLS-2$
				// Over the wire case -- stream it over to the FT Satellite Server
				getPageCacheLog().trace("Streaming PageData to Satellite Server for " +page); //NON-NLS-1$
				Iterator it = page.toMap().entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry me = (Map.Entry) it.next();
					String val = (String) me.getValue();
					if (val != null) {
						iRequestObject.StreamResultHeader((String)me.getKey(), val);	
					}
				}
			}
		}
	}

	// After the checks, the output comes from the first source that applies: a device redirect, a
	// valid cached page, controller markup, a controller redirect to another page, throttled
	// generation when caching, or direct generation. The finally block always clears the caching
	// flag, copies this page's items into the parent's item list, removes controller request
	// attributes and writes the thick-client end marker.
	protected void evalPage(PageData page, Map<String, String> rssParams) throws ContentServerException {
		if (page == null) {
			throw new ContentServerException(ContentServerException.ErrorCode.BAD_PARAMETER,
					"pagename not supplied ", getErPage()); //NON-NLS-1$
		}
		// Called before anything is written because the remote case sends response headers.
		sendPageDataToSS(page);
		if (bThickClient) {
			ftStatusCode fcode = new ftStatusCode(page.toString(), 0, "$$startPage"); //NON-NLS-1$
			writeBytes(fcode.getString());
		}
		// A page that is not live but registered fails as PAGE_NOT_LIVE; an unregistered one is
		// reported as not found.
		if (!page.isLive()) {
			if (page.isRegistered()) {
				setError(-31);
				throw new ContentServerException(ContentServerException.ErrorCode.PAGE_NOT_LIVE,
						"Page status not live for page " + page, getErPage()); //NON-NLS-1$
			}
			setError(-30);
			mbError = true;
			throw new ContentServerException(ContentServerException.ErrorCode.PAGE_NOT_FOUND,
					"Unable to locate page " + page, getErPage()); //NON-NLS-1$
		}

		// make sure that the user has READ access to the page
		if (!isShared || securePagelets()) {
			String acl = page.getAcl();

			// Guard against a null ACL
			if (ftUtil.goodString(acl) && !accEngine.checkPrivs(1, acl)) {
				String msg = "No access allowed for requested action. :" + page; //NON-NLS-1$
				setError(-32);
				mbError = true;
				throw new ContentServerException(ContentServerException.ErrorCode.PAGELET_SECURITY_ERROR,
						msg, getErPage());
			}
		}

		// A pagelet-only page may be requested directly only by an SS client; nested calls always
		// pass.
		if (!isShared && page.isPageletOnly() && !clientIsSS()) {
			String msg = "Illegal attempt to view explicit pagelet as wrapper: " + page; //NON-NLS-1$
			setError(-32);
			mbError = true;
			throw new ContentServerException(ContentServerException.ErrorCode.PAGELET_SECURITY_ERROR,
					msg, getErPage());
		}

		IItemList itemsOnThisPage = null;

		// 用于存储由ft controller生成的controler数据
		List<String> keysToClean = new ArrayList<String>();

		List<IItem> items=Collections.EMPTY_LIST;
		try {
			// The key is built from the current variables, including the resolved pagename, and
			// differs depending on whether the client is SS.
			mPageCacheKey = page.getCacheKey(variables, clientIsSS());
			CachedPage cachedpage = null;
			boolean bPageFound = false;

			// If the settings are such that you can't cache
			// anyway, then force the local variable mbCurrentPageCaching to be
			// false
			// so that we don't call some dangerous stuff below like
			// SysPage.getPage()
			mbCurrentPageCaching &= canUseCachedPage(page);

			// Only when caching is still allowed is SysPage consulted; bPageFound stays false
			// otherwise.
			if (mbCurrentPageCaching) {
				cachedpage = getSysPage().getPage(mPageCacheKey);
				bPageFound = cachedpage.isValid();
			}


			/**
			 * modelAndview is the object that holds the information for rendering the current page
			 * See {@link ContentServer#evalTemplate(String, boolean, FTValList)} for how the object is used
			 */
			ModelAndView modelAndView=null;

			Device device = null;
			// needDeviceDetection is true only for a top-level, non-SS request whose cache key
			// contains "&site=".
			if (this.needDeviceDetection(mPageCacheKey, true)) {
				DeviceResolver resolver = new CSDeviceResolver();
				device = getDevice(resolver);
			}

			CachedPage redirectcachedpage = null;
			// A device redirect takes priority over any cached copy of the page.
			if ((redirectcachedpage = getRedirectCachePage(mPageCacheKey)) != null) {
				cachedpage = redirectcachedpage;
				itemsOnThisPage = _streamCachedPage(cachedpage);
			} else if (bPageFound) {
				// On a cache hit the dates come from the stored page, so the SS client gets the
				// same expiry the local copy has.
				sendPageExpireDateToSS(cachedpage.expiryDate(), rssParams); 
				sendLastModTimeToSS(cachedpage.createdDate(), rssParams);
				itemsOnThisPage = _streamCachedPage(cachedpage);
			} else {
				// On a miss the controller runs first. The old pagename is saved because
				// getPageData for a redirect overwrites variables.pagename.
				modelAndView = processController(page.toString(), keysToClean, bPageFound, device, page.getDefaultArguments());
				String oldPagename = (String) variables.get("pagename");
				List<IItem> controllerItems = null;
				/**
				 * If we have a valid ModelAndView object then we either a viewMarkUp or the controller is redirecting
				 * See {@link ContentServer#evalTemplate(String, boolean, FTValList)} for more details
				 */
				if(null!=modelAndView && null!=modelAndView && modelAndView instanceof DependenciesAwareModelAndView){
					controllerItems = ((DependenciesAwareModelAndView) modelAndView).getDependencies();
				}

				// Controller markup is written as the whole page: no element is evaluated, nothing
				// is cached, and itemsOnThisPage stays null.
				if(null!=modelAndView && Utilities.goodString(modelAndView.getViewMarkup())){
					writeBytes(modelAndView.getViewMarkup());
				}

				/**
				 * The returning modelandview redirects to another pagename
				 */
				else if(null!=modelAndView && Utilities.goodString(modelAndView.getRedirectView()) && !modelAndView.getRedirectView().equals(oldPagename)){
					String newPagename = modelAndView.getRedirectView();
					PageData newPagedata = this.getPageData(newPagename);


					itemsOnThisPage = generatePage(newPagedata, rssParams, controllerItems);

					// Restore the original pagename
					variables.put("pagename",oldPagename);
				}					                					
				else if (mbCurrentPageCaching) {
					try {
						_pageGenThrottle pageGenFun = new _pageGenThrottle(this, page, rssParams, controllerItems);


						_throttleUtil.execute(mPageCacheKey, pageGenFun);
						CachedPage cPage = pageGenFun.getCachedPage();


						// Exactly one path produced the output: either the throttle found a cached
						// page to stream, or it generated one and returned its item list.
						itemsOnThisPage = (null == cPage ? pageGenFun.getItems() : _streamCachedPage(cPage));
					} catch (ContentServerException ex) {
						throw ex;
					} catch (Exception ex) {
						setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
						String sMsg = "Unable to stream cached page " + mPageCacheKey; //NON-NLS-1$
						throw new ContentServerException(ContentServerException.ErrorCode.GENERIC_SERVER_ERROR, sMsg,
								getErPage());
					}
				} else {
					itemsOnThisPage = generatePage(page, rssParams, controllerItems);

				}
			}

			// Dependencies are written only by the top-level server, or by a direct child of it
			// when the client is a co-resident SS. When no items were produced, the cached page's
			// list is used.
			if (mbCurrentPageCaching) {
				if (parent() == null || clientIsCoResidentSS() && parent().parent == null) {
					CacheHelper.writeDependencies(this, (itemsOnThisPage != null ? itemsOnThisPage : cachedpage.itemList()), rssParams);
				}
			}
		} finally {
			// Cleared on every path so nothing later in this request treats this instance as still
			// caching.
			mbCurrentPageCaching = false;
			if (itemsOnThisPage != null) {
				if (parent() != null) {
					// this must be a child server
					// report the items generated by this page into the parent's
					// item list because some of those items (such as dates in a query)
					// could be needed on the parent page.
					//NOTE: we cannot record all of the blob dependencies here.
					//(we don't know which attributes were in the argument list of the
					//calling element in the parent, only which columns from the resultset were
					//blob columns without regard to the table and asset subtype that was the
					//source of those columns (the table could be both a blob and non-blob
					//table).
					Object oParentItemList = parent().getICS().GetObj("COM.AldeNo.Interfaces.IItemList"); //NON-NLS-1$
					if (oParentItemList instanceof IItemList) {
						IItemList parentItemList = (IItemList) oParentItemList;
						ICS parentsICS = parent().getICS();

						getPageCacheLog().trace("Recording items from this page onto parent"); //NON-NLS-1$
						Iterator itemIterator = itemsOnThisPage.getList();

						while (itemIterator.hasNext()) {
							IItem oIItem = (IItem) itemIterator.next();

							if (oIItem.getEndDate() != null) {
								parentItemList.recordItem(parentsICS, oIItem.getID(), oIItem.getTime(),oIItem.getStartDate(),oIItem.getEndDate());
							}else {
								parentItemList.recordItem(parentsICS, oIItem.getID(),oIItem.getTime());
							}
						}
						getPageCacheLog().trace("Finished recording child items on parent"); //NON-NLS-1$
						getPageCacheLog().debug("Skipping blob dependencies from this page onto parent"); //NON-NLS-1$
					} else {
						// must not have an itemlist for some reason. expiration dates will be lost.
						getPageCacheLog().trace("Parent page does not have an item list; not recording child items onto parent"); //NON-NLS-1$
					}
				}
			}

			// Restores any request attributes the controller shadowed; see setToRequest.
			_removeFromRequest(keysToClean);

			if (bThickClient) {
				ftStatusCode fcode = new ftStatusCode(page.toString(), 0, "$$endPage"); //NON-NLS-1$
				writeBytes(fcode.getString());
			}

		}

	}

	// Rebuilds the full request URL, preferring the request URI over the path info, and asks the
	// resolver for a device with the flag set to true (getRedirectCachePage passes false).
	private Device getDevice(DeviceResolver resolver){
		String pathInfo=null;
		if(iRequestObject!=null){
			pathInfo=iRequestObject.getRequestURI();
			if(pathInfo==null){
				pathInfo = iRequestObject.getPathInfo();
			}
		}

		String URL=DeviceHelper.getRequestUrl(iRequestObject.getScheme(), iRequestObject.getServerName(), iRequestObject.getServerPort()+"",
				pathInfo, iRequestObject.getQueryString());
		Device device = resolver.getDevice(URL, iRequestObject, true);
		return device;
	}


	// Runs only on a cache miss. The controller comes from the preview manager when previewing a
	// revision above 0, otherwise from the resolver by page name; no controller returns null. With
	// inventory on, a fresh item list is pushed for the controller's run and its items, blobs and
	// the controller's own dependencies are merged into a new ModelAndViewInstance. Model entries
	// become request attributes, and their keys are added to keysToClean.
	private ModelAndView processController(String pagename, List<String> keysToClean, boolean bPageFound, Device device, Map defaultArguments) throws ContentServerException{
		ModelAndView mv=null;
		if (!bPageFound) {

			ControllerResolver controllerResolver = new ControllerResolverImpl();
			String controller = null;
			if(pMgr.isPreview()&&pMgr.getRevision()>0)
				controller = pMgr.getController();
			else
				controller = controllerResolver.resolve(this.getICS(), pagename);

			if(Utilities.goodString(controller)){
				IItemList iitemlist=null;
				if(doInventory()){
					try {
						iitemlist = (IItemList) mcInventory.newInstance();
					} catch (Exception exception) {
						getPageCacheLog().error(
								"Exception creating an inventory class " + mcInventory.getName(), exception); //NON-NLS-1$
						mcInventory = null;
					}
					if (iitemlist != null) {
						iitemlist.requestStart(getICS());
						getICS().PushObj("COM.AldeNo.Interfaces.IItemList", iitemlist); //NON-NLS-1$
					}	
				}
				//Logically works like the default arguments just added
				if (defaultArguments != null && defaultArguments.size() > 0) {
					FTValList defaultVariables = new FTValList();

					defaultVariables.putAll(defaultArguments);

					addInputVariables(defaultVariables, false);
				}		

				mv = evalController(pagename, controller, device);
				if(mv!=null)
					setToRequest(keysToClean, mv.getModel());	

				if(mv!=null && null!=iitemlist){
					Iterator iterator2=iitemlist.getList();
					List<IItem> newDeps=new ArrayList<IItem>();
					while(iterator2.hasNext()){
						newDeps.add((IItem) iterator2.next());
					}

					Iterator blobiterator=iitemlist.getBlobList();
					while(blobiterator.hasNext()){
						newDeps.add((IItem) blobiterator.next());
					}
					// This cast requires the controller result to be a
					// DependenciesAwareModelAndView whenever an item list is active.
					DependenciesAwareModelAndView modelAndView=(DependenciesAwareModelAndView)mv;
					newDeps.addAll(modelAndView.getDependencies());
					mv=new ModelAndViewInstance(mv.getModel(),newDeps,mv.getViewMarkup(),mv.getRedirectView());
				}

				// The item list is ended and popped even when the controller returned nothing, so
				// the ICS object stack is left as it was found.
				if(null!=iitemlist){
					iitemlist.requestEnd(getICS(), true);
					getICS().PopObj("COM.AldeNo.Interfaces.IItemList"); //NON-NLS-1$
				}
			}
		}

		return mv;
	}

	// Skips the whole step when any of the five catalogs is missing (GetCatalogType returns -1).
	// Otherwise a PageHelper loaded by reflection gives the template dependencies for a page (from
	// its root element) or for an element name; they are recorded only while a pagename variable
	// is set, and a page also records its own name. Any exception is logged as a warning so page
	// delivery goes on.
	private void _logTemplateIdDep(ICS ics, IItemList iitemlist, String pagename, boolean isElement) {

		try {
			if (getICS().GetCatalogType("SiteCatalog") == -1 || getICS().GetCatalogType("ElementCatalog") == -1
					|| getICS().GetCatalogType("SiteEntry") == -1
					|| getICS().GetCatalogType("Template") == -1
					|| getICS().GetCatalogType("CSElement") == -1) {
				// Sites tables are not installed, probably getting paged by installer.
				// Bypass, since API won't work in this context anyway.
				getGenericLog().debug("CSElement/Template/SiteEntry tables do not exist in Sites, maybe be in installer");
			} else {
				Class pageHelperClass = Class.forName("com.zalralix.xcelerate.asset.PageHelperImpl");
				PageHelper pageHelper = (PageHelper) pageHelperClass.newInstance();
				SiteCatalog siteCatalog = new SiteCatalog(((CS)ics).getManager());
				PageData pageData = siteCatalog.get(pagename);

				List<String> templateDep = null;
				if (!isElement) {
					templateDep = pageHelper.getTemplateDep(ics, pagename,
							pageData.getRootElement());
				} else {
					templateDep = pageHelper.getTemplateDep(ics, null, pagename);
				}

				if (null != templateDep && null != getICS().GetVar("pagename")) {
					for (String dep : templateDep) {
						iitemlist.recordItem(ics, dep);
					}
				}

				if (!isElement) {
					iitemlist.recordItem(ics, pagename);
				}
			}
		} catch (Exception e) {
			// No need to break things, just log some debug message.
			getGenericLog().warn("Error met when try to log a dep on the Template", e);
		}

	}

	// Pairs with setToRequest: each key is removed from the request, then a value pushed under the
	// same name is popped and put back. Example: "title" was "A" before the controller set "B";
	// afterward it is "A" again.
	private void _removeFromRequest(List<String> keysToClean) {

		// Now, remove these now stale ft controller output
		// data from the HttpServletRequest
		for(String attributeName:keysToClean){
			getICS().removeAttribute(attributeName);
			// If we had pushed any attributes down the PushObj stack with this
			// attribute name, re-insert
			// that attribute into the request scope
			Object attributeValue = getICS().PopObj(attributeName);
			
			if (null != attributeValue) {
				getICS().setAttribute(attributeName, attributeValue);
			}
		}		
	}

	// An existing attribute value is pushed on the ICS object stack before being overwritten, so
	// nested controllers using the same name do not lose the outer value. A null model adds no
	// keys.
	private void setToRequest(List<String> listToClean,
			Map model) {
		Set<String> requestAttrNames = (null == model ? Collections.EMPTY_SET
				: (Set<String>) model.keySet());

		// Now, put this map of data into the request scope
		for (String attributeName : requestAttrNames) {

			Object attributeValue = model.get(attributeName);
			Object val = getICS().getAttribute(attributeName);
			if (null != val) {
				// Let us not over write a val that exists in the
				// request scope, push it on a stack.
				getICS().PushObj(attributeName, val);
			}
			getICS().setAttribute(attributeName, attributeValue);
			
		}
		
		// Keep the list of variables to clean, we remove them later from the request
		listToClean.addAll(requestAttrNames);
	}


	// Only when device detection applies: if the resolver finds a device for the rebuilt URL and a
	// device-specific URL for it, a RedirectCachePage under the same cache key is returned;
	// otherwise null.
	private CachedPage getRedirectCachePage(String pageCacheKey){
		boolean doweNeedDeviceDetection = true;
		doweNeedDeviceDetection = needDeviceDetection(pageCacheKey, doweNeedDeviceDetection);
		if (!doweNeedDeviceDetection) {
			return null;
		}

		String pathInfo = null;
		if (iRequestObject != null) {
			pathInfo = iRequestObject.getRequestURI();
			if (pathInfo == null) {
				pathInfo = iRequestObject.getPathInfo();
			}
		}
		String URL = DeviceHelper.getRequestUrl(iRequestObject.getScheme(),
				iRequestObject.getServerName(), iRequestObject.getServerPort()
				+ "", pathInfo, iRequestObject.getQueryString());

		DeviceResolver resolver = new CSDeviceResolver();
		Device device = resolver.getDevice(URL, iRequestObject, false);
		if (device != null) {
			String url = resolver.getDeviceUrl(URL, iRequestObject, device);
			if (url != null) {
				return new RedirectCachePage(pageCacheKey, url);
			}
		}
		return null;
	}

	// Returns the passed default only for a non-SS, top-level request whose key contains "&site=";
	// an SS client, a nested page or a null key gives false. Example: a top-level browser request
	// with key "...&site=A" keeps true.
	private boolean needDeviceDetection(String pageCacheKey, boolean doweNeedDeviceDetection) {
		if ((clientIsSS() || parent() == null) && pageCacheKey != null
				&& pageCacheKey.contains("&site=")) {
			if (clientIsSS()) {
				doweNeedDeviceDetection = false;
			}
		} else {
			doweNeedDeviceDetection = false;
		}
		return doweNeedDeviceDetection;
	}

	// Streams the cached page into this server's output and marks it cached. Its item list is
	// returned only when inventory is on and some ancestor still caches, since only then does the
	// caller have to copy it upward; a failed stream throws UNABLE_TO_STREAM_PAGE.
	private IItemList _streamCachedPage(CachedPage cachedpage) throws ContentServerException {
		IItemList itemsOnThisPage = null;
		if (cachedpage.stream(this)) {
			setCacheStatus(ftCacheStatus.STATUS_CACHED);
			getPageCacheLog().debug("Returned page from cache " + mPageCacheKey); //NON-NLS-1$
			if (doInventory() && parentPageCaching()) {
				itemsOnThisPage = cachedpage.itemList();
			}
			return itemsOnThisPage;
		} else {
			String sMsg = "Unable to stream cached page " + mPageCacheKey; //NON-NLS-1$
			throw new ContentServerException(ContentServerException.ErrorCode.UNABLE_TO_STREAM_PAGE, sMsg, getErPage());
		}
	}

	// Static, so throttling by cache key spans every instance and request in the JVM.
	private static final KeyThrottle _throttleUtil = new KeyThrottle();
	// Codes handed between callers and methods; the same value means different things in different
	// groups (next, var, set, login and and are all 1). isVar picks its test from var, svar, list,
	// icounter, ielement, itree, iobject, isCatalog and isTracked.
	public static final int next = 1;
	public static final int prev = -1;
	public static final int first = 0;
	public static final int last = -2;
	public static final int gotorow = 3;
	public static final int ename = 1;
	public static final int fname = 2;
	public static final int var = 1;
	public static final int svar = 2;
	public static final int set = 1;
	public static final int append = 2;
	public static final int nuke = 3;
	public static final int clearit = 4;
	public static final int resolve = 5;
	public static final int list = 6;
	public static final int icounter = 7;
	public static final int ielement = 8;
	public static final int itree = 9;
	public static final int iobject = 10;
	private static final int isCatalog = 11;
	private static final int isTracked = 12;
	public static final int logout = 0;
	public static final int login = 1;
	public static final int member = 1;
	public static final int and = 1;
	public static final int or = 2;
	public static final int file = 0;
	public static final int URL = 1;
	public static final int load = 0;
	public static final int restore = 1;

	// Function run by the throttle for one cache key. After execute, a non-null getCachedPage
	// means a valid page was already stored; otherwise getItems holds what generatePage returned,
	// which may be null.
	private static class _pageGenThrottle implements KeyThrottle.Function {

		private ContentServer _instance;
		private PageData _page;
		private IItemList _itemsOnPage;
		private CachedPage _cPage;
		private Map<String,String> _rssParams;
	    private List<IItem> controllerItems;

	   _pageGenThrottle(ContentServer instance, PageData page, Map<String,String> rssParams, List<IItem> controllerItems) {
			_instance = instance;
			_page = page;
			_rssParams = rssParams;
			this.controllerItems=controllerItems;
		}

		/**
		 * Looks in the cache again inside the throttled call and generates only when there is
		 * still no valid page for the key.
		 */
		public void doWork() throws Exception {
			// Check to see if we have a cached page and
			// stream it if we do.
			CachedPage cPage = _instance.getSysPage().getPage(_instance.mPageCacheKey);

			if (cPage.isValid()) {
				_cPage = cPage;
				_instance.getPageCacheLog().debug(
						"Page for key " + _instance.mPageCacheKey + " found in throttle lock, streaming it."); //NON-NLS-1$
			} else {
				_instance.getPageCacheLog().debug(
						"Page for key " + _instance.mPageCacheKey + " not found in throttle lock."); //NON-NLS-1$
				_itemsOnPage = _instance.generatePage(_page, _rssParams, controllerItems);
			}
		}

		IItemList getItems() {
			return _itemsOnPage;
		}

		CachedPage getCachedPage() {
			return _cPage;
		}
	}

	/**
	 * 根据{@link PageData}信息渲染页面
	 * @param page
	 * @param rssParams
	 * @param controllerItems	控制器-页面依赖关系
	 * @return
	 * @throws ContentServerException
	 */
	private IItemList generatePage(PageData page, Map<String,String> rssParams, List<IItem> controllerItems) throws ContentServerException {
		if (mbCurrentPageCaching) {
			getPageCacheLog().trace("Unable to use cached page.  Generating new page for " + mPageCacheKey); //NON-NLS-1$
		}

		IItemList iitemlist = null;
		if (doInventory()) {
			try {
				iitemlist = (IItemList) mcInventory.newInstance();
			} catch (Exception exception) {
				getPageCacheLog().error(
						"Exception creating an inventory class " + mcInventory.getName(), exception); //NON-NLS-1$
				mcInventory = null;
			}
			if (iitemlist != null) {
				iitemlist.requestStart(getICS());
				getICS().PushObj("COM.AldeNo.Interfaces.IItemList", iitemlist); //NON-NLS-1$
			}
		}

		boolean needToPopStream = false;

		try {
			LoggingContextFactory.getLoggingContext().setValue("PAGE", page.toString()); //NON-NLS-1$

			//to create new stream if and only we are caching
			StringWriter oStringWriter = null;

			// Captures output only while caching; otherwise elements write straight to the current
			// stream and there is nothing to store.
			if (mbCurrentPageCaching) {
				oStringWriter = new StringWriter();
				iRequestObject.pushOutputStream(oStringWriter, null);
				needToPopStream = true;
			}
			String element = page.getRootElement();
			// resolve the element name
			element = resolveElement(element);
			// probably a coding error to have page controllers
			// that do not specify valid element names!
			FTValList defaultVariables = new FTValList();
			// An unknown or invalid root element fails as CANNOT_LOCATE_ELEMENT and the page is
			// marked not cached.
			if (!prepareElement(element, true, defaultVariables)) {
				String sMsg = "Element not found " + element; //NON-NLS-1$
				setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
				throw new ContentServerException(ContentServerException.ErrorCode.CANNOT_LOCATE_ELEMENT, sMsg,
						getErPage());
			}
			// Element defaults collected by prepareElement are added first; the list is then
			// emptied so it can carry the page's defaults.
			if (defaultVariables.size() > 0) {
				addInputVariables(defaultVariables, false);
				defaultVariables.removeAll();
			}

			Map<String,String> defaultArgs = page.getDefaultArguments();

			// Check if the page is post only
			boolean postOnly = Boolean.parseBoolean(defaultArgs.get(POST_ONLY)); // If not there, then it will return false which is OK.
			try {
				// The failure is thrown and caught at once so it leaves as a
				// ContentServerException with REQUEST_AUTHENTICATION_FAILURE.
				if (postOnly && ("GET".equals(iRequestObject.getMethod()) || "HEAD".equals(iRequestObject.getMethod()))) { //NON-NLS-1$ //NON-NLS-2$
					getReqAuthLog().error("Found incorrect request method (GET/HEAD) when the element ("+page.toString()+")" +
					" is set to work with POST only");
					getReqAuthLog().error("Bad Request: Invalid Request");
					throw new Exception("Found incorrect request method (GET/HEAD) when the element ("+page.toString()+")" +
					" is set to work with POST only" );
				}
			} catch (Exception ex) {
				throw new ContentServerException(ex.getMessage(), ex, ContentServerException.ErrorCode.REQUEST_AUTHENTICATION_FAILURE);
			}
			
			// Input variables from pagedata
			defaultVariables.putAll(page.getDefaultArguments());
			addInputVariables(defaultVariables, false);

			// set the cache-control header in case one is set as a variable
			String cacheControl = param("cs.cachecontrol");
			if (Utilities.goodString(cacheControl)) {
				streamResultHeader(CACHE_CONTROL, cacheControl); 
			}
			// Send the device type as a response header
			String dValue = getICS().GetVar("d"); //NON-NLS-1$
	        if (ftUtil.goodString(dValue) && !iRequestObject.isCommitted() && ftUtil.isAllowedHeader(dValue)) {
	            streamResultHeader("device_type", dValue); //NON-NLS-1$
	        } 

			// if any sub-element disabled caching, the page will not be cached.
			if (!evalTemplate(element, true, null)) {
				String sMsg = "Unable to evaluate element " + element; //NON-NLS-1$
				if (mbCurrentPageCaching) {
					sMsg = sMsg + ", aborting page cache attempt"; //NON-NLS-1$
				}
				forceNoCache();
				setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
				throw new ContentServerException(ContentServerException.ErrorCode.UNABLE_TO_EVAL_ELEMENT, sMsg,
						getErPage());
			}

			// record dependency for a/b test assets
			String ab = param("ab"); //NON-NLS-1$
			if (ftUtil.goodString(ab) && iitemlist != null) {

				String[] tests = ab.split("[|]"); //NON-NLS-1$
				for (String t : tests) {
					String a[] = t.split("[-]"); //NON-NLS-1$
					if (a.length == 2) {
						try {
							new Long(a[0]);
							iitemlist.recordItem(getICS(), "asset-" + a[0] + ":WCS_ABTest"); //NON-NLS-1$ //NON-NLS-2$
						} catch (NumberFormatException e) {
						}
					}
				}
			}

			// Recorded only while still caching, so the stored entry can be invalidated when a
			// template or a controller dependency changes. Controller items with a blob key go in
			// as blobs, the rest with their dates.
			if (mbCurrentPageCaching) {
				// The code below logs deps on the Template because it is useful for invalidation of pages
				// This is done only if the CSElement / Template / SiteEntry tables exist in Sites, 
				// meaning we are NOT in the installer.
				_logTemplateIdDep(getICS(), iitemlist, page.toString(), false ); 

				if(null!=controllerItems){
					for(IItem iItem:controllerItems){
						if(null!=iItem.getBlobKey()){
							iitemlist.recordBlob(getICS(), iItem.getID(), iItem.getBlobKey());
						}else {
							iitemlist.recordItem(getICS(), iItem.getID(), iItem.getTime(),iItem.getStartDate(),iItem.getEndDate());	
						}
					}
				}


			}

			// A stopped engine means partial output, so it is never reported as cached.
			if (engineKilled()) {
				setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
			} else {
				setCacheStatus(ftCacheStatus.STATUS_CACHED);
			}
			// The capture stream is popped before writing so the text goes to the outer stream,
			// and needToPopStream is cleared so the finally block does not pop a second time.
			if (oStringWriter != null) {
				//we are done processing the current page
				iRequestObject.popOutputStream();
				needToPopStream = false;

				//Keep the string cached
				String sData = oStringWriter.toString();
				writeBytes(sData);

				if (iitemlist != null) {
					iitemlist.requestEnd(getICS(), true);
				}

				if (engineKilled()) {
					setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
				}

				// An element may have called forceNoCache during evaluation; then nothing is
				// stored and only blob dependencies are kept.
				if (mbCurrentPageCaching) {
					if (param("cs.contenttype") != null) //NON-NLS-1$
					{
						grabLocalHeaders().setValString("Content-Type".toLowerCase(), param("cs.contenttype")); //NON-NLS-1$ //NON-NLS-2$
					}

					Date mtime = new Date();
					final Date etime;

					// The base expiry comes from the SS cache info for SS clients and from the CS
					// cache info otherwise; ItemHelper.getEarliestDate can then move it earlier
					// according to the recorded items.
					if (clientIsSS()) {
						etime = page.getSSCacheInfo().expireDate();
					} else {
						etime = page.getCSCacheInfo().expireDate();
					}

					String header = ftUtil.stringFromMap(grabLocalHeaders(), true);

					Date edate = etime;


					//check input item dependents  min(cacheinfo.time, mindate.items)
					edate = ItemHelper.getEarliestDate(iitemlist, etime);

					String pid = null;
					// Empty output is never stored: the expiry sent to SS becomes now, pid stays
					// null, and the page is logged as not added and marked not cached.
					if (!Utilities.goodString(sData)) {
						edate = new Date();
						getPageCacheLog().info("Forcing short expire time on " + mPageCacheKey + ". The page had zero length.");    //NON-NLS-1$ //NON-NLS-2$
					} else {

						pid = getSysPage().addPage(mPageCacheKey, header, sData, mtime, edate);
					}
					sendPageExpireDateToSS(edate, rssParams);
					sendLastModTimeToSS(new Date(), rssParams);
					if (pid != null) {
						getPageCacheLog().debug("Added page " + mPageCacheKey + " to cache"); //NON-NLS-1$ //NON-NLS-2$
					} else {
						setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
						getPageCacheLog().error("Unable to add page " + mPageCacheKey + " to cache"); //NON-NLS-1$ //NON-NLS-2$
					}
				} else {
					setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
					getPageCacheLog()
					.debug("After evaluating current page " + mPageCacheKey + " determined it cannot be cached. Recording only blob dependencies for this page."); //NON-NLS-1$ //NON-NLS-2$
					recordBlobList();
				}
			} else {
				setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
				getPageCacheLog().debug(
						"Current page " + mPageCacheKey + " is not cached. Recording only blob dependencies for this page."); //NON-NLS-1$ //NON-NLS-2$
				recordBlobList();
			}
		} finally {
			// Runs on every path: a capture stream still pushed is popped, the item list is taken
			// off the ICS stack and the PAGE logging value is removed.
			if (needToPopStream) {
				iRequestObject.popOutputStream();
			}
			if (iitemlist != null) {
				getICS().PopObj("COM.AldeNo.Interfaces.IItemList"); //NON-NLS-1$
			}
			LoggingContextFactory.getLoggingContext().remove("PAGE"); //NON-NLS-1$
		}

		// When caching ended off but the SS cache info allows caching, the page is marked not
		// cached so the SS client does not keep a copy that the cache manager could not flush. The
		// message is logged at debug when CS caching was configured (something aborted it) and at
		// warn when it was not.
		if (clientIsSS() && !mbCurrentPageCaching) {
			CacheInfo csci = page.getCSCacheInfo();
			CacheInfo ssci = page.getSSCacheInfo();
			if (ssci.cacheable()) {
				setCacheStatus(ftCacheStatus.STATUS_NOTCACHED);
				StringBuilder bf = new StringBuilder("Page '").append(page); //NON-NLS-1$
				bf.append("' will not be cached on CS "); //NON-NLS-1$
				bf.append("but it might have been cached on SS.  "); //NON-NLS-1$
				bf.append("CS cacheinfo:  '").append(page.getCSCacheInfo()).append("', "); //NON-NLS-1$ //NON-NLS-2$
				bf.append("SS cacheinfo:  '").append(page.getSSCacheInfo()).append("',  "); //NON-NLS-1$ //NON-NLS-2$
				bf.append("Page cache key:  '").append(page.getCacheKey(variables, false)).append("'.  "); //NON-NLS-1$ //NON-NLS-2$
				bf.append("If this were to have occurred, CacheManager would not have been able to flush this page.  "); //NON-NLS-1$
				bf.append("CS is therefore disabling caching for this page on SS.  "); //NON-NLS-1$
				if (csci.cacheable()) {
					bf.append("It appears that something occurred during page evaluation "); //NON-NLS-1$
					bf.append("(such as a call to DisableCache(), DisableFragmentCache(), "); //NON-NLS-1$
					bf.append("or ThrowException()) "); //NON-NLS-1$
					bf.append("or in the environment (including the current time, or "); //NON-NLS-1$
					bf.append("if the page's URLs were rewritten by the application server "); //NON-NLS-1$
					bf.append("to encode session IDs) that "); //NON-NLS-1$
					bf.append("caused caching on CS to abort.  "); //NON-NLS-1$
					getPageCacheLog().debug(bf);
				} else {
					bf.append("The page is not configured to be cached on CS.  "); //NON-NLS-1$
					bf.append("Verify the SiteCatalog entry for this page."); //NON-NLS-1$
					getPageCacheLog().warn(bf);
				}
			}
		}
		return iitemlist;
	}

	// Blobs are added only when an item list is on the ICS stack, that is, when inventory is on.
	private void recordBlobList() {
		//nothing to record if inventory is turned off
		IItemList oIItemList;
		if ((oIItemList = (IItemList) getICS().GetObj("COM.AldeNo.Interfaces.IItemList")) != null) { //NON-NLS-1$
			getSysItem().addBlobs(oIItemList);
		}
	}

	// Creates only what is missing; unlike getSiteCatalog, the SiteCatalog made here is not
	// grabbed.
	void verifyEngines() {
		if (mCatEngine == null) {
			mCatEngine = new CatalogEngine(this, accEngine);
		}
		if (mSite == null) {
			mSite = new SiteCatalog(this);
		}
		if (mElems == null) {
			mElems = new ElementCatalog(this);
		}
	}

	// Returns false for an unknown element, and also for an invalid one (with an error line
	// written when msg is true). For a valid element it fills vList with defaults unless the
	// preview manager merged them by tid (template) or eid, then pushes the name on mElements. An
	// element with neither id during preview gets a __NOTAASSET__ marker on the ICS stack, which
	// the next evaluation pops to bypass preview content.
	protected boolean prepareElement(String element, boolean msg, FTValList vList) {
		boolean result = false;

		if (!mElems.isElement(element)) {
			getGenericLog().debug("Element not found " + element); //NON-NLS-1$
		} else {
			result = mElems.isElementValid(element);
			if (!result) {
				if (msg) {
					dump(ftHTML.breakthis("Invalid element " + element)); //NON-NLS-1$
				}
			} else {
				if (vList != null) {

					getGenericLog().debug("Adding element default arguments to variable scope for " + element); //NON-NLS-1$
					boolean merge=false;

					//check for argument merging
					if(pMgr!=null && pMgr.isPreview()){

						String elementId  = mElems.getElementArgumentValue(element, "tid"); //NON-NLS-1$
						if(ftUtil.goodString(elementId)){
							merge=pMgr.manageArguments(elementId, vList, true);
						} else {
							elementId  = mElems.getElementArgumentValue(element, "eid");  //NON-NLS-1$
							if(ftUtil.goodString(elementId)){
								merge=pMgr.manageArguments(elementId, vList, false);	
							} else {
								// Not an associated asset, don't try to load argument. 
								getICS().PushObj("__NOTAASSET__", "true");  //NON-NLS-1$//NON-NLS-2$
							}
						}
					} 
					if(!merge){ mElems.defaultCriteria(element, vList); }
				}
				mElements.push(element);
			}
		}

		return result;
	}

	// Element defaults are added even when preparation fails. Caller params from the csmarkup
	// argument are added after them with the other flag. Every exception from evaluation is logged
	// and turned into false, so callers only see the return value and the error code.
	public final boolean processElement(String element, FTValList params) {
		element = resolveElement(element);
		FTValList vList = new FTValList();
		boolean result = prepareElement(element, false, vList);

		addInputVariables(vList, false);
		if (!result) {
			getGenericLog().error("Unable to locate element. Either incorrect file permission or no such element. " + element); //NON-NLS-1$
			setError(-10);
		} else {
			long startTime = getTimeLog().isDebugEnabled() ? System.nanoTime() : 0;
			//this is the param from the csmarkup argument
			if (params != null) {
				addInputVariables(params, true);
			}
			try {
				LoggingContextFactory.getLoggingContext().setValue("ELEMENT", element); //NON-NLS-1$
				if (!evalTemplate(element, true, params)) {
					getGenericLog().error("Unable to evaluate element " + element); //NON-NLS-1$
					setError(-12);
					result = false;
				}
			} catch (ContentServerException ex) {
				getGenericLog().error("Unable to evaluate template " + ex, ex); //NON-NLS-1$
				result = false;
			} catch (Exception exception) {
				getGenericLog().error("Unable to evaluate template " + exception, exception); //NON-NLS-1$
				result = false;
			} finally {
				if (getTimeLog().isDebugEnabled()) {
					// nanoTime difference divided by 1000, so the figure is in microseconds.
					getTimeLog().debug(
							element + " took " + (System.nanoTime() - startTime) / 1000 + "us to execute."); //NON-NLS-1$ //NON-NLS-2$
				}
				LoggingContextFactory.getLoggingContext().remove("ELEMENT"); //NON-NLS-1$
			}
		}
		return result;
	}

	// Keeps the text before the first space, then trims. Example: "foo bar" gives "foo"; " foo
	// bar" has its space at index 0, so nothing is cut and the result is "foo bar".
	private final String dotParam(String s) {
		int i = s.indexOf(" "); //NON-NLS-1$
		if (i > 0) {
			s = s.substring(0, i);
		}
		return s.trim();
	}

	// constants for processCSbuiltIn()

	private static final List csvector = new ArrayList(32);

	static final int cssqldate = 0;
	static final int cswheredate = 1;
	public static final int csdate = 2;
	public static final int csday = 3;
	public static final int csmon = 4;
	public static final int csddate = 5;
	public static final int csyear = 6;
	public static final int cshour24 = 7;
	public static final int cshour = 8;
	public static final int csmin = 9;
	public static final int csampm = 10;
	public static final int csuniqueid = 11;
	public static final int csisexport = 12;
	public static final int csbrowser = 13;
	public static final int cssystemassetsroot = 14;
	private static final int csioerror = 15;
	private static final int csheader = 16;
	private static final int cshttps = 17;
	private static final int cspathinfo = 18;
	private static final int csquerystring = 19;
	private static final int csremoteaddr = 20;
	private static final int csremotehost = 21;
	private static final int csrequestmethod = 22;
	private static final int csservername = 23;
	private static final int csserverport = 24;
	private static final int csserverprotocol = 25;
	private static final int csempty = 26;
	private static final int cselementname = 27;
	public static final int csproperty = 28;
	public static final int cscachefile = 29;
	public static final int cstbldir = 30;
	private static final int csrequestparams = 31;

	static {
		csvector.add("CS.SQLDate"); //NON-NLS-1$
		csvector.add("CS.WhereDate"); //NON-NLS-1$
		csvector.add("CS.Date"); //NON-NLS-1$
		csvector.add("CS.Day"); //NON-NLS-1$
		csvector.add("CS.Mon"); //NON-NLS-1$
		csvector.add("CS.DDate"); //NON-NLS-1$
		csvector.add("CS.Year"); //NON-NLS-1$
		csvector.add("CS.Hour24"); //NON-NLS-1$
		csvector.add("CS.Hour"); //NON-NLS-1$
		csvector.add("CS.Min"); //NON-NLS-1$
		csvector.add("CS.AMPM"); //NON-NLS-1$
		csvector.add("CS.UniqueID"); //NON-NLS-1$
		csvector.add("CS.IsExporting"); //NON-NLS-1$
		csvector.add("CS.Browser"); //NON-NLS-1$
		csvector.add("CS.SystemAssetsRoot"); //NON-NLS-1$
		csvector.add("CS.IOError"); //NON-NLS-1$
		csvector.add("CS.Header"); //NON-NLS-1$
		csvector.add("CS.HTTPS"); //NON-NLS-1$
		csvector.add("CS.PATH_INFO"); //NON-NLS-1$
		csvector.add("CS.QUERY_STRING"); //NON-NLS-1$
		csvector.add("CS.REMOTE_ADDR"); //NON-NLS-1$
		csvector.add("CS.REMOTE_HOST"); //NON-NLS-1$
		csvector.add("CS.REQUEST_METHOD"); //NON-NLS-1$
		csvector.add("CS.SERVER_NAME"); //NON-NLS-1$
		csvector.add("CS.SERVER_PORT"); //NON-NLS-1$
		csvector.add("CS.SERVER_PROTOCOL"); //NON-NLS-1$
		csvector.add("CS.Empty"); //NON-NLS-1$
		csvector.add("CS.elementname"); //NON-NLS-1$
		csvector.add("CS.Property"); //NON-NLS-1$
		csvector.add("CS.CacheFile"); //NON-NLS-1$
		csvector.add("CS.CatalogDir"); //NON-NLS-1$
		csvector.add("CS.REQUESTPARAMS"); //NON-NLS-1$
	}

	// Names that getBuiltIn(int) resolves when the superclass's getBuiltIn returns null.
	private static final Map m_mBuiltIn = new HashMap();

	static {
		m_mBuiltIn.put("CS.SQLDate", new Integer(cssqldate)); //NON-NLS-1$
		m_mBuiltIn.put("CS.WhereDate", new Integer(cswheredate)); //NON-NLS-1$
		m_mBuiltIn.put("CS.Date", new Integer(csdate)); //NON-NLS-1$
		m_mBuiltIn.put("CS.Day", new Integer(csday)); //NON-NLS-1$
		m_mBuiltIn.put("CS.Mon", new Integer(csmon)); //NON-NLS-1$
		m_mBuiltIn.put("CS.DDate", new Integer(csddate)); //NON-NLS-1$
		m_mBuiltIn.put("CS.Year", new Integer(csyear)); //NON-NLS-1$
		m_mBuiltIn.put("CS.Hour24", new Integer(cshour24)); //NON-NLS-1$
		m_mBuiltIn.put("CS.Hour", new Integer(cshour)); //NON-NLS-1$
		m_mBuiltIn.put("CS.Min", new Integer(csmin)); //NON-NLS-1$
		m_mBuiltIn.put("CS.AMPM", new Integer(csampm)); //NON-NLS-1$
		m_mBuiltIn.put("CS.IsExporting", new Integer(csisexport)); //NON-NLS-1$
		m_mBuiltIn.put("CS.IOError", new Integer(csioerror)); //NON-NLS-1$
		m_mBuiltIn.put("CS.elementname", new Integer(cselementname)); //NON-NLS-1$
		m_mBuiltIn.put("CS.CacheFile", new Integer(cscachefile)); //NON-NLS-1$
	}

	// Drops everything up to and including the first '.', so "X.value" yields "value"; without a
	// dot indexOf gives -1 and the whole string is used. Any exception is logged and sets an
	// error.
	public void setUserDate(String s) {
		try {
			int i = s.indexOf('.');
			s = s.substring(i + 1);
			setUserDateFromStr(s);
		} catch (Exception exception) {
			getGenericLog().error("Exception in setting user date to " + s, exception); //NON-NLS-1$
			setError(-100);
		}
	}

	// Empty input clears the user date; an unparsable one keeps the previous date and sets an
	// error.
	public void setUserDateFromStr(String s) {
		if (ftUtil.emptyString(s)) {
			mUserdate = null;
		} else {
			Calendar cal = ftUtil.dbDateFromDate(s);

			if (cal != null) {
				mUserdate = cal.getTime();
			} else {
				getGenericLog().debug("Error setting user date from " + s); //NON-NLS-1$
				setError(-106);
			}
		}
	}

	// Replaces the CS built-ins (CS.Header.name, CS.REMOTE_ADDR, CS.Date, CS.Property.name ...)
	// too, all of them before the variables and lists, so that no value brings one in.
	public String doStandardReplace(String s, BoolStatus bStatus) {
		if (s == null)
			return null;
		FStringBuffer fb = new FStringBuffer(s);
		processCSbuiltins(fb, true);
		processCSbuiltins(fb, false);
		return super.doStandardReplace(fb.toString(), bStatus);
	}

	// With beforeVariables true it scans names at indexes below csproperty, which covers dates,
	// request data and CS.elementname; otherwise only CS.Property, CS.CatalogDir and
	// CS.REQUESTPARAMS. It returns true when any replacement changed the buffer and stops scanning
	// once no "CS." remains.
	protected boolean processCSbuiltins(FStringBuffer fbuf, boolean beforeVariables) {
		boolean b = false;
		int csindex;
		int cslen;
		mBS.value = false;

		csindex = 0;
		cslen = csvector.size();

		// only do builtins like date, time, etc...
		// before parameter replacement is done. this
		// is because we assume that the user may have
		// a parameter value called date, and development conventions
		// dictate that a leading "CS" be prepended to denote
		// access to content server identifiers

		if (!beforeVariables) {
			csindex = csproperty;
		} else {
			cslen = csproperty;
		}
		for (int save = csindex, i = 0; csindex < cslen; csindex++) {
			String csname = (String) csvector.get(csindex);
			i = fbuf.indexOf(csname);
			if (i >= 0) {
				switch (csindex) {
				case cssqldate:
				case cswheredate: {
					// db-dependence on date (SQL92 in this case again)
					Calendar cal = new GregorianCalendar();
					cal.setTime(mUserdate != null ? mUserdate : new Date());
					String replacewith = ftUtil.sqlDate(cal);

					// do the date picture thing on WhereDate
					if (csindex == cswheredate) {
						String sdate = getProperty("cc.datepicture"); //NON-NLS-1$
						if (ftUtil.goodString(sdate)) {
							// The padded picture has "$date" replaced by the SQL date. Example: a
							// picture of "d($date)" yields " d(<sqldate>) ".
							sdate = " " + sdate + " ";  // pad with blanks to differentiate the parameter //NON-NLS-1$ //NON-NLS-2$
							replacewith = ftUtil.replaceString(sdate, "$date", replacewith); //NON-NLS-1$
						}
					}
					fbuf.replaceAll(i, csname, replacewith, mBS);
					break;
				}
				case csdate:
				case csday:
				case csmon:
				case csddate:
				case csyear:
				case cshour24:
				case cshour:
				case csmin:
				case csampm: {
					fbuf.replaceAll(i, csname, getBuiltIn(csname, null), mBS);
					break;
				}
				// replaceString swaps one occurrence at a time, and the loop repeats until none is
				// left, so each occurrence gets its own genID value.
				case csuniqueid: {
					// maybe duplicate values in nested elements
					do {
						fbuf.replaceString(csname, genID(), mBS);
						if (mBS.value) {
							b = true;
						}
					} while (fbuf.indexOf(csname) >= 0);
					break;
				}
				case csisexport: {
					String t = "false"; //NON-NLS-1$
					String isExporting = param("ExpIsExporting"); //NON-NLS-1$
					if (ftUtil.goodString(isExporting)) {
						t = isExporting;
					}
					fbuf.replaceAll(i, csname, t, mBS);
					break;
				}
				case csioerror:
					// before putting in IsError, check the application server for errors
					fbuf.replaceAll(i, csname, ioError() ? "true" : "false", mBS); //NON-NLS-1$ //NON-NLS-2$
					break;
				// Takes the token up to the next space and uses what follows "CS.Header." as the
				// header name. Example: "CS.Header.Accept rest" replaces "CS.Header.Accept" with
				// the value for "Accept".
				case csheader: {
					String wholeString = fbuf.substring(i);
					// parse out the param name
					int j = wholeString.indexOf(' ');
					if (j > 0) {
						wholeString = wholeString.substring(0, j).trim();
					}

					String replace = wholeString.substring(csname.length() + 1);
					fbuf.replaceString(wholeString, getBuiltIn(csname, replace), mBS);
					break;
				}
				case csbrowser:
					fbuf.replaceString(csname, GetBrowserType(), mBS);
					break;
				case cssystemassetsroot:
					fbuf.replaceString(csname, assetDir(), mBS);
					break;
				case cselementname:
				case cshttps:
				case cspathinfo:
				case csquerystring:
				case csremoteaddr:
				case csremotehost:
				case csrequestmethod:
				case csservername:
				case csserverport:
				case csserverprotocol:
				case csempty:
				case cscachefile:
				case csrequestparams: {
					fbuf.replaceString(csname, getBuiltIn(csname, null), mBS);
					break;
				}
				// Same token parsing as CS.Header; the name selects a property or a catalog doc
				// base, and a missing value becomes the empty string.
				case csproperty:
				case cstbldir: {
					String wholeString = fbuf.substring(i);
					// parse out the param name
					int j = wholeString.indexOf(' ');
					if (j > 0) {
						wholeString = wholeString.substring(0, j).trim();
					}
					String replace = wholeString.substring(csname.length() + 1);
					if (csindex == csproperty) {
						replace = getProperty(replace);
					} else {
						//cstbldir
						replace = sysInfo.getDocBase(replace);
					}
					if (replace == null) {
						replace = ""; //NON-NLS-1$
					}
					fbuf.replaceString(wholeString, replace, mBS);
					break;
				}
				}
			}
			if (mBS.value) {
				b = true;
			}
			// Stops early once no "CS." token is left, so later names are not searched.
			if (fbuf.indexOf("CS.") < 0) { //NON-NLS-1$
				break;
			}
		}
		return b;
	}

	// The superclass gets the first chance; the local table is consulted only when it returns null
	// and the name is listed in m_mBuiltIn.
	protected final String getBuiltIn(String sName, String sData) {
		String result;
		Integer oInteger;

		if ((result = super.getBuiltIn(sName, sData)) == null && (oInteger = (Integer) m_mBuiltIn.get(sName)) != null) {
			result = getBuiltIn(oInteger.intValue());
		}
		return result;
	}

	// Returns null for codes without a case here; the date parts come from ftUtil.partFromDate on
	// the user date or the current time.
	private final String getBuiltIn(int iValue) {
		String result = null;

		switch (iValue) {
		case cssqldate: {
			Calendar cal = new GregorianCalendar();
			cal.setTime(mUserdate != null ? mUserdate : new Date());
			result = ftUtil.sqlDate(cal);
			break;
		}
		case cswheredate: {
			// db-dependence on date (SQL92 in this case again)
			Calendar cal = new GregorianCalendar();
			cal.setTime(mUserdate != null ? mUserdate : new Date());
			result = ftUtil.sqlDate(cal);
			// do the date picture thing on WhereDate
			String sdate = getProperty("cc.datepicture"); //NON-NLS-1$
			if (ftUtil.goodString(sdate)) {
				sdate = " " + sdate + " "; // pad with blanks to differentiate the parameter //NON-NLS-1$ //NON-NLS-2$
				result = ftUtil.replaceString(sdate, "$date", result); //NON-NLS-1$
			}
			break;
		}
		case csdate:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 1);
			break;
		case csday:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 2);
			break;
		case csmon:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 3);
			break;
		case csddate:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 4);
			break;
		case csyear:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 5);
			break;
		case cshour24:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 7);
			break;
		case cshour:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 6);
			break;
		case csmin:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 8);
			break;
		case csampm:
			result = ftUtil.partFromDate(mUserdate != null ? mUserdate : new Date(), 9);
			break;
		case csisexport: {
			result = param("ExpIsExporting"); //NON-NLS-1$
			if (!ftUtil.goodString(result)) {
				result = "false"; //NON-NLS-1$
			}
			break;
		}
		case csioerror:
			// before putting in IsError, check the application server for errors
			result = ioError() ? "true" : "false"; //NON-NLS-1$ //NON-NLS-2$
			break;
		// An empty element stack throws EmptyStackException, which is turned into "Unknown ".
		case cselementname:
			try {
				result = (String) mElements.peek();
			} catch (Exception e) {
				result = "Unknown "; //NON-NLS-1$
			}
			break;
		// CS.CacheFile only logs a warning and yields null.
		case cscachefile:
			getGenericLog().warn("The built in variable CS.CacheFile is no longer supported"); //NON-NLS-1$
			break;
		}

		return result;
	}

	// A controller runs only when params contain pageName. Controller markup is written, true is
	// returned, and no element runs or is popped. A controller redirect changes which element is
	// evaluated, and its dependencies are recorded into the current item list. The element is then
	// dispatched on its catalog type. Afterward controller attributes are removed, the
	// thick-client end marker is written and the element is popped from mElements.
	protected boolean evalTemplate(String sName, boolean bExecute, FTValList params) throws ContentServerException {
		boolean result = false;
		getGenericLog().debug(">>>>>>>>>>> Start evaluating element " + sName); //NON-NLS-1$

		// 用于存储由ft controller生成的控制器–视图数据
		List<String> keysToClean = new ArrayList<String>();

		/**
		 * If we have controller data then this controller will be
		 * acting as the controller, model and the view.
		 */
		ModelAndView modelAndView=null;
		if ((params!=null) && params.containsKey(PAGENAME)) {			
			modelAndView=processController(params.getValString(PAGENAME), keysToClean, false, null, Collections.EMPTY_MAP);
		}


		/**
		 * If the modelAndView indicates there is some text for the viewMarkup,
		 * then we render the view and return the results
		 */		
		if(null!= modelAndView && Utilities.goodString(modelAndView.getViewMarkup())){
			writeBytes(modelAndView.getViewMarkup());
			result = true;
		}else{

			/**
			 * If the modelAndView tells us there is a redirect and the original request did not
			 * match the request redirect, then set the resolve element id to the redirections target
			 */
			if(null!=modelAndView && Utilities.goodString(modelAndView.getRedirectView()) && !modelAndView.getRedirectView().equals(sName)){
				sName = modelAndView.getRedirectView();
			}
			ftStatusCode fcode = null;
			if (bThickClient) {
				fcode = new ftStatusCode(sName, 0, "$$startElement"); //NON-NLS-1$
				writeBytes(fcode.getString());
			}

			if (getICS() != null) {
				if (modelAndView != null) {
					IItemList iitemlist=(IItemList)getICS().GetObj("COM.AldeNo.Interfaces.IItemList"); //NON-NLS-1$
					List<IItem> controllerItems=null;
					if(null!=modelAndView && null!=modelAndView && modelAndView instanceof DependenciesAwareModelAndView){
						controllerItems = ((DependenciesAwareModelAndView) modelAndView).getDependencies();	
						if(null!=controllerItems){
							for(IItem iItem:controllerItems){
								if(null!=iItem.getBlobKey()){
									iitemlist.recordBlob(getICS(), iItem.getID(), iItem.getBlobKey());
								}else {
									iitemlist.recordItem(getICS(), iItem.getID(), iItem.getTime(),iItem.getStartDate(),iItem.getEndDate());	
								}
							}
						}
					}
				}
			}

			int iType = mElems.getType(sName);
			GregorianCalendar gc1 = null;

			// Type 3 runs through XMLEval. While previewing, the element is loaded from the
			// preview manager's stream and falls back to the catalog copy only when the manager
			// shows the default for a missing revision.
			if (iType == 3) {
				verifyEngines();
				XMLEval evalengine = GetXMLEngine();

				mXMLdepth++;
				if (getTimeLog().isDebugEnabled()) {
					gc1 = new GregorianCalendar(); //overhead only when time debugging
				}

				// The PopObj runs only while previewing (short-circuit), and it consumes the
				// marker prepareElement left for elements without a tid or eid.
				boolean preview = pMgr != null && pMgr.isPreview() && !"true".equals(getICS().PopObj("__NOTAASSET__")); //NON-NLS-1$ //NON-NLS-2$
				boolean zeroRevisionSupport = pMgr != null && pMgr.showDefaultIfNoRevision();
				boolean bLoaded;
				if (preview) {				
					bLoaded = evalengine.loadElement(sName, pMgr.getInputStream());
					if (!bLoaded && zeroRevisionSupport) {
						bLoaded = evalengine.loadElement(sName);
					}
				} else {
					bLoaded = evalengine.loadElement(sName);
				}

				// With bExecute false the element is only loaded, and success is reported whatever
				// the load result.
				if (bExecute) {
					result = evalTheXML(evalengine, bLoaded, sName);
				} else {
					result = true;
				}
				if (gc1 != null) {
					GregorianCalendar gc2 = new GregorianCalendar();
					long deltatime = ftUtil.deltaTime(gc1, gc2);
					getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms."); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
					perfXmlRunTime += deltatime;
					perfXmlRunTemplates++;
				}
				mXMLdepth--;
			} else if (iType == 1) {
				mHTMLdepth++;
				if (getTimeLog().isDebugEnabled()) {
					gc1 = new GregorianCalendar(); //overhead only when time debugging
				}

				verifyEngines();
				ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();
				InputStream in = null;
				boolean preview = pMgr != null && pMgr.isPreview() && !"true".equals(getICS().PopObj("__NOTAASSET__")); //NON-NLS-1$ //NON-NLS-2$
				if (preview) {
					in = pMgr.getInputStream();
					if (in == null && pMgr.showDefaultIfNoRevision()) {
						in = mElems.getElement(sName);
					}
				} else {
					in = mElems.getElement(sName);
				}
				InputStream oInputStream = in;

				if (in != null) {
					if (ftUtil.writeFile(oByteArrayOutputStream, oInputStream)) {
						writeBytes(oByteArrayOutputStream.toString());
					}
					try {
						oInputStream.close();
						result = true;
					} catch (IOException ioe) {
						getGenericLog().error("Exception reading text element " + sName, ioe); //NON-NLS-1$
						result = false;
					}

				}

				if (gc1 != null) {
					GregorianCalendar gc2 = new GregorianCalendar();
					long deltatime = ftUtil.deltaTime(gc1, gc2);
					getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms."); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
					perfHTMLRunTime += deltatime;
					perfHTMLRunTemplates++;
				}

				mHTMLdepth--;
			} else if (iType == 2) {
				mJSPdepth++;
				if (getTimeLog().isDebugEnabled()) {
					gc1 = new GregorianCalendar(); //overhead only when time debugging
				}

				try {
					result = jspExecute(sName) == 1;
				} catch (ClassCastException ce) {
					// error trying to cast the returned object, meaning
					// there's probably no support for ContentServer built-in
					// tags (CS.x). report this.
					writeBytes("ClassCastException - no jsp support:" + ce.getMessage()); //NON-NLS-1$
				} catch (Exception e) {
					writeBytes("Jsp error:" + e.getMessage()); //NON-NLS-1$
				}

				if (gc1 != null) {
					GregorianCalendar gc2 = new GregorianCalendar();
					long deltatime = ftUtil.deltaTime(gc1, gc2);
					getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms."); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
					perfJspRunTime += deltatime;
					perfJspRunTemplates++;
				}

				mJSPdepth--;
			} else if (iType == 4) {
				verifyEngines();
				if (getTimeLog().isDebugEnabled()) {
					gc1 = new GregorianCalendar(); //overhead only when time debugging
				}

				if (bExecute) {
					result = evalJSR233Script(sName);
				} else {
					result = true;
				}
				if (gc1 != null) {
					GregorianCalendar gc2 = new GregorianCalendar();
					long deltatime = ftUtil.deltaTime(gc1, gc2);
					getTimeLog().debug("Executed element " + sName + " in " + deltatime + "ms."); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
					perfGroovyRunTime += deltatime;
					perfGroovyRunTemplates++;
				}
			}

			getGenericLog().debug("<<<<<<<<<< End evaluating element " + sName); //NON-NLS-1$

			// Remove element data from HttpServletRequest 
			if ((params!=null) && params.containsKey(PAGENAME)) {			
				//if we put data as request.setAttribute(), then we need to clean these
				//attributes as soon as we are done using these attributes
				_removeFromRequest(keysToClean);
			}
			if (fcode != null) {
				fcode.setReason("$$endElement"); //NON-NLS-1$
				fcode.setError(result ? 0 : -1);
				writeBytes(fcode.getString());
			}
			mElements.pop();
		}
		return result;
	}


	// The engine is picked by the element's lowercased file extension, and the script sees the ICS
	// under the binding name "ics". Compilable engines run a cached compiled form, others run the
	// cached text. Any failure is logged and rethrown as a RuntimeException; success always
	// returns true.
	private boolean evalJSR233Script(String sName) {
		String fileExt = mElems.getFileExt(sName);
		ScriptEngine scriptEng = ElementCatalog.scriptEngineMgr.getEngineByExtension(fileExt.toLowerCase());
		if (null == scriptEng) {
			throw new IllegalArgumentException("Unable to find scripting engine for element " + sName +
					". Perhaps teh scripting engine that can run ." +
					fileExt+
					" files is not in the classpath?");
		}

		Bindings bind = new SimpleBindings();
		bind.put("ics", this.getICS());
		try {
			if (scriptEng instanceof Compilable) {
				CompiledScript cscript = _lookupCompiledScript((Compilable) scriptEng, sName);
				cscript.eval(bind);
			} else {
				String scriptText = lookupScriptText(sName);
				scriptEng.eval(scriptText, bind);
			}
		} catch (Throwable e) {
			getGenericLog().error("Error executing script " + sName + ". ", e); //NON-NLS-1$ //NON-NLS-2$
			//one place to bail out.
			throw new RuntimeException(e);
		}

		boolean ret = true;
		return ret;
	}

	/**
	 * Look up a script text in the cache.  If it does not exist, then load the
	 * text from the underlying asset store, and add it to the cache.  NB: This
	 * uses the same cache as JSP pages.
	 *
	 * @param elementName
	 * @return the script's code
	 */
	protected String lookupScriptText(String elementName) {
		String script;
		LinkedCache elementCache = mElems.getXMLCache(true);
		if ((script = (String) elementCache.get(elementName)) != null) {
			getJSPLog().debug("Found script " + elementName + " in cache"); //NON-NLS-1$ //NON-NLS-2$
			// When file checks are on and the element changed on disk, both the text and the
			// compiled entry are dropped so neither stale form is reused.
			if (checkFiles()) {
				if (mElems.isExternallyModified(elementName)) {
					getJSPLog().debug("Script " + elementName + " was externally modified"); //NON-NLS-1$ //NON-NLS-2$
					elementCache.remove(elementName);
					elementCache.remove(_getCompiledCodeKey(elementName));
					script = null;
				}
			}
		}

		if (script == null) {
			getJSPLog().debug("Did not find script " + elementName + " in cache"); //NON-NLS-1$ //NON-NLS-2$
			InputStream in = mElems.getElement(elementName);
			try {
				StringWriter writer = new StringWriter();
				IOUtils.copy(in, writer);
				script = writer.getBuffer().toString();
			} catch (IOException e) {
				throw new RuntimeException("Cannot read groovy element " + elementName, e);
			}
		}

		// The text is put back even on a cache hit, which refreshes its entry in the LinkedCache.
		if (script != null) {
			elementCache.put(elementName, script);
		}

		return script;
	}

	// Compiled scripts share the element cache with the script text under a separate key; a miss,
	// or an externally modified element, reads the text and compiles it again.
	protected javax.script.CompiledScript _lookupCompiledScript(
			javax.script.Compilable scriptEng, String sName) throws ScriptException {
		javax.script.CompiledScript ret;
		LinkedCache elementCache = mElems.getXMLCache(true);
		if (null != (ret = (CompiledScript) elementCache
				.get(_getCompiledCodeKey(sName)))) {
			if (checkFiles()) {
				if (mElems.isExternallyModified(sName)) {
					getJSPLog().debug("Script " + sName + " was externally modified"); //NON-NLS-1$ //NON-NLS-2$
					elementCache.remove(_getCompiledCodeKey(sName));
					ret = null;
				}
			}
		}

		if (ret == null) {
			String scriptText = lookupScriptText(sName);
			ret = scriptEng.compile(scriptText);
			elementCache.put(_getCompiledCodeKey(sName), ret);
		}

		return ret;
	}

	// Example: "site/Foo" becomes "site/Foo COMPILED_CODE", which cannot clash with the text entry
	// stored under the bare name.
	private String _getCompiledCodeKey(String sName) {
		return sName + " COMPILED_CODE";
	}

	// Reads the element's full bytes; any error returns null, and the stream is closed on every
	// path.
	protected byte[] getJsp(String sName) {
		byte[] result = null;
		InputStream oInputStream = null;

		try {
			if ((oInputStream = mElems.getElement(sName)) != null) {
				ByteArrayOutputStream oByteArrayOutputStream = new ByteArrayOutputStream();

				if (ftUtil.writeFile(oByteArrayOutputStream, oInputStream)) {
					result = oByteArrayOutputStream.toByteArray();
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				if (oInputStream != null) {
					oInputStream.close();
				}
			} catch (Exception e2) {
			}
		}

		return (result);
	}

	// returns 1 if the JSP ran successfully; error code otherwise
	protected int jspExecute(String sName) {
		int result = 1;
		StringBuffer sbError = new StringBuffer();
		IJSPObject jspObject = null;

		String separator;
		separator = "/"; //NON-NLS-1$
		if (checkFiles()
				&& ftUtil.fileExists(getPathProperty("cs.jsproot") + separator + "envision/cs_workspace" + separator + sName + ".jsp")) //NON-NLS-1$ //NON-NLS-2$
		{
			final String immediateJspPath = getProperty("cs.jsppath") + "envision/cs_workspace" + "/" + sName + ".jsp"; //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$

			jspObject = new IJSP() {
				public int run(ICS ics, StringBuffer sbError) {
					return JSPServices.runJSPObject(ics, this, sbError);
				}

				public boolean reloadIfChanged() {
					return false;
				}

				public void release() {
				}

				public String getErrorMsg() {
					return null;
				}

				public String getPage() {
					return immediateJspPath;
				}

				public void use() {
				}

				public void done() {
				}
			};
		} else {
			LinkedCache linkedElementcache = null;
			ftTimedHashtable elementCache = null;
			// Any value other than "false" selects the LinkedCache; "false" selects the timed
			// hashtable.
			boolean rsCacheOverInCache = !"false".equals(getProperty(ftMessage.rsCacheOverInCache)); //NON-NLS-1$

			final boolean preview = pMgr != null && pMgr.isPreview() && !"true".equals(getICS().PopObj("__NOTAASSET__")); //NON-NLS-1$ //NON-NLS-2$
			final boolean zeroRevisionSupport = pMgr != null && pMgr.showDefaultIfNoRevision();

			if (preview) {
				jspObject = pMgr.deploy(sName, sbError);
			}

			// The cache is used when not previewing, or when the preview deployment returned
			// nothing and the default is shown for a missing revision.
			if (!preview || jspObject == null && zeroRevisionSupport) {
				if (rsCacheOverInCache) {
					linkedElementcache = mElems.getXMLCache(true);
					if ((jspObject = (IJSPObject) linkedElementcache.get(sName)) != null) {
						getJSPLog().debug("Found deployed JSP " + sName + " in cache"); //NON-NLS-1$ //NON-NLS-2$
						if (checkFiles()) {
							if (mElems.isExternallyModified(sName)) {
								getJSPLog().debug("Deployed JSP " + sName + " was externally modified"); //NON-NLS-1$ //NON-NLS-2$
								linkedElementcache.remove(sName);
								jspObject = null;
							} else {
								if (!jspObject.reloadIfChanged()) {
									result = -3303;
									sbError.append("Unable to create jsp file."); //NON-NLS-1$
									getJSPLog().error("Error reloading cached JSP for " + sName); //NON-NLS-1$ //NON-NLS-2$
								}
							}
						}
					} else {
						getJSPLog().debug("Did not find deployed JSP " + sName + " in cache"); //NON-NLS-1$ //NON-NLS-2$
					}
				} else {
					elementCache = mElems.getXMLHash(true);
					try {
						if ((jspObject = (IJSPObject) elementCache.get(sName)) != null) {
							getJSPLog().debug("Found deployed JSP " + sName + " in cache"); //NON-NLS-1$ //NON-NLS-2$
							if (checkFiles()) {
								if (mElems.isExternallyModified(sName)) {
									getJSPLog().debug("Deployed JSP " + sName + " was externally modified"); //NON-NLS-1$ //NON-NLS-2$
									elementCache.remove(sName);
									jspObject = null;
								} else {
									if (!jspObject.reloadIfChanged()) {
										result = -3303;
										sbError.append("Unable to create jsp file."); //NON-NLS-1$
										getJSPLog().error("Error reloading cached JSP for " + sName); //NON-NLS-1$ //NON-NLS-2$
									}
								}
							}
						} else {
							getJSPLog().debug("Did not find deployed JSP " + sName + " in cache"); //NON-NLS-1$ //NON-NLS-2$
						}
					} catch (Exception exception) {
						result = -3302;
						sbError.append("Internal error - Invalid object in template hash!"); //NON-NLS-1$
						getJSPLog().error("Exception loading JSP object for " + sName + " from cache: ", exception); //NON-NLS-1$ //NON-NLS-2$
					}
				}
			}

			// The cache is checked again inside the lock, so a thread that waited uses the object
			// another thread just deployed instead of deploying it a second time.
			if (jspObject == null && result == 1) {
				byte[] abData;

				synchronized (m_iJspDeploy) {
					if (rsCacheOverInCache) {
						if ((jspObject = (IJSPObject) linkedElementcache.get(sName)) == null) {
							getJSPLog().debug("Attempt to load data for JSP " + sName); //NON-NLS-1$
							if ((abData = getJsp(sName)) != null) {
								getJSPLog().debug("Deploying JSP element " + sName); //NON-NLS-1$
								if ((jspObject = ((CS) getICS()).deployJSPData(abData, sName, null, sbError)) != null) {
									linkedElementcache.put(sName, jspObject);
								} else {
									result = getError();
									getJSPLog().error("Error " + result + " on deployment of JSP element " + sName + ": " + sbError.toString()); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
								}
							} else {
								result = -3307;
								getJSPLog().error("Error unable to load data for JSP element " + sName); //NON-NLS-1$
							}
						}
					} else {
						if ((jspObject = (IJSPObject) elementCache.get(sName)) == null) {
							getJSPLog().debug("Attempt to load data for JSP " + sName); //NON-NLS-1$
							if ((abData = getJsp(sName)) != null) {
								getJSPLog().debug("Deploying JSP element " + sName); //NON-NLS-1$
								if ((jspObject = ((CS) getICS()).deployJSPData(abData, sName, null, sbError)) != null) {
									elementCache.put(sName, jspObject);
								} else {
									result = getError();
									getJSPLog().error("Error " + result + " on deployment of JSP element " + sName + ": " + sbError.toString()); //NON-NLS-1$ //NON-NLS-2$ //NON-NLS-3$
								}
							} else {
								result = -3307;
								getJSPLog().error("Error unable to load data for JSP element " + sName); //NON-NLS-1$
							}
						}
					}
				}
			}
		}

		// The JSP runs only when an object was found or deployed and no earlier step set an error
		// code.
		if (jspObject != null && result == 1) {
			getJSPLog().debug("Attempting to run JSP " + sName); //NON-NLS-1$
			result = jspObject.run(getICS(), sbError);
		}
		if (result != 1) {
			String msg = sbError.toString();
			getJSPLog().error("Failure executing JSP" + sName + " " + msg); //NON-NLS-1$ //NON-NLS-2$
			if (getJSPLog().isDebugEnabled()) {
				ftStatusCode fcode = new ftStatusCode();
				fcode.setResult(false);
				fcode.setReason("$$elementError");    //NON-NLS-1$
				fcode.setCommand(msg);
				getJSPLog().debug(fcode.getString());
			}
		}

		return (result);
	}

	// The first matching substring decides the test, so the order of checks matters. A tag with no
	// known test, or one that throws, is returned unchanged.
	public String processIsVar(String tag) {
		try {
			if (tag.indexOf("IsVariable") >= 0) { //NON-NLS-1$
				return isVar(tag, var);
			} else if (tag.indexOf("IsElement") >= 0) { //NON-NLS-1$
				return isVar(tag, ielement);
			} else if (tag.indexOf("IsSessionVariable") >= 0) //NON-NLS-1$
			{
				return isVar(tag, svar);
			} else if (tag.indexOf("IsList") >= 0) //NON-NLS-1$
			{
				return isVar(tag, list);
			} else if (tag.indexOf("IsCounter") >= 0) //NON-NLS-1$
			{
				return isVar(tag, icounter);
			} else {
				int i;

				if ((i = tag.indexOf("IsError")) >= 0) //NON-NLS-1$
				{
					return isError(tag, i) ? "true" : "false";    //NON-NLS-1$ //NON-NLS-2$
				} else if (tag.indexOf("IsTree") >= 0) //NON-NLS-1$
				{
					return isVar(tag, itree);
				} else if (tag.indexOf("IsObject") >= 0) //NON-NLS-1$
				{
					return isVar(tag, iobject);
				} else if (tag.indexOf("IsCatalog") >= 0) //NON-NLS-1$
				{
					return isVar(tag, isCatalog);
				} else if (tag.indexOf("IsTracked") >= 0) //NON-NLS-1$
				{
					return isVar(tag, isTracked);
				}
			}
		} catch (Exception e) {
		}
		return (tag);
	}

	// The name is the text after the first '.', cut at a space. Example: "IsList.rows more" tests
	// the list "rows". Tree and object checks compare sysInfo.getTableState with the value each
	// type expects. Any failure logs, sets an error and yields "false".
	public String isVar(String tag, int type) {
		try {
			int i = tag.indexOf('.');
			String value = dotParam(tag.substring(i + 1)).trim();

			if (type == svar) {
				return ssparam(value) == null ? "false" : "true"; //NON-NLS-1$ //NON-NLS-2$
			} else if (type == var) {
				return variables.containsKey(value) ? "true" : "false"; //NON-NLS-1$ //NON-NLS-2$
			} else if (type == list) {
				return getList(value) == null ? "false" : "true"; //NON-NLS-1$ //NON-NLS-2$
			} else if (type == icounter) {
				return getCounter(value) != null ? "true" : "false"; //NON-NLS-1$ //NON-NLS-2$
			} else if (type == ielement) {
				return isElement(value) ? "true" : "false"; //NON-NLS-1$ //NON-NLS-2$
			} else if (type == itree || type == iobject) {
				// evaluates either to table not there (0) or to the right value
				int tt = sysInfo.getTableState(value);
				if (type == itree && tt == 3) {
					return "true"; //NON-NLS-1$
				}
				if (type == iobject && tt == 4) {
					return "true"; //NON-NLS-1$
				} else {
					return "false"; //NON-NLS-1$
				}
			} else if (type == isCatalog) {
				return sysInfo.IsCatalog(value) ? "true" : "false"; //NON-NLS-1$ //NON-NLS-2$
			} else if (type == isTracked) {
				return isTracked(value) ? "true" : "false"; //NON-NLS-1$ //NON-NLS-2$
			} else {
				throw new Exception("Unknown IS type! [" + tag + "]");    //NON-NLS-1$ //NON-NLS-2$
			}
		} catch (Exception exception) {
			getGenericLog().error("Exception evaluating is built in " + tag, exception); //NON-NLS-1$
			setError(-100);
			return "false"; //NON-NLS-1$
		}
	}

	// Variables in the text after the first '.' are replaced before the column check, so a
	// list.column name can be built from variables.
	public String isColumn(String tag) {
		String sRes = "false"; //NON-NLS-1$

		try {
			int i = tag.indexOf('.');
			String value = dotParam(tag.substring(i + 1)).trim();
			String theRealString = replaceVariables(value, new BoolStatus());
			if (hasColumn(theRealString)) {
				sRes = "true"; //NON-NLS-1$
			}
		} catch (Exception exception) {
			getGenericLog().error("Exception processing isColumn " + tag, exception); //NON-NLS-1$
			setError(-100);
		}
		return sRes;
	}

	public final boolean isElement(String sName) {
		return mElems.isElement(sName);
	}

	// Expects "list.column": "rs.NAME" looks up list "rs" and compares each column name to "NAME"
	// exactly. Without a dot, or with the dot first, it returns false.
	private boolean hasColumn(String sValue) {
		boolean result = false;
		int index;

		if ((index = sValue.indexOf('.')) > 0) {
			String sName = sValue.substring(0, index);

			try {
				IList list;

				if ((list = getList(sName)) != null) {
					sName = sValue.substring(index + 1);
					int i = 0;
					for (; i < list.numColumns() && !result; i++) {
						result = sName.equals(list.getColumnName(i));
					}
				}
			} catch (Exception exception) {
				getGenericLog().error("Exception looking for column " + sValue, exception); //NON-NLS-1$
				setError(-100);
			}
		}
		return result;
	}

	protected void initBuiltins() {
		super.initBuiltinVars();
	}

	// Evaluates XML template text given as a string, with output captured in a StringWriter pushed
	// around the run; returns the captured text, or null when loading or running failed.
	public String evalElementString(String element) {
		XMLEval evalengine;
		boolean bLoaded;
		StringWriter oStringWriter;
		boolean bStatus;

		evalengine = GetXMLEngine();
		bLoaded = evalengine.loadString(element);

		oStringWriter = new StringWriter();
		iRequestObject.pushOutputStream(oStringWriter, null);
		bStatus = evalTheXML(evalengine, bLoaded, "?"); //NON-NLS-1$
		iRequestObject.popOutputStream();
		if (!bStatus) {
			getXMLLog().debug("Unable to evaluate filtered XML file" + element); //NON-NLS-1$
		}

		return (bStatus ? oStringWriter.toString() : null);
	}

	// A HttpServletResponseBufferSize property above 8192 bytes resizes the servlet response
	// buffer; a non-numeric value is ignored. On failure the error is logged. In debug mode a
	// status code with '<' and '>' turned into '[' and ']' is written along with the message in
	// red; otherwise the message becomes an HTML comment. Either way it is written into the page.
	private boolean evalTheXML(XMLEval xe, boolean bLoaded, String sName) {
		boolean result = false;
		String err = null;
		String msg = null;

		if ((null != iRequestObject) && (null != iRequestObject.getIServlet()) && (null != iRequestObject.getIServlet().getServletResponse())) {
			String bufferSizeString = GetProperty("HttpServletResponseBufferSize"); //NON-NLS-1$
			if (null != bufferSizeString) {
				try {
					int bufferSize = Integer.parseInt(bufferSizeString);
					if (bufferSize > 8 * 1024)
					{
						iRequestObject.getIServlet().getServletResponse().setBufferSize(bufferSize);
					}
				} catch (Exception e) {
					// Deliberately ignore 
				}
			}
		}

		if (bLoaded) {
			if (xe.run()) {
				result = true;
			} else {
				err = xe.getError();
				msg = "Failed to run template:" + sName + " " + err; //NON-NLS-1$ //NON-NLS-2$
			}
		} else {
			err = xe.getError();
			msg = ftUtil.replaceAll(err, "\n", "<br>\n");    //NON-NLS-1$ //NON-NLS-2$
		}
		if (!result) {
			getXMLLog().error("Failed to run template:" + sName + " " + err);  //NON-NLS-1$ //NON-NLS-2$
			if (getXMLLog().isDebugEnabled()) {
				msg = "<hr /><span style=\"color: red\">"+msg+"</span><hr />";  //NON-NLS-1$ //NON-NLS-2$
				ftStatusCode fcode = new ftStatusCode();
				fcode.setResult(false);
				fcode.setReason("$$elementError");    //NON-NLS-1$
				err = err.replace('<', '[');
				err = err.replace('>', ']');

				fcode.setCommand(err);
				writeBytes(fcode.getString());
			} else {
				msg = ftHTML.comment(msg);
			}
			msg = ftHTML.breakthis(msg);
			writeBytes(msg);
		}
		return result;
	}

	// Example: "-5" gives true; "0" and "abc" give false.
	public boolean IsNegativeInt(String data) {
		try {
			int i = Integer.parseInt(data);
			if (i >= 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// Cuts the tag at the first space after IsError and tests the text after "IsError.". Example:
	// "IsError.-3 x" checks "-3" and yields true.
	boolean isError(String tag, int i) {
		String data = tag.substring(i);

		i = data.indexOf(' ');
		if (i > 0) {
			data = data.substring(0, i).trim();
		}
		return IsNegativeInt(data.substring("IsError".length() + 1)); //NON-NLS-1$
	}

	private static boolean mbLoadedInventoryClass = false;
	// Static and shared by all instances; null turns inventory off. The inventory paths in
	// generatePage and processController also null it when instantiation fails, turning inventory
	// off for all later requests.
	private static Class mcInventory = null;

	private static boolean doInventory() {
		return mcInventory != null;
	}

	// Types 1 to 4 pick the tree manager, catalog manager, a child ContentServer (or DebugServer
	// when debugging) or a new BlobServer; the first three are reused unless bForce. The out list
	// and request are shared with the child and the optional output is pushed before it runs.
	// Errors are logged by kind and never rethrown, so the return value alone tells whether the
	// run finished.
	protected boolean runManager(int type, FTValList out, boolean bForce, Writer oWriter, OutputStream oOutputStream) throws Exception {
		boolean result = false;
		ftAppLogic theApp;

		switch (type) {
		case 1: {
			if (mTreeManager == null || bForce) {
				mTreeManager = new TreeManager(this);
			}
			theApp = mTreeManager;
			break;
		}
		case 2: {
			if (mCatManager == null || bForce) {
				mCatManager = new CatalogManager(this);
			}
			theApp = mCatManager;
			break;
		}
		case 3: {
			if (mContentSrv == null || bForce) {
				if (isDebugging()) {
					mContentSrv = new DebugServer(this);
				} else {
					mContentSrv = new ContentServer(this);
				}
			}
			theApp = mContentSrv;
			break;
		}
		case 4: {
			theApp = new BlobServer(this);
			break;
		}
		default: {
			throw new Exception("Unknown manager type!");    //NON-NLS-1$
		}
		}
		// The caller's out list is saved so it can be restored after the child has written into
		// the shared one.
		FTValList saveout = getValOut();
		setOutList(out);
		theApp.setOutList(out);
		theApp.iRequestObject.Share(theApp);
		theApp.share(theApp);
		try {
			if (oWriter != null || oOutputStream != null) {
				iRequestObject.pushOutputStream(oWriter, oOutputStream);
			}
			theApp.execute();
			setComplexError(theApp.getComplexError());
			result = true;
		} catch (ContentServerException cse) {
			ContentServerException.ErrorCode ec = cse.getErrorCode();
			if (ec == ContentServerException.ErrorCode.PAGE_NOT_FOUND) {
				getGenericLog().warn(
						"ContentServer attempted to invoke a nested page that does not exist: " + cse.getMessage()); //NON-NLS-1$
			} else if (ec == ContentServerException.ErrorCode.PAGE_NOT_LIVE) {
				getGenericLog().warn("ContentServer attempted to invoke a nested page that is not live: " //NON-NLS-1$
						+ cse.getMessage());
			} else if (ec == ContentServerException.ErrorCode.ROOT_ELEMENT_NOT_FOUND
					|| ec == ContentServerException.ErrorCode.CANNOT_LOCATE_ELEMENT
					|| ec == ContentServerException.ErrorCode.UNABLE_TO_EVAL_ELEMENT) {
				getGenericLog()
				.warn("ContentServer attempted to invoke a nested page but the element could not be run: " //NON-NLS-1$
								+ cse.getMessage());
			} else {
				if (theApp instanceof BlobServer) {
					if (cse.getErrorCode() == ContentServerException.ErrorCode.BLOB_NOT_FOUND) {
						// A missing blob is only logged; it is left
						// to the blob url logic to decide whether it should throw a 404.
						getBlobLog().debug("ContentServer failed to invoke BlobServer", cse); //NON-NLS-1$
					} else {
						getBlobLog().error("ContentServer failed to invoke BlobServer", cse); //NON-NLS-1$    
					} 
				} else {
					getGenericLog().error("ContentServer exception running CS recursively", cse); //NON-NLS-1$
				}
			}
			setComplexError(theApp.getComplexError());
		} catch (Exception exception) {
			getGenericLog().error("Exception running manager", exception);    //NON-NLS-1$
			setComplexError(theApp.getComplexError());
		}
		if (oWriter != null || oOutputStream != null) {
			theApp.iRequestObject.popOutputStream();
		}
		// Restores the caller's out list and request sharing, then drops all cached managers, so
		// the next call builds fresh ones.
		setOutList(saveout);
		iRequestObject.Share(this);
		theApp.share(this);
		mCatManager = null;
		mContentSrv = null;
		mTreeManager = null;
		return result;
	}

	// In this class the debug hooks report no debugging and do nothing, so runManager always
	// builds a plain ContentServer.
	public boolean isDebugging() {
		return false;
	}

	public OutputStream getDebugOutputStream() {
		return null;
	}

	public void doDebugBreak(String strBreakID) {
	}

	public String getDebugElement() {
		return null;
	}

	// A new resolver instance is made for each call; see getElementResolver.
	private String resolveElement(String element) {
		return getElementResolver().resolve(getICS(), mElems, element);
	}

	// Only a ScriptException is wrapped, as GENERIC_SERVER_ERROR; other exceptions from the
	// processor pass through unchanged.
	private ModelAndView evalController(String pagename, String controllerName, Device device) throws ContentServerException {

		ControllerProcessor controllerProcessor = new ControllerProcessorImpl();
		ModelAndView modelAndView = null;
		try {
			modelAndView = controllerProcessor.evaluate(getICS(), pagename, controllerName, device);
		} catch (ScriptException se) {
			throw new ContentServerException("Exception processing controller " + controllerName, 
					se, ContentServerException.ErrorCode.GENERIC_SERVER_ERROR);
		}

		return modelAndView;
	}

}

/*
 * The platform object of one request: it gives the application logic (ContentServer and the other
 * managers) the request, the response and the session through an IRequest -- the servlet
 * container's request, a JSP page's, or one made up when there is no request -- and the
 * engine-wide services: database connections, the platform managers made once from the
 * properties, and named object state shared by all requests. GetICSObject builds the
 * ContentServer of a request made outside the servlets; Share records which application logic
 * runs the request now. A request object made with register is known to IPSRegistry for its
 * thread until close.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.CS.FakeIRequest;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBConn;
import COM.AldeNo.Interfaces.IDBTrans;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IMIMENotifier;
import COM.AldeNo.Interfaces.IProperties;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Platform.CacheManagerPlatform;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.EventManagerPlatform;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Platform.PlatformFactory;
import COM.AldeNo.Platform.RequestCachePlatform;
import COM.AldeNo.Util.ftMessage;

import com.ralbevex.cs.core.uri.Definition;

import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FRequestObj implements IFTRequest
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.cs");

	/**
	 * Platform managers, made once for the engine by the first initManagers.
	 */
	private static IFTClusterSynchronizer s_clusterSynchronizer = null;
	private static IFTCacheManager s_cacheManager = null;
	private static IFTEventManager s_eventManager = null;
	private static IFTRequestCacher s_blobRequestCacher = null;
	private static IFTJSPManager s_jspManager = null;
	private static boolean s_bManagersMade = false;

	/**
	 * Named object state of the engine; the map is its own lock.
	 */
	private static final Map s_objectState = new HashMap();

	private final IRequest m_req;
	private final String m_sIniPath;
	private final ServletContext m_context;
	private final boolean m_bRegistered;
	private ftAppLogic m_app = null;
	private IMIMENotifier m_mimeNotifier = null;

	private FRequestObj(IRequest req, String sIniPath, ServletContext context, boolean bRegister)
	{
		m_req = req;
		m_sIniPath = sIniPath != null ? sIniPath : FTServlet.getPath();
		m_context = context;
		m_bRegistered = bRegister;
		if (bRegister)
			IPSRegistry.getInstance().register(this);
	}

	public static FRequestObj newInstance(IRequest req, String sIniPath)
	{
		return newInstance(req, sIniPath, true);
	}

	public static FRequestObj newInstance(IRequest req, String sIniPath, boolean register)
	{
		return new FRequestObj(req, sIniPath, null, register);
	}

	/**
	 * For a JSP page that runs outside a content server request.
	 */
	public static FRequestObj newInstance(PageContext pageContext, String sIniPath)
	{
		Object page = pageContext.getPage();
		IRequest req = new ServletIRequest(page instanceof HttpServlet ? (HttpServlet) page : null,
				(HttpServletRequest) pageContext.getRequest(), (HttpServletResponse) pageContext.getResponse());
		return new FRequestObj(req, sIniPath, pageContext.getServletContext(), true);
	}

	/**
	 * For a request of one of the servlets; without a request (at start up or shut down) a made
	 * up request stands in.
	 */
	public static FRequestObj newInstance(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res,
			String sIniPath, ServletContext context)
	{
		IRequest ireq = req != null ? (IRequest) new ServletIRequest(servlet, req, res) : new FakeIRequest("", 0);
		return new FRequestObj(ireq, sIniPath, context, req != null);
	}

	/**
	 * @return the folder holding the property files of this request
	 */
	public String getIniPath()
	{
		return m_sIniPath;
	}

	/**
	 * @return the ICS of the application logic running this request; outside the servlets a
	 *         ContentServer is made and initialized for it
	 */
	public ICS GetICSObject()
	{
		if (m_app == null) {
			ContentServer cs = new ContentServer(this);
			cs.standaloneInit();
			m_app = cs;
		}
		return m_app.getICS();
	}

	public void Share(ftAppLogic appLogic)
	{
		m_app = appLogic;
	}

	public IFEventEngine CreateEventEngine(ftAppLogic appLogic)
	{
		return new EventEngine(appLogic);
	}

	/**
	 * Makes the platform managers from the application's properties, once for the engine; the
	 * event manager is also left in the servlet context for the shut down listener.
	 */
	public boolean initManagers(ftAppLogic appLogic, boolean sharedSession)
	{
		synchronized (FRequestObj.class) {
			if (!s_bManagersMade) {
				PlatformFactory factory = PlatformFactory.getPlatformFactory(appLogic);
				s_clusterSynchronizer = factory.getClusterSynchronizer(
						ClusterSynchronizePlatform.parsePlatform(appLogic.GetProperty(ftMessage.clustersyncprop)));
				s_cacheManager = factory.getCacheManager(
						CacheManagerPlatform.parsePlatform(appLogic.GetProperty(ftMessage.cacheManagerProp)));
				s_eventManager = factory.getEventManager(EventManagerPlatform.ENGINE);
				String sRequestCache = RequestCachePlatform.s_strRequestCacheProperty;
				s_blobRequestCacher = factory.getRequestCacher(sRequestCache != null
						? RequestCachePlatform.parsePlatform(sRequestCache) : RequestCachePlatform.MEMORY, "BlobServer");
				s_jspManager = factory.getJSPManager(appLogic);
				s_bManagersMade = true;
			}
		}
		if (m_context != null && s_eventManager != null && !sharedSession)
			m_context.setAttribute(ftMessage.EVENT_MANAGER, s_eventManager);
		return s_bManagersMade;
	}

	public IFTRequestCacher GetBlobRequestCacher() { return s_blobRequestCacher; }
	public IFTClusterSynchronizer GetClusterSynchronizer() { return s_clusterSynchronizer; }
	public IFTCacheManager GetCacheManager() { return s_cacheManager; }
	public IFTEventManager GetEventManager() { return s_eventManager; }
	public IFTJSPManager GetJSPManager() { return s_jspManager; }

	public IDBConn CreateConnection(IProperties prop, boolean isBinary)
	{
		return new DBConnection(prop);
	}

	/**
	 * The connection's pool keeps the thread's transaction, so the connection itself stands for it.
	 */
	public IDBTrans CreateATransaction(final IDBConn con, boolean flag)
	{
		return new IDBTrans() {
			public String toString() {
				return "transaction on " + con;
			}
		};
	}

	public Object getAttribute(String name) { return m_req.getAttribute(name); }
	public Enumeration getAttributeNames() { return m_req.getAttributeNames(); }
	public boolean getSession(boolean bCreate) { return m_req.getSession(bCreate); }
	public Object getSessionAttribute(String name) { return m_req.getSessionAttribute(name); }
	public Enumeration getSessionAttributeNames() { return m_req.getSessionAttributeNames(); }
	public String getSessionId() { return m_req.getSessionId(); }
	public void removeAttribute(String name) { m_req.removeAttribute(name); }
	public void removeSessionAttribute(String name) { m_req.removeSessionAttribute(name); }
	public void setAttribute(String name, Object o) { m_req.setAttribute(name, o); }
	public void setSessionAttribute(String name, Object value) { m_req.setSessionAttribute(name, value); }
	public void setSessionMaxInactiveInterval(int secondsMaxIdle) { m_req.setSessionMaxInactiveInterval(secondsMaxIdle); }
	public void DestroySession() { m_req.invalidateSession(); }

	public void include(String s) throws Exception
	{
		m_req.include(s, true);
	}

	public String getDiskRoot()
	{
		return m_sIniPath;
	}

	/**
	 * Checks the _READERS or _WRITERS entry of a stored state against the session's user: a
	 * state that names none is open to all.
	 */
	private boolean allowed(FTValList state, String sKey)
	{
		String sUsers = state == null ? null : state.getValString(sKey);
		if (sUsers == null)
			return true;
		Object user = getSessionAttribute("username");
		String[] asUsers = sUsers.split(";");
		for (int i = 0; i < asUsers.length; i++) {
			if (asUsers[i].trim().equals(user))
				return true;
		}
		return false;
	}

	public boolean setObjectStateWithLock(String name, FTValList value, boolean enforceConstraints,
			boolean currentTransaction, boolean isBinary)
	{
		synchronized (s_objectState) {
			if (enforceConstraints && !allowed((FTValList) s_objectState.get(name), "_WRITERS"))
				return false;
			FTValList copy = new FTValList();
			copy.putAll(value);
			s_objectState.put(name, copy);
			return true;
		}
	}

	public FTValList getObjectStateWithLock(String name, boolean acquireTransactionalWriteLock,
			boolean enforceConstraints, boolean isBinary)
	{
		synchronized (s_objectState) {
			FTValList state = (FTValList) s_objectState.get(name);
			if (state == null || (enforceConstraints && !allowed(state, "_READERS")))
				return null;
			FTValList copy = new FTValList();
			copy.putAll(state);
			return copy;
		}
	}

	public boolean destroyObjectStateWithLock(String name, boolean acquireTransactionalWriteLock)
	{
		synchronized (s_objectState) {
			return s_objectState.remove(name) != null;
		}
	}

	public boolean setCookie(String name, String value, int expires, String path, String domain, boolean secure)
	{
		if (m_req.isCommitted())
			return false;
		m_req.addCookie(name, value, secure, expires, path, domain);
		return true;
	}

	public String cookieValue(String name)
	{
		return m_req.getCookie(name);
	}

	public void StreamResult(String value)
	{
		if (value == null)
			return;
		try {
			m_req.write(value, false);
		} catch (Exception exception) {
			log.error("Exception streaming result", exception);
		}
	}

	public void writeBytes(String str)
	{
		StreamResult(str);
	}

	public void FlushPipe()
	{
		try {
			m_req.flush(false);
		} catch (Exception exception) {
			log.error("Exception flushing result", exception);
		}
	}

	public void StreamResultHeader(String key, String value)
	{
		if ("content-type".equalsIgnoreCase(key))
			m_req.setContentType(value);
		else
			m_req.setHeader(key, value);
	}

	public void StreamResultBinary(byte[] abBuffer, int iStart, int iLength)
	{
		try {
			m_req.write(abBuffer, iStart, iLength, false);
		} catch (Exception exception) {
			log.error("Exception streaming binary result", exception);
		}
	}

	/**
	 * Output goes to the writer, or to the stream when no writer is given, until popOutputStream.
	 */
	public void pushOutputStream(Writer writer, OutputStream stream)
	{
		if (writer != null)
			m_req.pushOutputStream(writer);
		else
			m_req.pushOutputStream(stream);
	}

	public void pushOutputStream(PageContext pageContext)
	{
		m_req.pushOutputStream(pageContext);
	}

	public void popOutputStream()
	{
		m_req.popOutputStream();
	}

	public void registerMIMENotifier(IMIMENotifier oMNotifier)
	{
		m_mimeNotifier = oMNotifier;
	}

	/**
	 * @return the notifier registered for the blob server's MIME message, or null
	 */
	public IMIMENotifier getMIMENotifier()
	{
		return m_mimeNotifier;
	}

	public IServlet getIServlet() { return m_req.getIServlet(); }
	public String getURL(Definition def, String sRequestType) { return m_req.getURL(def, sRequestType); }
	public String encode(String sPage, Map ht, boolean bLink) { return m_req.encode(sPage, ht, bLink, false); }
	public String getHeader(String key) { return m_req.getHeader(key); }
	public Enumeration getHeaderNames() { return m_req.getHeaderNames(); }
	public String getMethod() { return m_req.getMethod(); }
	public String getPathInfo() { return m_req.getPathInfo(); }
	public String getProtocol() { return m_req.getProtocol(); }
	public String getQueryString() { return m_req.getQueryString(); }
	public String getRemoteAddr() { return m_req.getRemoteAddr(); }
	public String getRemoteHost() { return m_req.getRemoteHost(); }
	public String getRequestURI() { return m_req.getRequestURI(); }
	public String getScheme() { return m_req.getScheme(); }
	public String getServerName() { return m_req.getServerName(); }
	public int getServerPort() { return m_req.getServerPort(); }
	public boolean isSessionIdFromCookie() { return m_req.isRequestedSessionIdFromCookie(); }

	public FTValList getHeaders()
	{
		FTValList headers = new FTValList();
		for (Enumeration e = m_req.getHeaderNames(); e != null && e.hasMoreElements();) {
			String name = (String) e.nextElement();
			String value = m_req.getHeader(name);
			if (value != null)
				headers.setValString(name, value);
		}
		return headers;
	}

	private Map<String, String[]> m_params = null;
	private final Map<String, byte[]> m_files = new HashMap<String, byte[]>();

	/**
	 * The container's parameters and, for a multipart/form-data post, its text fields (its
	 * uploaded files are kept for getFiles).
	 */
	public Map<String, String[]> getParameterMap()
	{
		if (m_params == null) {
			Map<String, String[]> container = m_req.getParameterMap();
			if (container == null)
				return null;
			m_params = new HashMap<String, String[]>(container);
			Map parts = new HashMap();
			try {
				m_req.readMultiPartPost(parts);
			} catch (java.io.IOException e) {
				log.error("Unable to read the multipart post", e);
			}
			for (Object o : parts.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				if (e.getValue() instanceof String)
					m_params.put((String) e.getKey(), new String[] { (String) e.getValue() });
				else if (e.getValue() instanceof byte[])
					m_files.put((String) e.getKey(), (byte[]) e.getValue());
			}
		}
		return m_params;
	}

	public Map<String, byte[]> getFiles()
	{
		getParameterMap();
		return m_files;
	}
	public String getNamespace() { return m_req.getNamespace(); }
	public Principal getUserPrincipal() { return m_req.getUserPrincipal(); }
	public boolean isCommitted() { return m_req.isCommitted(); }
	public void setStatus(int sc) { m_req.setStatus(sc); }

	/**
	 * Ends the request: the ContentServer made by GetICSObject is closed down and the thread's
	 * registration removed.
	 */
	public void close()
	{
		if (m_app != null) {
			m_app.closeDown();
			m_app = null;
		}
		if (m_bRegistered && IPSRegistry.getInstance().get() == this)
			IPSRegistry.getInstance().unregister();
	}
}

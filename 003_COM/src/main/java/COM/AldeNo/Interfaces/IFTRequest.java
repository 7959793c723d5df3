/*
 * Declares the per-request platform object: request and session attributes, header and URL data,
 * output streaming, connection and transaction creation, access to the cache, cluster, event and
 * JSP managers, and named object state read and written with locks. Share, CreateEventEngine and
 * initManagers each take an ftAppLogic. pushOutputStream and popOutputStream pair around a
 * redirected writer and stream.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Platform.IFTClusterSynchronizer;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.Platform.IFTRequestCacher;

import com.ralbevex.cs.core.uri.Definition;

import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Map;

public interface IFTRequest extends IPS {

    /**
     * These are the same six identifier literals as in ICS, but the fifth is named evalSrv_id
     * here. Code moving between the two interfaces must use the matching name.
     */
    static public final String conSrvGuid_id =   "{29434AD0-8DE2-11D1-8599-0080C7D07E91}";
    static public final String catManGuid_id =   "{40DD4E30-8DE2-11D1-8599-0080C7D07E91}";
    static public final String treeManGuid_id =  "{1903F070-96C9-11D2-B5E2-0010A4FD534E}";
    static public final String blobSrvGuid_id =  "{4C1D9A90-AC86-11D1-8699-0080C77014DF}";
    static public final String evalSrv_id =      "{834A7BD0-B2CD-11D1-86BC-0080C77014DF}";
    static public final String cacheSrvGuid_id = "{4351F190-D52F-11D1-B292-0080C7991E4D}";

	public abstract Object getAttribute(String name);
	public abstract Enumeration getAttributeNames();
	/**
	 * Returns only a boolean, not a session object. Session data is then read and written by name
	 * through getSessionAttribute and setSessionAttribute.
	 */
	public abstract boolean getSession(boolean bCreate);
	public abstract Object getSessionAttribute(String name);
	public abstract Enumeration getSessionAttributeNames();
	public abstract String getSessionId();
	public abstract void removeAttribute(String name);
	public abstract void removeSessionAttribute(String name);
	public abstract void setAttribute(String name, Object o);
	public abstract void setSessionAttribute(String name, Object value);
	public abstract void setSessionMaxInactiveInterval(int secondsMaxIdle);

	/*
	 * Connection Pool Interface
	 */
	public abstract void DestroySession();
	/**
	 * Builds an IDBTrans for an IDBConn, which is the type CreateConnection returns. IDBTrans is
	 * in turn the argument every IDBTable row operation takes.
	 */
	public abstract IDBTrans CreateATransaction(IDBConn con, boolean flag);

	public abstract IFTRequestCacher GetBlobRequestCacher();
	public abstract IFTClusterSynchronizer GetClusterSynchronizer();
	public abstract IFTCacheManager	   GetCacheManager();
	public abstract IFTEventManager	   GetEventManager();
	public abstract IFTJSPManager	   GetJSPManager();

	public abstract void include(String s) throws Exception;

// access local files in UNIX and Windows environments and on Macintosh
	public abstract String getDiskRoot();

	/*
	 * Property is either read or write type
	 *_READERS=Property
	 * _WRITERS=user-1;user-2;user-3
	 */
	public abstract boolean setObjectStateWithLock(String name, FTValList value,
												 boolean enforceConstraints,
												 boolean currentTransaction,
												 boolean isBinary);

	/**
	 * The read takes acquireTransactionalWriteLock where the write takes currentTransaction. Both
	 * carry the same enforceConstraints and isBinary flags.
	 */
	public abstract FTValList getObjectStateWithLock(String name, boolean acquireTransactionalWriteLock,
									   boolean enforceConstraints,
									   boolean isBinary);

	/**
	 * Removal shares the transactional lock flag with the read but has no constraint or binary
	 * flags.
	 */
	public abstract boolean destroyObjectStateWithLock(String name, boolean acquireTransactionalWriteLock);

	public abstract IDBConn CreateConnection(IProperties prop, boolean isBinary);
	/**
	 * Expiry is an int in the slot where ICS.SetCookie has iMaxAge. Name, value, path, domain and
	 * secure follow the same order as there.
	 */
	public abstract boolean setCookie(String name, String value, int expires, String path, String domain, boolean secure);
	public abstract void StreamResult(String value);
	public abstract void FlushPipe();
	public abstract void StreamResultHeader(String key, String value);
	public abstract void StreamResultBinary(byte[] abBuffer, int iStart, int iLength);
	/*
	 * this is used by TargetFile Type -6
	 */
	public abstract void pushOutputStream(Writer writer,OutputStream stream);
	/**
	 * Takes no argument naming a target, so it can pair with pushOutputStream only by the order of
	 * calls.
	 */
	public abstract void popOutputStream();
	/**
	 * Takes the same IMIMENotifier type as the three-argument ICS.BlobServer.
	 */
	public abstract void registerMIMENotifier(IMIMENotifier oMNotifier);

	public abstract void writeBytes(String str);
	public abstract void Share(ftAppLogic appLogic);
	public abstract IFEventEngine CreateEventEngine(ftAppLogic appLogic);
	public abstract boolean initManagers(ftAppLogic appLogic, boolean sharedSession);

	public abstract String cookieValue(String name);

	public abstract IServlet getIServlet();
	public abstract String getURL(Definition def, String sRequestType);
	public abstract String encode(String sPage, Map ht, boolean bLink);
	public abstract String getHeader(String key);
	public abstract Enumeration getHeaderNames();
	public abstract String getMethod();
	public abstract String getPathInfo();
	public abstract String getProtocol();
	public abstract String getQueryString();
	public abstract String getRemoteAddr();
	public abstract String getRemoteHost();
	public abstract String getRequestURI();
	public abstract String getScheme();
	public abstract String getServerName();
	public abstract int getServerPort();
	public abstract boolean isSessionIdFromCookie();
	public abstract FTValList getHeaders();
	/**
	 * Parameters come back as a map from name to a String array, since one name can carry several
	 * values, for example ?a=1&a=2 gives "a" mapped to {"1","2"}.
	 */
	public abstract Map<String, String[]> getParameterMap();
	/**
	 * The files uploaded by a multipart/form-data post, their bytes by field name.
	 */
	public abstract Map<String, byte[]> getFiles();
	public abstract void close();
	public String getNamespace();
	public abstract Principal getUserPrincipal();
	public abstract boolean isCommitted();
	public abstract void setStatus(int sc);

}

// eof IFTRequest

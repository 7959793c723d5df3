/*
 * Declares the servlet-facing operations a page object uses. On the read side these are
 * parameters, headers, cookies, attributes, session data and the request body; on the response
 * side they are headers, status, content type, cookies and written output. The pushOutputStream
 * overloads and popOutputStream pair to redirect output. The flush and write methods declare a
 * checked Exception, so each call site must handle it.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Common.ContentServerException;

import com.ralbevex.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;

/**
 * The CSRequest interface is used by iCom.cs.CSObject to communicate with
 * Content Server Agents which invoke an iCom.cs.CSObject element.
 */
public interface IRequest {
	void addCookie(Cookie cookie);
	/**
	 * Arguments run name, value, secure, max age, URL, domain. This differs from ICS.SetCookie's
	 * name, value, max age, path, domain, secure, so values cannot be passed across positionally.
	 */
	void addCookie(String sName, String sValue, boolean bSecure, int iSecondsMaxAge, String sURL, String sDomain);
	boolean containsHeader(String sName);
	String encode(String sPage, Map ht, boolean bLink,boolean xmlcompat);
	void	 flush(boolean bErrorsCatchable) throws Exception;
	Object getAttribute(String key);
	Enumeration getAttributeNames();
	String getRequestCharacterEncoding();
	String getResponseCharacterEncoding();
	int getContentLength();
	String getContentType();
	String getCookie(String sName);
	Collection getCookieNames();
	Collection getCookies();
	String getHeader(String key);
	Enumeration getHeaderNames();
	InputStream getInputStream() throws IOException;
	IServlet getIServlet();
	String getMethod();
	/**
	 * Returns void and takes a Map, so the Map is the only channel through which parsed fields can
	 * come back. Pass one that accepts writes.
	 */
	void	 readMultiPartPost(Map ht) throws IOException;
	void	 getOutput(boolean bFlush, boolean bClose) throws Exception;
	String getParameter(String sName);
	Enumeration getParameterNames();
	void         getParameters(Map ht);
	Map<String, String[]> getParameterMap();
	String[] getParameterValues(String sName);
	String getPathInfo();
	String getProtocol();
	String getQueryString();
	String getRemoteAddr();
	String getRemoteHost();
	String getRequestURI();
	String getScheme();
	String getServerName();
	int    getServerPort();
	String getServletPath();
	boolean getSession(boolean boolCreate);
	Object getSessionAttribute(String key);
	Enumeration getSessionAttributeNames();
	String getSessionId();
	int    getSessionMaxInactiveInterval();
	String		getURL(Definition def, String sRequestType);
	void	 include(String sURL, boolean bWrite) throws Exception;
	void	 invalidateSession();
	boolean isRequestedSessionIdFromCookie();
	
	String getNamespace();
	Principal getUserPrincipal();
	/**
	 * Takes no argument, so it pairs with the three pushOutputStream overloads only by call order.
	 */
	void popOutputStream();
	
	/**
	 * this is only used by DynaTree.
	 */
	void pushOutputStream(OutputStream stream);
	
	/**
	 * this is used only by dynatree.
	 */
	void pushOutputStream(PageContext context);
	
	/**
	 * this is used by TargetFile Type -6
	 */
	void pushOutputStream(Writer writer);
	void removeAttribute(String key);
	void removeSessionAttribute(String key);
	void sendError(int iWhat, String sErrorText) throws Exception;
	void setAttribute(String key, Object value);
	void setContentType(String value);
	void setHeader(String key, String value);
	void setSessionAttribute(String key, Object value);
	void setSessionMaxInactiveInterval(int seconds);
	void setStatus(int status);
	void write(String sDATA, boolean bFlush) throws Exception;
	void write(byte[] abDATA, boolean bFlush) throws Exception;
	/**
	 * The offset and length form covers a slice of the array; for example write(buf, 4, 10, false)
	 * spans buf[4] through buf[13].
	 */
	void write(byte[] abDATA, int iOffset, int iLen, boolean bFlush) throws Exception;
	
	public boolean isCommitted();
	public void handleError(ContentServerException ce);
	

}

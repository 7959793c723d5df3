/*
 * Stands in for an HTTP request when there is none, keeping the whole request in memory. Headers,
 * request attributes, session attributes and cookies live in per-instance hash maps, so whatever a
 * caller sets through the setters is what the getters later return. Writes raise the committed
 * flag and go to the writer or stream last pushed (so ICS.ReadPage answers the page's output),
 * else nowhere; flush and the other output calls just log at trace level. Most request-line and
 * parameter getters return null or an empty value, include and sendError always throw, and getURL
 * hands off to one assembler engine shared by all instances.
 */
package COM.AldeNo.CS;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.uri.AssemblerEngine;
import com.ralbevex.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FakeIRequest implements IRequest {

    /**
     * Every trace and error message from this class goes to this logger category, and the trace
     * calls record which request operations were reached.
     */
    private final Log _log_generic = LogFactory.getLog("oracle.wcsites.cs");

    /** map used to store session variable */
    private Map _sessionMap;

    /**
     * Request attributes. A HashMap permits null values, so setAttribute with a null value keeps
     * the name in getAttributeNames while getAttribute returns null.
     */
    private Map _attributeMap;

    /**
     * Headers set by setHeader hold one value per name, so a second set for the same name replaces
     * the first.
     */
    private Map _headerMap;

    /**
     * map used to store the cookies to be serialized.
     */
    private Map _cookies;

    /**
     * Fixed at construction and never reassigned in this class, so invalidateSession clears the
     * session map but keeps this id.
     */
    private String _sSessionId;

    /**
     * session timeout.
     */
    private int _sessionTimeout = Integer.MAX_VALUE;

    /**
     * Set by any of the three write methods and never cleared in this class, so once anything is
     * written isCommitted stays true for the instance.
     */
    private boolean _isCommitted;

    /** The writers and streams pushed for output, the last one on top. */
    private final Deque<Object> _outputs = new ArrayDeque<Object>();

    private String _sServerName;

    private int _port;

    /**
     * Loaded once at class initialization from the key-value store's ServletRequest category and
     * shared by every instance. An exception thrown here makes the class itself fail to
     * initialize.
     */
    private static Properties mProps = KeyValueStoreProvider.getStore()
            .getPropertiesByCategory("ServletRequest");

    /**
     * Built once from the same properties, passed as both arguments, and used by getURL on every
     * instance.
     */
    private static AssemblerEngine mAssemblerEngine = AssemblerEngine.newInstance(mProps, mProps);

    /**
     * constructor.
     *
     * @param sServerName name of the server.
     * @param port port.
     */
    public FakeIRequest(final String sServerName, final int port) {
        _sServerName = sServerName;
        _port = port;
        // Each instance gets its own empty maps, so two fake requests never share headers,
        // attributes, session values or cookies.
        _sessionMap = new HashMap();
        _attributeMap = new HashMap();
        _headerMap = new HashMap();
        _cookies = new HashMap();
        // use the object's default string form as the session id
        _sSessionId = toString();
    }

    /**
     * @see IRequest#addCookie(Cookie)
     */
    public void addCookie(final Cookie oCookie) {
        // Cookies are keyed by name, so adding a cookie whose name is already present replaces the
        // earlier one. A null cookie fails with NullPointerException before anything is stored.
        _cookies.put(oCookie.getName(), oCookie);
    }

    /**
     * @see IRequest#addCookie(String, String, boolean, int, String, String)
     */
    public void addCookie(final String sName, final String sValue, final boolean bSecure,
            final int iMaxAge, final String sDomain, final String sPath) {
        // This overload only logs and stores nothing, so getCookie and getCookies never see
        // cookies added this way.
        _log_generic.trace("addCookie() called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#containsHeader(String)
     */
    public boolean containsHeader(final String sName) {
        return _headerMap.containsKey(sName);
    }

    /**
     * @see IRequest#encode(String, Map, boolean, boolean)
     */
    public String encode(final String sBase, final Map oMap, final boolean bEncode,
            final boolean bSession) {
        // Falls back to sBase unchanged when the map is null or when none of its values is
        // non-empty.
        String result = sBase;

        if (oMap != null) {

            // The buffer is filled lazily: the base and '?' are written only when the first
            // non-empty pair is found. For example, sBase "page" with map {a=1, c=2} gives
            // "page?a=1&c=2", with the pairs in the map's iteration order.
            StringBuffer oStringBuffer = new StringBuffer();

            Map.Entry oEntry;
            String sName, sValue;

            for (Iterator iterator = oMap.entrySet().iterator(); iterator.hasNext();) {
                oEntry = (Map.Entry) iterator.next();

                // Keys are cast to String, so a map with any other key type fails here with
                // ClassCastException.
                sName = (String) oEntry.getKey();

                if (oEntry.getValue() != null) {
                    // Any non-null value is turned into text with toString, so numbers and other
                    // objects are accepted as values.
                    sValue = oEntry.getValue().toString();
                } else {
                    sValue = null;
                }

                // A pair whose value is null or has no characters is left out entirely, name
                // included.
                if (sValue != null && sValue.length() > 0) {
                    if (oStringBuffer.length() > 0) {
                        oStringBuffer.append('&');
                    } else if (sBase != null) {
                        oStringBuffer.append(sBase);

                        // if it is the first element, append a character '?'.
                        if (oStringBuffer.length() > 0) {
                            oStringBuffer.append('?');
                        }
                    }

                    // This URLEncoder.encode overload uses the platform default charset. With
                    // bEncode false, names and values go in exactly as given, so the caller must
                    // already have encoded any '&', '=' or spaces in them.
                    if (bEncode) {
                        oStringBuffer.append(URLEncoder.encode(sName));
                        oStringBuffer.append('=');
                        oStringBuffer.append(URLEncoder.encode(sValue));
                    } else {
                        oStringBuffer.append(sName);
                        oStringBuffer.append('=');
                        oStringBuffer.append(sValue);
                    }
                }
            }

            if (oStringBuffer.length() > 0) {
                result = oStringBuffer.toString();
            }
        }

        return result;
    }

    /**
     * @see IRequest#flush(boolean)
     */
    public void flush(final boolean bFirst) throws Exception {
        _log_generic.trace("flush() called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#getRequestCharacterEncoding()
     */
    public String getRequestCharacterEncoding() {
        _log_generic.trace("getRequestCharacterEncoding() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getResponseCharacterEncoding()
     */
    public String getResponseCharacterEncoding() {
        _log_generic.trace("getRequestCharacterEncoding() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#readMultiPartPost(Map)
     */
    public void readMultiPartPost(final Map oMap) {
        _log_generic.trace("readMultiPartPost() called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#getContentLength()
     */
    public int getContentLength() {
        _log_generic.trace("getContentLength() called an instance of FakeIRequest");
        // -1 follows the servlet convention for a content length that is not known.
        return -1;
    }

    /**
     * @see IRequest#getContentType()
     */
    public String getContentType() {
        _log_generic.trace("getContentType() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getCookie(String)
     */
    public String getCookie(final String sName) {
        Cookie cookie;

        cookie = (Cookie) _cookies.get(sName);

        // A missing cookie yields an empty string rather than null, so callers cannot tell an
        // absent cookie from one whose value has no characters.
        return (cookie != null) ? cookie.getValue() : "";
    }

    /**
     * @see IRequest#getCookieNames()
     */
    public Collection getCookieNames() {
        // Returns the map's live key set rather than a copy: later addCookie calls show up in it,
        // and removing a name from it removes that cookie.
        return _cookies.keySet();
    }

    /**
     * @see IRequest#getCookies()
     */
    public Collection getCookies() {
        // Also a live view of the cookie map, so its contents follow later addCookie calls.
        return _cookies.values();
    }

    /**
     * @see IRequest#getHeader(String)
     */
    public String getHeader(final String sName) {
        // Returns null when no header of that name was set.
        return (String) _headerMap.get(sName);
    }

    /**
     * @see IRequest#getHeaderNames()
     */
    public Enumeration getHeaderNames() {
        // The enumeration walks the live key set, so setting a new header while enumerating can
        // fail with ConcurrentModificationException.
        return Collections.enumeration(_headerMap.keySet());
    }

    /**
     * @see IRequest#getInputStream()
     */
    public InputStream getInputStream() throws IOException {
        _log_generic.trace("getInputStream() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getIServlet()
     */
    public IServlet getIServlet() {
        _log_generic.trace("getIServlet() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getMethod()
     */
    public String getMethod() {
        _log_generic.trace("getMethod() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getOutput(boolean, boolean)
     */
    public void getOutput(final boolean bText, final boolean bFirst) throws Exception {
        _log_generic.trace("getOutput() called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#getParameter(String)
     */
    public String getParameter(final String sName) {
        _log_generic.trace("getParameter() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getParameterNames()
     */
    public Enumeration getParameterNames() {
        _log_generic.trace("getParameterNames() called an instance of FakeIRequest");
        // getParameterMap and getParameterValues return null, but this returns an empty
        // enumeration, so loops over parameter names need no null check.
        return Collections.enumeration(Collections.EMPTY_LIST);
    }

    /**
     * @see IRequest#getParameters(Map)
     */
    public void getParameters(final Map oMap) {
        _log_generic.trace("getParameters() called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#getParameterMap()
     */
    public Map<String, String[]> getParameterMap() {
        _log_generic.trace("getParameterMap() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getParameterValues(String)
     */
    public String[] getParameterValues(final String sName) {
        _log_generic.trace("getParameterValues() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getPathInfo()
     */
    public String getPathInfo() {
        _log_generic.trace("getPathInfo() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getProtocol()
     */
    public String getProtocol() {
        _log_generic.trace("getProtocol() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getQueryString()
     */
    public String getQueryString() {
        _log_generic.trace("getQueryString() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getRemoteAddr()
     */
    public String getRemoteAddr() {
        _log_generic.trace("getRemoteAddr() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getRemoteHost()
     */
    public String getRemoteHost() {
        _log_generic.trace("getRemoteHost() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getRequestURI()
     */
    public String getRequestURI() {
        _log_generic.trace("getRequestURI() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getScheme()
     */
    public String getScheme() {
        _log_generic.trace("getScheme() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getServerName()
     */
    public String getServerName() {
        _log_generic.trace("getServerName() called an instance of FakeIRequest");

        // Server name and port are the only request-line values this class reports, and both come
        // straight from the constructor.
        return _sServerName;
    }

    /**
     * @see IRequest#getServerPort()
     */
    public int getServerPort() {
        _log_generic.trace("getServerPort() called an instance of FakeIRequest");
        return _port;
    }

    /**
     * @see IRequest#getServletPath()
     */
    public String getServletPath() {
        _log_generic.trace("getServletPath() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#getSession(boolean)
     */
    public boolean getSession(final boolean bCreate) {
        _log_generic.trace("getSession() called an instance of FakeIRequest");

        // Always reports that a session exists, whatever bCreate asks for, because the session is
        // just this instance's in-memory map.
        return true;
    }

    /**
     * @see IRequest#getSessionId()
     */
    public String getSessionId() {
        return _sSessionId;
    }

    /**
     * @see IRequest#getSessionMaxInactiveInterval()
     */
    public int getSessionMaxInactiveInterval() {
        // Stays Integer.MAX_VALUE until setSessionMaxInactiveInterval changes it. The value is
        // only stored and returned, and no expiry is applied anywhere in this class.
        return _sessionTimeout;
    }

    /**
     * @see IRequest#getURL(Definition, String)
     */
    public String getURL(final Definition definition, final String assembler) {
        _log_generic.trace("getURI() called an instance of FakeIRequest");
        String result;

        try {
            URI uri;
            // The shared engine builds a URI from the definition with the named assembler. Both a
            // null URI and a URISyntaxException end with this method returning null, and the
            // exception is also logged at error level.
            uri = mAssemblerEngine.assemble(definition, assembler);
            if (uri == null) {
                result = null;
            } else {
                result = uri.toString();
            }
        } catch (URISyntaxException e) {
            _log_generic.error("Failure constructing URI: " + e, e);
            result = null;
        }

        _log_generic.trace("URL" + result);

        return result;
    }

    /**
     * @see IRequest#include(String, boolean)
     */
    public void include(final String sPath, final boolean bWrapResponse) throws Exception {
        // Fails on every call, so page includes cannot be routed through this request.
        throw new Exception("include() called on an instance of FakeIRequest");
    }

    /**
     * @see IRequest#invalidateSession()
     */
    public void invalidateSession() {
        // Removes all session values but keeps the session id and timeout.
        _sessionMap.clear();
    }

    /**
     * @see IRequest#isRequestedSessionIdFromCookie()
     */
    public boolean isRequestedSessionIdFromCookie() {
        _log_generic.trace("isRequestedSessionIdFromCookie() called an instance of FakeIRequest");
        return false;
    }

    /**
     * @see IRequest#getNamespace()
     */
    public String getNamespace() {
        return "";
    }

    /**
     * @see IRequest#getUserPrincipal()
     */
    public Principal getUserPrincipal() {
        _log_generic.trace("getUserPrincipal() called an instance of FakeIRequest");
        return null;
    }

    /**
     * @see IRequest#popOutputStream()
     */
    public void popOutputStream() {
        _outputs.poll();
    }

    /**
     * @see IRequest#pushOutputStream(OutputStream)
     */
    public void pushOutputStream(final OutputStream oOutputStream) {
        _outputs.push(oOutputStream);
    }

    /**
     * @see IRequest#pushOutputStream(PageContext)
     */
    public void pushOutputStream(final PageContext oPageContext) {
        _log_generic.trace("pushOutputStream(PageContext) called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#pushOutputStream(Writer)
     */
    public void pushOutputStream(final Writer oWriter) {
        _outputs.push(oWriter);
    }

    /**
     * @see IRequest#sendError(int, String)
     */
    public void sendError(final int iStatus, final String sMessage) throws Exception {
        // Always throws, and the status and message are discarded.
        throw new Exception("sendError() called on a FakeIRequest instance.");
    }

    /**
     * @see IRequest#setContentType(String)
     */
    public void setContentType(final String sContentType) {
        _log_generic.trace("setContentType() called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#setHeader(String, String)
     */
    public void setHeader(final String sName, final String sValue) {
        // Overwrites any earlier value for the name. A null value is stored too, after which
        // containsHeader reports true while getHeader returns null.
        _headerMap.put(sName, sValue);
    }

    /**
     * @see IRequest#setStatus(int)
     */
    public void setStatus(final int iStatus) {
        _log_generic.trace("setStatus() called an instance of FakeIRequest");
    }

    /**
     * @see IRequest#write(String, boolean)
     */
    public void write(final String sData, final boolean bFirst) throws Exception {
        // Marks the request committed, so isCommitted reports true from here on.
        _isCommitted = true;
        Object out = _outputs.peek();
        if (out instanceof Writer)
            ((Writer) out).write(sData);
        else if (out instanceof OutputStream)
            ((OutputStream) out).write(sData.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @see IRequest#write(byte[], boolean)
     */
    public void write(final byte[] abData, final boolean bFirst) throws Exception {
        write(abData, 0, abData.length, bFirst);
    }

    /**
     * @see IRequest#write(byte[], int, int, boolean)
     */
    public void write(final byte[] abData, final int iOffset, final int iLength,
            final boolean bFirst) throws Exception {
        _isCommitted = true;
        Object out = _outputs.peek();
        if (out instanceof Writer)
            ((Writer) out).write(new String(abData, iOffset, iLength, StandardCharsets.UTF_8));
        else if (out instanceof OutputStream)
            ((OutputStream) out).write(abData, iOffset, iLength);
    }

    /**
     * Returns the value of the named attribute as an Object, or null if no
     * attribute of the given name exists.
     *
     * @param sName String specifying the name of the attribute
     *
     * @return an Object containing the value of the attribute, or null if the
     *         attribute does not exist
     */
    public Object getAttribute(final String sName) {
        return _attributeMap.get(sName);
    }

    /**
     * Returns an Enumeration containing the names of the attributes available
     * to this request. This method returns an empty Enumeration if the request
     * has no attributes available to it.
     *
     * @return an Enumeration of strings containing the names of the request's
     *         attributes
     */
    public Enumeration getAttributeNames() {
        // Enumerates the live attribute key set, so adding an attribute while enumerating can fail
        // with ConcurrentModificationException.
        return Collections.enumeration(_attributeMap.keySet());
    }

    /**
     * @see IRequest#removeAttribute(String)
     */
    public void removeAttribute(final String sName) {
        _attributeMap.remove(sName);
    }

    /**
     * Stores an attribute in this request.
     *
     * @param sName a String specifying the name of the attribute
     * @param oValue an Object representing the attribute to be stored
     */
    public void setAttribute(final String sName, final Object oValue) {
        _attributeMap.put(sName, oValue);
    }

    /**
     * Stores a value in the session under the given name.
     * @param sName the name of the session attribute
     * @param oValue the value to store
     */
    public void setSessionAttribute(final String sName, final Object oValue) {
        // Values live only in this instance's session map and stay until removeSessionAttribute or
        // invalidateSession removes them.
        _sessionMap.put(sName, oValue);
    }

    /**
     * Changes the timeout value for the session.
     *
     * @param iInterval The timeout
     *
     * @see IRequest#setSessionMaxInactiveInterval(int)
     */
    public void setSessionMaxInactiveInterval(final int iInterval) {
        // Any int is accepted, including zero or a negative value, and it affects nothing but what
        // getSessionMaxInactiveInterval returns.
        _sessionTimeout = iInterval;
    }

    /**
     * Removes the values stored in the session
     */
    public void removeSessionAttribute(final String sName) {
        _sessionMap.remove(sName);
    }

    /**
     * Returns the value of the session variable
     */
    public Object getSessionAttribute(final String sName) {
        return _sessionMap.get(sName);
    }

    /**
     * Returns an Enumeration containing the names of available session
     * attributes.
     *
     * @return An Enumeration object containing the names of available session
     *         attributes.
     */
    public Enumeration getSessionAttributeNames() {
        return Collections.enumeration(_sessionMap.keySet());
    }

    /**
     * @see IRequest#isCommitted()
     */
    public boolean isCommitted() {
        // True once any write method has run, and nothing in this class resets it.
        return _isCommitted;
    }

    /**
     * @param ex the content server exception
     */
    public void handleError(final ContentServerException ex) {
    }
}

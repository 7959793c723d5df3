/*
 * Passes every IRequest call straight through to one wrapped request and returns its result
 * unchanged, so a wrapped and an unwrapped request behave the same. The class is public and not
 * final, so a subclass can override only the calls it needs to change and inherit forwarding for
 * all the rest. The one call that alters a result is getParameterMap, which hands back a read-only
 * view instead of the wrapped request's map.
 */
package COM.AldeNo.CS;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;

import com.ralbevex.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.PageContext;

public class RequestWrapper implements IRequest {

    /**
     * Set once in the constructor and read by every method. All state, such as attributes, session
     * values, headers, cookies and the committed flag, lives in this object and not in the
     * wrapper.
     */
    private final IRequest m_oIRequest;

    /**
     * The argument is not checked for null, so a null request makes every later call on the
     * wrapper throw NullPointerException.
     */
    public RequestWrapper(final IRequest oIRequest) {
        this.m_oIRequest = oIRequest;
    }

    public void addCookie(final Cookie oCookie) {
        // Cookies are added to the wrapped request, so they appear in its own getCookies as well
        // as through this wrapper.
        this.m_oIRequest.addCookie(oCookie);

    }

    public void addCookie(final String sName, final String sValue, final boolean bSecure,
            final int iMaxAge, final String sDomain, final String sPath) {
        this.m_oIRequest.addCookie(sName,sValue,bSecure, iMaxAge,sDomain,sPath);

    }

    public boolean containsHeader(final String sName) {
        return this.m_oIRequest.containsHeader(sName);
    }

    public String encode(final String sBase, final Map oMap, final boolean bEncode,
            final boolean bSession) {
        // All URL building is done by the wrapped request, and the wrapper adds no session or
        // encoding handling of its own.
        return this.m_oIRequest.encode(sBase, oMap, bEncode, bSession);
    }

    public void flush(final boolean bFirst) throws Exception {
        // Checked exceptions from the wrapped request pass through unchanged, as in every method
        // here that declares throws Exception.
        this.m_oIRequest.flush(bFirst);

    }

    public Object getAttribute(final String sName) {
        // Attributes are read from and written to the wrapped request, so a value set through the
        // wrapper is visible to code holding the wrapped request directly, and the reverse is also
        // true.
        return this.m_oIRequest.getAttribute(sName);
    }

    public Enumeration getAttributeNames() {
        return this.m_oIRequest.getAttributeNames();
    }

    public String getRequestCharacterEncoding() {
        return this.m_oIRequest.getRequestCharacterEncoding();
    }

    public String getResponseCharacterEncoding() {
        return this.m_oIRequest.getResponseCharacterEncoding();
    }

    public int getContentLength() {
        return this.m_oIRequest.getContentLength();
    }

    public String getContentType() {
        return this.m_oIRequest.getContentType();
    }

    public String getCookie(final String sName) {
        return this.m_oIRequest.getCookie(sName);
    }

    public Collection getCookieNames() {
        // Returned as the wrapped request gives it, with no copy and no read-only wrapper, unlike
        // getParameterMap.
        return this.m_oIRequest.getCookieNames();
    }

    public Collection getCookies() {
        return this.m_oIRequest.getCookies();
    }

    public String getHeader(final String sName) {
        return this.m_oIRequest.getHeader(sName);
    }

    public Enumeration getHeaderNames() {
        return this.m_oIRequest.getHeaderNames();
    }

    public InputStream getInputStream() throws IOException {
        return this.m_oIRequest.getInputStream();
    }

    public IServlet getIServlet() {
        return this.m_oIRequest.getIServlet();
    }

    public String getMethod() {
        return this.m_oIRequest.getMethod();
    }

    public void getOutput(final boolean bText, final boolean bFirst) throws Exception {
        this.m_oIRequest.getOutput(bText,bFirst);
    }

    public String getParameter(final String sName) {
        return this.m_oIRequest.getParameter(sName);
    }

    public Enumeration getParameterNames() {
        return this.m_oIRequest.getParameterNames();
    }

    public void readMultiPartPost(final Map oMap) throws IOException {
        // Multipart parsing is done entirely by the wrapped request, and any IOException it throws
        // reaches the caller as is.
        this.m_oIRequest.readMultiPartPost(oMap);
    }

    public void getParameters(final Map oMap) {
        this.m_oIRequest.getParameters(oMap);

    }

    @SuppressWarnings("unchecked")
    public Map<String, String[]> getParameterMap() {
        // Wraps the result in a read-only view, so callers cannot change parameters through it,
        // though later changes in the wrapped map still show. Collections.unmodifiableMap throws
        // NullPointerException on null, so the wrapped request must return a map here.
        return Collections.unmodifiableMap(this.m_oIRequest.getParameterMap());
    }

    public String[] getParameterValues(final String sName) {
        return this.m_oIRequest.getParameterValues(sName);
    }

    public String getPathInfo() {
        return this.m_oIRequest.getPathInfo();
    }

    public String getProtocol() {
        return this.m_oIRequest.getProtocol();
    }

    public String getQueryString() {
        return this.m_oIRequest.getQueryString();
    }

    public String getRemoteAddr() {
        return this.m_oIRequest.getRemoteAddr();
    }

    public String getRemoteHost() {
        return this.m_oIRequest.getRemoteHost();
    }

    public String getRequestURI() {
        return this.m_oIRequest.getRequestURI();
    }

    public String getScheme() {
        return this.m_oIRequest.getScheme();
    }

    public String getServerName() {
        return this.m_oIRequest.getServerName();
    }

    public int getServerPort() {
        return this.m_oIRequest.getServerPort();
    }

    public String getServletPath() {
        return this.m_oIRequest.getServletPath();
    }

    public boolean getSession(final boolean bCreate) {
        return this.m_oIRequest.getSession(bCreate);
    }

    public Object getSessionAttribute(final String sName) {
        // Session values are kept by the wrapped request, so values set through the wrapper and
        // through the wrapped request are the same entries.
        return this.m_oIRequest.getSessionAttribute(sName);
    }

    public Enumeration getSessionAttributeNames() {
        return this.m_oIRequest.getSessionAttributeNames();
    }

    public String getSessionId() {
        // The session id and timeout are those of the wrapped request, because the wrapper keeps
        // no session of its own.
        return this.m_oIRequest.getSessionId();
    }

    public int getSessionMaxInactiveInterval() {
        return this.m_oIRequest.getSessionMaxInactiveInterval();
    }

    public String getURL(final Definition definition, final String assembler) {
        return this.m_oIRequest.getURL(definition, assembler);
    }

    public void include(final String sPath, final boolean bWrapResponse) throws Exception {
        // Both the include and any exception it throws come from the wrapped request.
        this.m_oIRequest.include(sPath, bWrapResponse);
    }

    public void invalidateSession() {
        // Invalidates the wrapped request's session, which affects session values set through
        // either object.
        this.m_oIRequest.invalidateSession();
    }

    public boolean isRequestedSessionIdFromCookie() {
        return this.m_oIRequest.isRequestedSessionIdFromCookie();
    }

    public void popOutputStream() {
        this.m_oIRequest.popOutputStream();
    }

    public void pushOutputStream(final OutputStream oOutputStream) {
        // Output stream pushes and pops act on the wrapped request, and the wrapper keeps no
        // stream stack of its own.
        this.m_oIRequest.pushOutputStream(oOutputStream);
    }

    public void pushOutputStream(final PageContext oPageContext) {
        this.m_oIRequest.pushOutputStream(oPageContext);
    }

    public void pushOutputStream(final Writer oWriter) {
        this.m_oIRequest.pushOutputStream(oWriter);
    }

    public void removeAttribute(final String sName) {
        this.m_oIRequest.removeAttribute(sName);
    }

    public void removeSessionAttribute(final String sName) {
        this.m_oIRequest.removeSessionAttribute(sName);
    }

    public void sendError(final int iStatus, final String sMessage) throws Exception {
        // Whether an error can be sent depends on the wrapped request, and its exception reaches
        // the caller unchanged.
        this.m_oIRequest.sendError(iStatus,sMessage);
    }

    public void setAttribute(final String sName, final Object oValue) {
        this.m_oIRequest.setAttribute(sName, oValue);
    }

    public void setContentType(final String sContentType) {
        this.m_oIRequest.setContentType(sContentType);
    }

    public void setHeader(final String sName, final String sValue) {
        this.m_oIRequest.setHeader(sName, sValue);
    }

    public void setSessionAttribute(final String sName, final Object oValue) {
        this.m_oIRequest.setSessionAttribute(sName, oValue);
    }

    public void setSessionMaxInactiveInterval(final int iInterval) {
        this.m_oIRequest.setSessionMaxInactiveInterval(iInterval);
    }

    public void setStatus(final int iStatus) {
        this.m_oIRequest.setStatus(iStatus);
    }

    public void write(final String sData, final boolean bFirst) throws Exception {
        // Writes go to the wrapped request, so its committed state changes and isCommitted on this
        // wrapper reports the same value.
        this.m_oIRequest.write(sData, bFirst);
    }

    public void write(final byte[] abData, final boolean bFirst) throws Exception {
        this.m_oIRequest.write(abData, bFirst);
    }

    public void write(final byte[] abData, final int iOffset, final int iLength,
            final boolean bFirst) throws Exception {
        this.m_oIRequest.write(abData, iOffset, iLength, bFirst);
    }

    public String getNamespace() {
         return this.m_oIRequest.getNamespace();
    }

    public Principal getUserPrincipal() {
        return this.m_oIRequest.getUserPrincipal();
    }

    public boolean isCommitted() {
        return this.m_oIRequest.isCommitted();
    }

    public void handleError(final ContentServerException ex) {
        // Error handling is left entirely to the wrapped request.
        this.m_oIRequest.handleError(ex);
    }

}

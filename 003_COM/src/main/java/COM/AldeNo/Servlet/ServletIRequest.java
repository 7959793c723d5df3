/*
 * The IRequest of a request served by the servlet container: reads come from the servlet request,
 * writes go to the response. Output goes to the response's byte stream, or to the writer or
 * stream most recently pushed (a JSP page's writer, a file being generated), until it is popped.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.Interfaces.IRequest;
import COM.AldeNo.Interfaces.IServlet;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.uri.AssemblerEngine;
import com.ralbevex.cs.core.uri.Definition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URI;
import java.net.URLEncoder;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class ServletIRequest implements IRequest, IServlet
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.cs");

	private final HttpServlet m_servlet;
	private final HttpServletRequest m_req;
	private final HttpServletResponse m_res;

	/**
	 * Pushed output targets, each a Writer or an OutputStream; the top one receives the output.
	 */
	private final Stack m_outputs = new Stack();

	private static AssemblerEngine s_assembler = null;

	ServletIRequest(HttpServlet servlet, HttpServletRequest req, HttpServletResponse res)
	{
		m_servlet = servlet;
		m_req = req;
		m_res = res;
	}

	public HttpServletRequest getServletRequest() { return m_req; }
	public HttpServletResponse getServletResponse() { return m_res; }
	public HttpServlet getServlet() { return m_servlet; }
	public IServlet getIServlet() { return this; }

	public void addCookie(Cookie cookie)
	{
		m_res.addCookie(cookie);
	}

	public void addCookie(String sName, String sValue, boolean bSecure, int iSecondsMaxAge, String sURL, String sDomain)
	{
		Cookie cookie = new Cookie(sName, sValue);
		cookie.setSecure(bSecure);
		cookie.setMaxAge(iSecondsMaxAge);
		if (sURL != null)
			cookie.setPath(sURL);
		if (sDomain != null)
			cookie.setDomain(sDomain);
		m_res.addCookie(cookie);
	}

	public boolean containsHeader(String sName)
	{
		return m_res.containsHeader(sName);
	}

	/**
	 * Joins the non-empty pairs of the map to the page as a query string; a link carrying the
	 * session goes through the container's URL encoding.
	 */
	public String encode(String sPage, Map ht, boolean bLink, boolean xmlcompat)
	{
		StringBuilder sb = new StringBuilder(sPage == null ? "" : sPage);
		if (ht != null) {
			char sep = sb.indexOf("?") < 0 ? '?' : '&';
			for (Iterator it = ht.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				if (e.getValue() == null || e.getValue().toString().length() == 0)
					continue;
				if (sep == '&' && xmlcompat)
					sb.append("&amp;");
				else
					sb.append(sep);
				sep = '&';
				try {
					sb.append(URLEncoder.encode(e.getKey().toString(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
				} catch (UnsupportedEncodingException exception) {
					throw new IllegalStateException(exception);
				}
			}
		}
		return bLink ? m_res.encodeURL(sb.toString()) : sb.toString();
	}

	public void flush(boolean bErrorsCatchable) throws Exception
	{
		try {
			if (m_outputs.isEmpty())
				m_res.flushBuffer();
			else if (m_outputs.peek() instanceof Writer)
				((Writer) m_outputs.peek()).flush();
			else
				((OutputStream) m_outputs.peek()).flush();
		} catch (IOException exception) {
			if (bErrorsCatchable)
				throw exception;
			log.debug("Exception flushing the response", exception);
		}
	}

	public Object getAttribute(String key) { return m_req.getAttribute(key); }
	public Enumeration getAttributeNames() { return m_req.getAttributeNames(); }
	public String getRequestCharacterEncoding() { return m_req.getCharacterEncoding(); }
	public String getResponseCharacterEncoding() { return m_res.getCharacterEncoding(); }
	public int getContentLength() { return m_req.getContentLength(); }
	public String getContentType() { return m_req.getContentType(); }

	public String getCookie(String sName)
	{
		Cookie[] cookies = m_req.getCookies();
		if (cookies != null) {
			for (int i = 0; i < cookies.length; i++) {
				if (cookies[i].getName().equals(sName))
					return cookies[i].getValue();
			}
		}
		return null;
	}

	public Collection getCookieNames()
	{
		List names = new ArrayList();
		Cookie[] cookies = m_req.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++)
			names.add(cookies[i].getName());
		return names;
	}

	public Collection getCookies()
	{
		Cookie[] cookies = m_req.getCookies();
		List result = new ArrayList();
		if (cookies != null)
			Collections.addAll(result, cookies);
		return result;
	}

	public String getHeader(String key) { return m_req.getHeader(key); }
	public Enumeration getHeaderNames() { return m_req.getHeaderNames(); }
	public InputStream getInputStream() throws IOException { return m_req.getInputStream(); }
	public String getMethod() { return m_req.getMethod(); }

	/**
	 * Text fields are put in ht as Strings, uploaded files as their bytes under the field name
	 * (and their file name under the field name with _file, unless the post gives that field);
	 * a file field left empty is skipped.
	 */
	public void readMultiPartPost(Map ht) throws IOException
	{
		if (!ServletFileUpload.isMultipartContent(m_req))
			return;
		try {
			List items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(m_req);
			for (Iterator it = items.iterator(); it.hasNext();) {
				FileItem item = (FileItem) it.next();
				if (item.isFormField()) {
					String enc = m_req.getCharacterEncoding();
					ht.put(item.getFieldName(), enc == null ? item.getString() : item.getString(enc));
				} else if (ftUtil.goodString(item.getName())) { // a file field left empty posts no name
					ht.put(item.getFieldName(), item.get());
					if (!ht.containsKey(item.getFieldName() + "_file"))
						ht.put(item.getFieldName() + "_file", FilenameUtils.getName(item.getName()));
				}
			}
		} catch (org.apache.commons.fileupload.FileUploadException exception) {
			throw new IOException(exception);
		}
	}

	public void getOutput(boolean bFlush, boolean bClose) throws Exception
	{
		if (bFlush)
			flush(true);
		if (bClose) {
			if (m_outputs.isEmpty())
				m_res.getOutputStream().close();
			else if (m_outputs.peek() instanceof Writer)
				((Writer) m_outputs.peek()).close();
			else
				((OutputStream) m_outputs.peek()).close();
		}
	}

	public String getParameter(String sName) { return m_req.getParameter(sName); }
	public Enumeration getParameterNames() { return m_req.getParameterNames(); }

	/**
	 * Puts each parameter's first value in ht.
	 */
	public void getParameters(Map ht)
	{
		for (Enumeration e = m_req.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			ht.put(name, m_req.getParameter(name));
		}
	}

	public Map<String, String[]> getParameterMap() { return m_req.getParameterMap(); }
	public String[] getParameterValues(String sName) { return m_req.getParameterValues(sName); }
	public String getPathInfo() { return m_req.getPathInfo(); }
	public String getProtocol() { return m_req.getProtocol(); }
	public String getQueryString() { return m_req.getQueryString(); }
	public String getRemoteAddr() { return m_req.getRemoteAddr(); }
	public String getRemoteHost() { return m_req.getRemoteHost(); }
	public String getRequestURI() { return m_req.getRequestURI(); }
	public String getScheme() { return m_req.getScheme(); }
	public String getServerName() { return m_req.getServerName(); }
	public int getServerPort() { return m_req.getServerPort(); }
	public String getServletPath() { return m_req.getServletPath(); }

	public boolean getSession(boolean boolCreate)
	{
		return m_req.getSession(boolCreate) != null;
	}

	public Object getSessionAttribute(String key)
	{
		HttpSession session = m_req.getSession(false);
		return session == null ? null : session.getAttribute(key);
	}

	public Enumeration getSessionAttributeNames()
	{
		HttpSession session = m_req.getSession(false);
		return session == null ? Collections.enumeration(Collections.EMPTY_LIST) : session.getAttributeNames();
	}

	public String getSessionId()
	{
		HttpSession session = m_req.getSession(false);
		return session == null ? null : session.getId();
	}

	public int getSessionMaxInactiveInterval()
	{
		HttpSession session = m_req.getSession(false);
		return session == null ? 0 : session.getMaxInactiveInterval();
	}

	/**
	 * Builds the URL of a definition with the named assembler of the shared assembler engine.
	 */
	public String getURL(Definition def, String sRequestType)
	{
		try {
			URI uri = getAssembler().assemble(def, sRequestType);
			return uri == null ? null : uri.toString();
		} catch (Exception exception) {
			log.error("Exception assembling URL", exception);
			return null;
		}
	}

	private static synchronized AssemblerEngine getAssembler()
	{
		if (s_assembler == null) {
			Properties props = KeyValueStoreProvider.getStore().getPropertiesByCategory("ServletRequest");
			s_assembler = AssemblerEngine.newInstance(props, props);
		}
		return s_assembler;
	}

	/**
	 * Runs the resource at sURL within this request; with bWrite its output joins the current
	 * output (the response's byte stream when none is pushed), otherwise it goes straight to the
	 * response.
	 */
	public void include(String sURL, boolean bWrite) throws Exception
	{
		RequestDispatcher rd = m_req.getRequestDispatcher(sURL);
		if (rd == null)
			throw new Exception("No resource to include at " + sURL);
		if (bWrite) {
			final java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
			final java.io.PrintWriter pw = new java.io.PrintWriter(new java.io.OutputStreamWriter(buffer, encoding()));
			javax.servlet.http.HttpServletResponseWrapper wrapper = new javax.servlet.http.HttpServletResponseWrapper(m_res) {
				public java.io.PrintWriter getWriter() { return pw; }
				public javax.servlet.ServletOutputStream getOutputStream() {
					return new javax.servlet.ServletOutputStream() {
						public void write(int b) { buffer.write(b); }
					};
				}
			};
			rd.include(m_req, wrapper);
			pw.flush();
			write(buffer.toByteArray(), false);
		} else {
			rd.include(m_req, m_res);
		}
	}

	public void invalidateSession()
	{
		HttpSession session = m_req.getSession(false);
		if (session != null)
			session.invalidate();
	}

	public boolean isRequestedSessionIdFromCookie() { return m_req.isRequestedSessionIdFromCookie(); }
	public String getNamespace() { return m_req.getContextPath(); }
	public Principal getUserPrincipal() { return m_req.getUserPrincipal(); }

	public void popOutputStream()
	{
		if (!m_outputs.isEmpty())
			m_outputs.pop();
	}

	public void pushOutputStream(OutputStream stream) { m_outputs.push(stream); }
	/**
	 * Output goes to the page's writer current at each write: inside a body tag its body, so
	 * it keeps its place among the page's text.
	 */
	public void pushOutputStream(final PageContext context)
	{
		m_outputs.push(new Writer() {
			public void write(char[] cbuf, int off, int len) throws IOException { context.getOut().write(cbuf, off, len); }
			public void flush() { }
			public void close() { }
		});
	}
	public void pushOutputStream(Writer writer) { m_outputs.push(writer); }

	public void removeAttribute(String key) { m_req.removeAttribute(key); }

	public void removeSessionAttribute(String key)
	{
		HttpSession session = m_req.getSession(false);
		if (session != null)
			session.removeAttribute(key);
	}

	public void sendError(int iWhat, String sErrorText) throws Exception { m_res.sendError(iWhat, sErrorText); }
	public void setAttribute(String key, Object value) { m_req.setAttribute(key, value); }
	public void setContentType(String value) { m_res.setContentType(value); }
	public void setHeader(String key, String value) { m_res.setHeader(key, value); }

	public void setSessionAttribute(String key, Object value)
	{
		m_req.getSession(true).setAttribute(key, value);
	}

	public void setSessionMaxInactiveInterval(int seconds)
	{
		m_req.getSession(true).setMaxInactiveInterval(seconds);
	}

	public void setStatus(int status) { m_res.setStatus(status); }

	private String encoding()
	{
		String enc = m_res.getCharacterEncoding();
		return enc == null ? "UTF-8" : enc;
	}

	public void write(String sDATA, boolean bFlush) throws Exception
	{
		if (!m_outputs.isEmpty() && m_outputs.peek() instanceof Writer)
			((Writer) m_outputs.peek()).write(sDATA);
		else
			write(sDATA.getBytes(encoding()), false);
		if (bFlush)
			flush(true);
	}

	public void write(byte[] abDATA, boolean bFlush) throws Exception
	{
		write(abDATA, 0, abDATA.length, bFlush);
	}

	public void write(byte[] abDATA, int iOffset, int iLen, boolean bFlush) throws Exception
	{
		if (m_outputs.isEmpty())
			m_res.getOutputStream().write(abDATA, iOffset, iLen);
		else if (m_outputs.peek() instanceof Writer)
			((Writer) m_outputs.peek()).write(new String(abDATA, iOffset, iLen, encoding()));
		else
			((OutputStream) m_outputs.peek()).write(abDATA, iOffset, iLen);
		if (bFlush)
			flush(true);
	}

	public boolean isCommitted() { return m_res.isCommitted(); }

	/**
	 * Sends 400 for a client error and 500 for a server error, unless the response has already
	 * gone out.
	 */
	public void handleError(ContentServerException ce)
	{
		if (m_res.isCommitted()) {
			log.error("Error after the response was committed", ce);
			return;
		}
		try {
			m_res.sendError(ce.getErrorCode() != null && ce.getErrorCode().isClient()
				? HttpServletResponse.SC_BAD_REQUEST : HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ce.getMessage());
		} catch (IOException exception) {
			log.error("Exception sending error", exception);
		}
	}
}

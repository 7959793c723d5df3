/*
 * Outermost JSP tag that supplies the ICS to the tags nested inside it. doStartTag reuses an ICS
 * already in request scope under "_ICS". Otherwise it builds a request object from the page
 * context and ini path and takes its ICS. It then publishes the ICS in page scope as "ics" and
 * pushes the page's output onto the request object. doAfterBody pops that output and forwards the
 * buffered body, and release closes only an ICS this tag built itself.
 */
package COM.AldeNo.JspTags;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.FRequestObj;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Root extends BodyTagSupport {
	private static final Log log = LogFactory
			.getLog("oracle.wcsites.jsp");

	public Root() {
	}

	public void setName(final String sName) {
	}

	public void setIni(final String n) {
	}

	protected String m_iniPath = null;

	/**
	 * Trims the path, passes it through osSafeSpec and ensures a trailing separator; for example,
	 * "conf" becomes "conf/" where the separator is "/". Null stays null.
	 */
	public void setPath(String n) {
		if (null != n) {
			n = n.trim();
			n = ftUtil.osSafeSpec(n);
			if (!n.endsWith(File.separator)) {
				n = n + File.separator;
			}
		}
		m_iniPath = n;
	}

	public String getPath() {
		return this.m_iniPath;
	}

	public static final String sICS = "ics";
	private ICS m_iCS = null;
	private FRequestObj m_oFRequestObj = null;
	private IPS m_iPS = null;

	@Override
	public int doStartTag() throws JspException {
		// get ICS
		m_iCS = (ICS) pageContext.getAttribute("_ICS", PageContext.REQUEST_SCOPE);
		if (m_iCS == null) {

			try {
				// This branch is the only place m_iPS becomes non-null, which is how release later
				// knows the ICS is owned here.
				m_oFRequestObj = FRequestObj.newInstance(pageContext, m_iniPath);
				m_iPS = (IPS) m_oFRequestObj;
				m_iCS = m_iPS.GetICSObject();
			} catch (final Exception exception) {
				log.error("Exception creating ICS object for unmanaged JSP root tag", exception);
				throw new JspException("Exception creating ICS object for unmanaged JSP root tag", exception);
			}
		} else {
			// A managed request already has a request object behind its ICS, so the output stream
			// is pushed onto that one.
			m_oFRequestObj = (FRequestObj) ((CS) m_iCS).getManager().iRequestObject;
		}
		this.pageContext.setAttribute(sICS, m_iCS, PageContext.PAGE_SCOPE);

		// Balanced by popOutputStream in doAfterBody; doStartTag itself never pops.
		m_oFRequestObj.pushOutputStream(this.pageContext);
		return super.doStartTag();
	}

	public int doEndTag() throws JspException {
		// Only the attribute name is given, so it is removed from every scope.
		pageContext.removeAttribute(sICS);
		return EVAL_PAGE;
	}

	/**
	 * Hands the body buffered so far to the ICS and clears the buffer, so a later doAfterBody does
	 * not stream the same text again.
	 */
	public void flushBody() {
		final BodyContent content = this.getBodyContent();
		if (content != null) {
			try {
				final String sBody = content.getString();
				content.clearBody();
				m_iCS.StreamText(sBody);
			} catch (final RuntimeException exception) {
				log.error("RuntimeException flush body for JSP root tag", exception);
				throw exception;
			}
		}
	}

	@Override
	public void release() {
		super.release();

		// only close an ICS this tag created itself
		if (m_iPS != null && m_iCS != null)
			m_iCS.close();
		m_iPS = null;
		m_oFRequestObj = null;
		m_iCS = null;
		m_iniPath = null;
	}

	public int doAfterBody() throws JspException {
		try {
			// Pops before forwarding the body, restoring the output that was current before
			// doStartTag pushed the page's stream.
			m_oFRequestObj.popOutputStream();
			final BodyContent oBodyContent;
			if ((oBodyContent = this.getBodyContent()) != null) {

				final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
				// When the setting is absent it defaults to false, and the body is streamed
				// through the ICS.
				if (kvStore.getValue("cs.jspresponsewrapper", "false")
						.toBoolean()) {
					try {
						oBodyContent.writeOut(oBodyContent.getEnclosingWriter());
					} catch (final IOException ioe) {
						log.error("Exception writing body content in JSP root tag", ioe);
						throw new JspException("Exception writing body content in JSP root tag", ioe);
					}

				} else {
					// evaluated as the XML engine's element (its root is FTCS) into the writer
					// around the tag, so it keeps its place in the page
					final String sBody = oBodyContent.getString();
					m_oFRequestObj.pushOutputStream(oBodyContent.getEnclosingWriter(), null);
					try {
						m_iCS.StreamEvalBytes("<FTCS>" + sBody + "</FTCS>");
					} finally {
						m_oFRequestObj.popOutputStream();
					}
				}
				oBodyContent.clearBody();
			}
			// Returning SKIP_BODY means the body is evaluated only once.
			return SKIP_BODY;
		} catch (final RuntimeException re) {
			log.error("RuntimeException in JSP root tag doAfterBody()", re);
			throw re;
		}
	}
}

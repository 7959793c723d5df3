/*
 * Base class for JSP tags that collect their attributes into an FTValList and hand that list to
 * Execute when the tag closes. setPageContext picks up the ICS that Root publishes in page scope
 * under "ics". doStartTag builds a fresh list holding the ICS, its servlet, a JSP flag and the tag
 * name. setAttribute adds to that list, and doEndTag runs Execute and prints the result. m_ValIn
 * exists only from doStartTag until release, so setAttribute relies on doStartTag having run
 * first.
 */
package COM.AldeNo.JspTags;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;
import COM.AldeNo.XML.Template.Seed;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class JSPSeed extends TagSupport implements Seed {
    final Log log = LogFactory.getLog("oracle.wcsites.jsp");
    protected final String tagname;

    public JSPSeed() {
        this("UnKnownJSPSeed");
    }

    public JSPSeed(final String name) {
        this.tagname = name;
    }

    @Override
    public void setPageContext(final PageContext pageContext) {
        super.setPageContext(pageContext);
        // Null when no enclosing Root tag has stored the ICS, and doStartTag dereferences it
        // without a check.
        this.m_iCS = (ICS) pageContext.getAttribute("ics", PageContext.PAGE_SCOPE);
    }

    public int doStartTag() throws JspException {
        this.m_ValIn = new FTValList();
        this.m_ValIn.setVal("_ICS", 13, this.m_iCS);
        this.m_ValIn.setVal("_IPS", 13, this.m_iCS.getIServlet());
        this.m_ValIn.setValString("_JSP", "true");
        this.m_ValIn.setValString("_TAGNAME", this.tagname);
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        try {
            // Execute gets a new, empty list as its second argument, and its string result is
            // printed only when goodString accepts it.
            final String results = Execute(this.m_ValIn, new FTValList());
            if (ftUtil.goodString(results))
                pageContext.getOut().print(results);
        } catch (final IOException e) {
            log.error("Error in writing to JspWriter", e);
        }
        return EVAL_PAGE;
    }

    protected ICS m_iCS;
    protected FTValList m_ValIn;

    protected void setAttribute(final String name, final String value) {
        setAttribute(name, value, false);
    }

    /**
     * Variables are resolved through the ICS only when bResolve is set and the value is non-null;
     * a null value is stored unchanged.
     */
    protected void setAttribute(final String name, final String value, final boolean bResolve) {
        String sValue = value;
        if (sValue != null && bResolve) {
            sValue = m_iCS.ResolveVariables(value);
        }
        m_ValIn.setValString(name, sValue);
    }

    @Override
    public void release() {
        super.release();
        this.m_iCS = null;
        this.m_ValIn = null;
    }
}

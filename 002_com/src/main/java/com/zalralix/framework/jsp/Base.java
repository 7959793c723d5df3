/*
 * Base for the product's JSP tags. doStartTag and doEndTag find the ICS that the root tag keeps in
 * page scope, optionally clear its errno, and hand over to doStartTag(ICS, boolean) and
 * doEndTag(ICS, boolean), which subclasses override; a failure there is logged, recorded with
 * ErrorCode and ends the tag. Dynamic attributes and values put with putAttributeValue are kept
 * in one attribute object made by createAttributes, an ordered map unless a subclass makes
 * another kind.
 */
package com.zalralix.framework.jsp;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Base extends TagSupport implements DynamicAttributes
{
    private static final long serialVersionUID = 1L;

    protected static final Log _log = LogFactory.getLog("oracle.wcsites.jsp");

    /** Whether the ICS errno is cleared when the tag opens. */
    private final boolean m_bClearErrno;

    /** Made on first use by createAttributes; null while the tag has no attribute. */
    private Object m_oAttributes = null;

    public Base()
    {
        this(true);
    }

    public Base(boolean bClearErrno)
    {
        m_bClearErrno = bClearErrno;
    }

    /** The ICS of the page, as published by the root tag. */
    protected ICS getICS()
    {
        return (ICS) pageContext.getAttribute("ics", PageContext.PAGE_SCOPE);
    }

    public int doStartTag() throws JspException
    {
        ICS ics = getICS();
        try
        {
            if (m_bClearErrno)
                ics.ClearErrno();
            return doStartTag(ics, _log.isDebugEnabled());
        }
        catch (Exception e)
        {
            handleFailure(ics, "Exception in doStartTag()", e);
            return SKIP_BODY;
        }
    }

    public int doEndTag() throws JspException
    {
        ICS ics = getICS();
        try
        {
            return doEndTag(ics, _log.isDebugEnabled());
        }
        catch (Exception e)
        {
            handleFailure(ics, "Exception in doEndTag()", e);
            return EVAL_PAGE;
        }
    }

    /** Called when the tag opens; the body is included unless a subclass says otherwise. */
    protected int doStartTag(ICS ics, boolean bDebug) throws Exception
    {
        return EVAL_BODY_INCLUDE;
    }

    /** Called when the tag closes; the rest of the page is evaluated. */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        return EVAL_PAGE;
    }

    /**
     * Logs the failure and records it with ErrorCode, keeping an errno that is already set.
     */
    private void handleFailure(ICS ics, String sWhere, Throwable t)
    {
        String sMessage = getClass().getName() + ": " + sWhere + ": " + t;
        _log.error(sMessage, t);
        int errno = ErrorCode.Get(ics);
        ErrorCode.Set(ics, errno != 0 ? errno : -100, sMessage);
    }

    /** The object stored in the ICS object pool under the given name. */
    protected Object getObj(String sName)
    {
        return getICS().GetObj(sName);
    }

    /** Makes the object that holds this tag's attributes. */
    protected Object createAttributes(ICS ics)
    {
        return new LinkedHashMap();
    }

    /** The attribute object, or null when no attribute was given. */
    public Object getAttributes()
    {
        return m_oAttributes;
    }

    /** The attributes as a map; empty when none was given. */
    protected Map attributes()
    {
        return m_oAttributes != null ? (Map) m_oAttributes : new LinkedHashMap();
    }

    public void putAttributeValue(String sName, Object value)
    {
        if (m_oAttributes == null)
            m_oAttributes = createAttributes(pageContext != null ? getICS() : null);
        ((Map) m_oAttributes).put(sName, value);
    }

    public void setDynamicAttribute(String uri, String localName, Object value) throws JspException
    {
        putAttributeValue(localName, value);
    }

    public void release()
    {
        m_oAttributes = null;
        super.release();
    }
}

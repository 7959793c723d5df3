/*
 * Base of the revision tags: calls the object class's method (ICS, String, Long, String), named by
 * the subclass, with the table objecttype, the object objectid and the subclass's last argument;
 * a non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

public abstract class RevisionTag extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    private final String m_sMethod;
    private String m_sObjecttype = null;
    private String m_sObjectid = null;

    protected RevisionTag(String sMethod)
    {
        m_sMethod = sMethod;
    }

    public void setObjecttype(String sObjecttype)
    {
        m_sObjecttype = sObjecttype;
    }

    public String getObjecttype()
    {
        return m_sObjecttype;
    }

    public void setObjectid(String sObjectid)
    {
        m_sObjectid = sObjectid;
    }

    /** The last argument of the method. */
    protected abstract String getLastArg();

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        invokeStatus(ics, m_sMethod, new Class[] {ICS.class, String.class, Long.class, String.class},
                new Object[] {ics, m_sObjecttype, Long.valueOf(m_sObjectid), getLastArg()});
        return super.doEndTag(ics, bDebug);
    }

    public void release()
    {
        m_sObjecttype = null;
        m_sObjectid = null;
        super.release();
    }
}

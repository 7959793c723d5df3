/*
 * Checks out the object objectid of the table objecttype with the object class's
 * CheckOut(ICS, String, Long, String), passing the comment; a non-zero status is recorded with
 * ErrorCode.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;

public class CheckOut extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    private String m_sObjecttype = null;
    private String m_sObjectid = null;
    private String m_sComment = null;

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

    public void setComment(String sComment)
    {
        m_sComment = sComment;
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        Object status = invoke(ics, "CheckOut", new Class[] {ICS.class, String.class, Long.class, String.class},
                new Object[] {ics, m_sObjecttype, Long.valueOf(m_sObjectid), m_sComment});
        if (status instanceof Integer && ((Integer) status).intValue() != 0)
            ErrorCode.Set(ics, ((Integer) status).intValue());
        return super.doEndTag(ics, bDebug);
    }

    public void release()
    {
        m_sObjecttype = null;
        m_sObjectid = null;
        m_sComment = null;
        super.release();
    }
}

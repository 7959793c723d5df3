/*
 * Rolls the object objectid of the table objecttype back to a revision with the object class's
 * RollBack(ICS, String, Long, String); a non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;

public class RollBack extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    private String m_sObjecttype = null;
    private String m_sObjectid = null;
    private String m_sRevision = null;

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

    public void setRevision(String sRevision)
    {
        m_sRevision = sRevision;
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        Object status = invoke(ics, "RollBack", new Class[] {ICS.class, String.class, Long.class, String.class},
                new Object[] {ics, m_sObjecttype, Long.valueOf(m_sObjectid), m_sRevision});
        if (status instanceof Integer && ((Integer) status).intValue() != 0)
            ErrorCode.Set(ics, ((Integer) status).intValue());
        return super.doEndTag(ics, bDebug);
    }

    public void release()
    {
        m_sObjecttype = null;
        m_sObjectid = null;
        m_sRevision = null;
        super.release();
    }
}

/*
 * Rolls the object objectid of the table objecttype back to a revision with the object class's
 * RollBack(ICS, String, Long, String); a non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

public class RollBack extends RevisionTag
{
    private static final long serialVersionUID = 1L;

    private String m_sRevision = null;

    public RollBack()
    {
        super("RollBack");
    }

    public void setRevision(String sRevision)
    {
        m_sRevision = sRevision;
    }

    protected String getLastArg()
    {
        return m_sRevision;
    }

    public void release()
    {
        m_sRevision = null;
        super.release();
    }
}

/*
 * Creates the tables of the object type arg1 with the object class's Install(ICS, Vector, String,
 * String, boolean, String): no extra columns, the upload directory, the ACL list and whether to
 * track revisions. A non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

import java.util.Vector;

public class Install extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    private String m_sUploadDir = null;
    private String m_sAcl = null;
    private boolean m_bTrack = false;

    public void setUploaddir(String sUploadDir)
    {
        m_sUploadDir = sUploadDir;
    }

    public void setAcl(String sAcl)
    {
        m_sAcl = sAcl;
    }

    public void setTrack(String sTrack)
    {
        m_bTrack = "true".equalsIgnoreCase(sTrack);
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        invokeStatus(ics, "Install",
                new Class[] {ICS.class, Vector.class, String.class, String.class, boolean.class, String.class},
                new Object[] {ics, new Vector(), m_sUploadDir, m_sAcl, Boolean.valueOf(m_bTrack), getArg1()});
        return super.doEndTag(ics, bDebug);
    }

    public void release()
    {
        m_sUploadDir = null;
        m_sAcl = null;
        m_bTrack = false;
        super.release();
    }
}

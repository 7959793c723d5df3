/*
 * Checks out the object objectid of the table objecttype with the object class's
 * CheckOut(ICS, String, Long, String), passing the comment; a non-zero status is recorded with
 * ErrorCode.
 */
package com.zalralix.framework.jsp.object;

public class CheckOut extends RevisionTag
{
    private static final long serialVersionUID = 1L;

    private String m_sComment = null;

    public CheckOut()
    {
        super("CheckOut");
    }

    public void setComment(String sComment)
    {
        m_sComment = sComment;
    }

    protected String getLastArg()
    {
        return m_sComment;
    }

    public void release()
    {
        m_sComment = null;
        super.release();
    }
}

/*
 * Base for tags that pass arguments on to what they call. Besides the dynamic attributes, the
 * args attribute names ICS variables, comma separated; when the tag opens each of them that is
 * set is added to the attributes with its current value.
 */
package com.zalralix.framework.jsp;

import COM.AldeNo.Interfaces.ICS;

import java.util.StringTokenizer;

public abstract class BaseArgs extends Base
{
    private static final long serialVersionUID = 1L;

    private String m_sArgs = null;

    public BaseArgs()
    {
        super();
    }

    public BaseArgs(boolean bClearErrno)
    {
        super(bClearErrno);
    }

    public void setArgs(String sArgs)
    {
        m_sArgs = sArgs;
    }

    protected int doStartTag(ICS ics, boolean bDebug) throws Exception
    {
        if (m_sArgs != null)
        {
            StringTokenizer st = new StringTokenizer(m_sArgs, ",");
            while (st.hasMoreTokens())
            {
                String sName = st.nextToken().trim();
                String sValue = ics.GetVar(sName);
                if (sValue != null)
                    putAttributeValue(sName, sValue);
            }
        }
        return super.doStartTag(ics, bDebug);
    }

    public void release()
    {
        m_sArgs = null;
        super.release();
    }
}

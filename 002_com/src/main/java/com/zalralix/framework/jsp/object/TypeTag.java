/*
 * Base of the object tags that call the object class's method (ICS, String), named by the
 * subclass, for the object type arg1; a non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

public abstract class TypeTag extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    private final String m_sMethod;

    protected TypeTag(String sMethod)
    {
        m_sMethod = sMethod;
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        invokeStatus(ics, m_sMethod, new Class[] {ICS.class, String.class}, new Object[] {ics, getArg1()});
        return super.doEndTag(ics, bDebug);
    }
}

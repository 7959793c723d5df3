/*
 * Removes the tables of the object type arg1 with the object class's Deinstall(ICS, String); a
 * non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.util.ErrorCode;

public class Deinstall extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        Object status = invoke(ics, "Deinstall", new Class[] {ICS.class, String.class}, new Object[] {ics, getArg1()});
        if (status instanceof Integer && ((Integer) status).intValue() != 0)
            ErrorCode.Set(ics, ((Integer) status).intValue());
        return super.doEndTag(ics, bDebug);
    }
}

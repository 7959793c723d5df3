/*
 * Makes a new object of the type arg1 with the object class's Create(ICS, String) and keeps it
 * under name.
 */
package com.zalralix.framework.jsp.object;

import COM.AldeNo.Interfaces.ICS;

public class Create extends ObjectTag
{
    private static final long serialVersionUID = 1L;

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        Object obj = invoke(ics, "Create", new Class[] {ICS.class, String.class}, new Object[] {ics, getArg1()});
        if (obj != null)
            setObj(getName(), obj);
        return super.doEndTag(ics, bDebug);
    }
}

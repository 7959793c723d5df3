/*
 * Wraps an ICS handle in an engine object named "ICSObject" so rule code can get it back through
 * getICS.
 */
package com.zalralix.visitor.ruleobjects;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.objects.EngineObject;

public class ICSObject
    extends EngineObject
{
    private transient ICS ics = null;
    
    public ICSObject(ICS ics)
    {
        super("ICSObject");

        this.ics = ics;
    }
    
    public ICS getICS()             { return(ics); }
}

/*
 * Two-step template for seed handlers that act on one object. The three-argument worker fetches
 * the object with getObject from the input list, then passes it to the subclass's four-argument
 * worker and returns that worker's result.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

public abstract class BaseSeedObj extends BaseSeed 
{
    protected abstract String worker(ICS ics,
                                     Object obj,
                                     FTValList inputParms,
                                     FTValList returnData)
        throws Exception;
    
    protected String worker(ICS ics, 
                            FTValList inputParms, 
                            FTValList returnData)
        throws Exception
    {
        Object obj = getObject(ics, inputParms);
        return(worker(ics, obj, inputParms, returnData));
    }
}

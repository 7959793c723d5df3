/*
 * Seed tag that acts on one object: the three-argument worker fetches the object named by the
 * NAME argument and hands it to the subclass's four-argument worker.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

public abstract class BaseSeedObj extends BaseSeed
{
    protected abstract String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception;

    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception
    {
        return worker(ics, getObject(ics, vIn), vIn, vOut);
    }
}

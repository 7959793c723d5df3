/*
 * A context that reaches the Content Server: the ICS it runs on, properties and the error
 * number. InsertPage evaluates a page into the current output.
 */
package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

public interface TC
{
    ICS getICS();

    String GetProperty(String name);

    int GetErrno();

    void SetErrno(int errno);

    /** Evaluates the named page with the arguments into the output of ics. */
    static boolean InsertPage(ICS ics, String pagename, FTValList args)
    {
        return ics.InsertPage(pagename, args);
    }
}

/*
 * Exposes the session table (PubSession) to page requests as static entry points: each builds a
 * dispatcher over its arguments and makes one SessionTable call. ID names the session and STATUS
 * carries the one-letter status code stored in cs_status. After a successful call the ICS error
 * number is cleared; a failure goes to processException.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.SessionTable;

/**
 * Dispatcher of session table commands.
 */
public class SessionTableDispatcher extends BaseDispatcher
{
    protected static final String ID = "ID";
    protected static final String STATUS = "STATUS";

    public SessionTableDispatcher()
    {
    }

    public SessionTableDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    /**
     * Sets the status of session ID to the letter in STATUS; the end date is left as it is.
     */
    public static String changeSessionStatus(ICS ics, FTValList argList)
    {
        SessionTableDispatcher dispatcher = new SessionTableDispatcher(ics, argList);
        try
        {
            new SessionTable(ics).changeSessionStatus(dispatcher.getRequiredString(ID),
                    dispatcher.getRequiredString(STATUS));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "ChangeSessionStatus");
        }
        return null;
    }
}

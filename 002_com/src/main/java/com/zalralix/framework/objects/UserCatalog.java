/*
 * Logs users in and out of the Content Server session of an ICS through the catalog manager.
 * Both return 0 on success and otherwise the errno the catalog manager set.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

public class UserCatalog
{
    private UserCatalog()
    {
    }

    public static UserCatalog get(ICS ics)
    {
        return new UserCatalog();
    }

    /** Logs the user in; with bNewSession the current session is ended first. */
    public int login(ICS ics, String username, String password, boolean bNewSession)
    {
        if (bNewSession)
        {
            int status = logout(ics, true);
            if (status != 0)
                return status;
        }
        FTValList list = new FTValList();
        list.setValString("ftcmd", "login");
        list.setValString("username", username);
        list.setValString("password", password);
        return call(ics, list);
    }

    /** Logs the current user out; with bKillSession the session itself is ended too. */
    public int logout(ICS ics, boolean bKillSession)
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "logout");
        if (bKillSession)
            list.setValString("killsession", "true");
        return call(ics, list);
    }

    private static int call(ICS ics, FTValList list)
    {
        ics.ClearErrno();
        if (ics.CatalogManager(list))
            return 0;
        int errno = ics.GetErrno();
        return errno != 0 ? errno : -1;
    }
}

/*
 * Returns the ISessionManager cached in the ICS object store, and creates and stores a
 * SessionManager for that ICS when the slot is empty or holds another type.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.sessionmanager.SessionManager;

public class SessionManagerFactory {

    private static final String SESSIONMANAGERNAME = "_SessionManager_";

    private SessionManagerFactory() {
    }

    public static ISessionManager getSessionManager(ICS ics){
        ISessionManager manager = null;
        Object x = ics.GetObj(SESSIONMANAGERNAME);
        if (x == null || !(x instanceof ISessionManager)) {
            // The manager is stored before it is returned, so later calls on the same ICS reuse it
            // and do not construct another.
            SessionManager s = new SessionManager(ics);
            ics.SetObj(SESSIONMANAGERNAME, s);
            x = s;
        }
        manager = (ISessionManager) x;
        return manager;
    }
}

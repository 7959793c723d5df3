/*
 * A row of the PubContext table: what a publishing session publishes to. It ties the session
 * (cs_sessionid) to its publishing target (cs_target); the PubSession and PubMessage rows of the
 * session are found through it, as SessionTable.getLastPublishDate does.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.util.TableObject;

/**
 * The context of a publishing session.
 */
public class PubContext extends TableObject {

    private static final long serialVersionUID = 1L;

    public static final String STORAGE_NAME = "PubContext";

    public static final String SESSIONID = "cs_sessionid";
    public static final String TARGET = "cs_target";

    public PubContext() {
        super(STORAGE_NAME);
    }

    /** The context of the session, or null; errno tells why. */
    public static PubContext Load(ICS ics, String sessionId) {
        PubContext context = new PubContext();
        int status = context.read(ics, SESSIONID, sessionId);
        ics.SetErrno(status);
        return status == 0 ? context : null;
    }

    public String getSessionId() {
        return Get(SESSIONID);
    }

    /** The id of the publishing target. */
    public String getTarget() {
        return Get(TARGET);
    }
}

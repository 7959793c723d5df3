/*
 * A row of the PubSession table (see SessionTable): one publishing session. A running publish
 * keeps its session in the ICS object "pubsess", where PublishedTable reads the publishing user.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.util.TableObject;

/**
 * A publishing session.
 */
public class PubSession extends TableObject {

    private static final long serialVersionUID = 1L;

    public static final String STORAGE_NAME = "PubSession";

    public static final String USER = "cs_sessionuser";

    public PubSession() {
        super(STORAGE_NAME);
    }

    /** The user who started the session. */
    public String getUser() {
        return Get(USER);
    }
}

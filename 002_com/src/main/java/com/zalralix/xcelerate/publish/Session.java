/*
 * One row of the PubSession table as read back: the session's id, type, status, owner, start and
 * end dates, and how many messages it logged.
 */
package com.zalralix.xcelerate.publish;

import com.zalralix.xcelerate.interfaces.ISession;

/**
 * A publishing session.
 */
public class Session implements ISession {

    private final String id;
    private final String type;
    private final int status;
    private final String user;
    private final String startDate;
    private final String endDate;
    private final int messageCount;

    public Session(String id, String type, int status, String user, String startDate, String endDate, int messageCount) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.user = user;
        this.startDate = startDate;
        this.endDate = endDate;
        this.messageCount = messageCount;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    /** The owner, or null. */
    public String getUser() {
        return user;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getMessageCount() {
        return messageCount;
    }
}

/*
 * A point in time, in milliseconds since the epoch, with the ID of the time zone it is seen in, as
 * an enrichment plugin returns it as an attribute value.
 */
package com.oracle.sites.enrichment.api;

public class TimeContainer {

    private final Long time;
    private final String timeZone;

    public TimeContainer(Long time, String timeZone) {
        this.time = time;
        this.timeZone = timeZone;
    }

    public Long getTime() {
        return time;
    }

    public String getTimeZone() {
        return timeZone;
    }
}

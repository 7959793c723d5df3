/*
 * A geographic point an enrichment plugin returns as an attribute value.
 */
package com.oracle.sites.enrichment.api;

public class PointContainer {

    private final Double lat;
    private final Double lon;

    public PointContainer(Double lat, Double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLon() {
        return lon;
    }
}

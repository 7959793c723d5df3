/*
 * An analytics report as a bean: the report that applies to an asset type (and optional
 * subtype and device group) in a site.
 */
package com.zalralix.xcelerate.asset;

import java.io.Serializable;

/**
 * An analytics report.
 */
public class AnalyticsReportBean implements Serializable {

    /**
     * Kept at 1 while the fields stay compatible; changing it makes instances serialized before it
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an unset id reads as 0, while every String field reads as null.
     */
    private long id;
    private String name;
    private String report;
    private String assettype;
    private String subtype;
    private String dgroup;
    private String publication;

    /**
     * The accessors follow bean naming, so the properties are id, name, report, assettype,
     * subtype, dgroup and publication; renaming a getter or setter renames its property.
     */
    public long getId() {
        return id;
    }

    /**
     * Like every setter here, this stores the value as given, with no check of range, emptiness or
     * null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getAssettype() {
        return assettype;
    }

    public void setAssettype(String assettype) {
        this.assettype = assettype;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getDgroup() {
        return dgroup;
    }

    public void setDgroup(String dgroup) {
        this.dgroup = dgroup;
    }

    public String getPublication() {
        return publication;
    }

    public void setPublication(String publication) {
        this.publication = publication;
    }
}

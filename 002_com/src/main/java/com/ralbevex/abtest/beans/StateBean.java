/*
 * State of one A/B test as kept in the test states table: the test asset (type, id, version,
 * name), its state and its start and end dates.
 */
package com.ralbevex.abtest.beans;

import java.util.Date;

import com.ralbevex.assetapi.data.ABTestAssetManager;

/**
 * Holds the state of one test for ABTestAssetManager; the id and name it reports come from the
 * asset fields rather than being kept separately.
 */
public class StateBean implements ABTestAssetManager.ABTestStateBean {

    private String assetType;

    /**
     * Defaults to 0 until set, in which case getId returns "0".
     */
    private long assetId;

    private String assetVersion;

    private String assetName;

    private String description;

    /**
     * Kept as a free string; nothing here checks it against a set of known states.
     */
    private String state;

    private Date startDate;

    private Date endDate;

    /** The test's id is the id of its asset. */
    public String getId() {
        // Computed on each call, so setAssetId also changes the id; for example, asset id 1234
        // gives "1234".
        return String.valueOf(assetId);
    }

    public String getName() {
        // Returns the same value as getAssetName, so setAssetName is the only way to change the
        // name.
        return assetName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(final String assetType) {
        this.assetType = assetType;
    }

    public long getAssetId() {
        return assetId;
    }

    public void setAssetId(final long assetId) {
        this.assetId = assetId;
    }

    public String getAssetVersion() {
        return assetVersion;
    }

    public void setAssetVersion(final String assetVersion) {
        this.assetVersion = assetVersion;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(final String assetName) {
        this.assetName = assetName;
    }

    public String getState() {
        return state;
    }

    public void setState(final String state) {
        this.state = state;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * The Date object passed in is stored as is, so changing that object afterwards changes this
     * start date; setEndDate behaves the same way.
     */
    public void setStartDate(final Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }
}

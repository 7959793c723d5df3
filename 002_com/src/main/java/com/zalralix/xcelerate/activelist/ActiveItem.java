/*
 * One entry of the active list as a bean: the row id, the user, the asset, the date it was added
 * and the user's description.
 */
package com.zalralix.xcelerate.activelist;

import com.zalralix.xcelerate.interfaces.IActiveItem;

/**
 * Implementation of IActiveItem.
 */
public class ActiveItem implements IActiveItem {

    private String id;
    private String userID;
    private String assetType;
    private Long assetID;
    private String date;
    private String description;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public Long getAssetID() {
        return assetID;
    }

    public void setAssetID(Long assetID) {
        this.assetID = assetID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

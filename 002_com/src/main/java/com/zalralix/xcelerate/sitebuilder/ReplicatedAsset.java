/*
 * One asset copied to another site, as a bean: the row id, the source asset (id, name, type),
 * the copy (id, name) and the mode of the copy.
 */
package com.zalralix.xcelerate.sitebuilder;

import com.zalralix.xcelerate.interfaces.IReplicatedAsset;

/**
 * Implementation of IReplicatedAsset.
 */
public class ReplicatedAsset implements IReplicatedAsset {

    private String id;
    private String srcId;
    private String newId;
    private String srcName;
    private String newName;
    private String srcAssetType;
    private String mode;

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public String getSrcId() {
        return srcId;
    }

    public void setSrcId(String srcId) {
        this.srcId = srcId;
    }

    public String getNewId() {
        return newId;
    }

    public void setNewId(String newId) {
        this.newId = newId;
    }

    public String getSrcName() {
        return srcName;
    }

    public void setSrcName(String srcName) {
        this.srcName = srcName;
    }

    public String getNewName() {
        return newName;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getSrcAssetType() {
        return srcAssetType;
    }

    public void setSrcAssetType(String srcAssetType) {
        this.srcAssetType = srcAssetType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}

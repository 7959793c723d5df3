/*
 * An asset seen by the workflow engine: the asset's type and id, which are what workflow
 * assignments, privileges and states are kept against.
 */
package com.zalralix.xcelerate.workflow;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

/**
 * An asset as a workflowable object.
 */
public class WorkflowAsset implements IWorkflowableObject {

    private final ICS ics;
    private final String assetType;
    private final Long assetID;

    public WorkflowAsset(ICS ics, String assetType, Long assetID) {
        this.ics = ics;
        this.assetType = assetType;
        this.assetID = assetID;
    }

    public ICS getICS() {
        return ics;
    }

    public String getAssetType() {
        return assetType;
    }

    public Long getAssetID() {
        return assetID;
    }
}

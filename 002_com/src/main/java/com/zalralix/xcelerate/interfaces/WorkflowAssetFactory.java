/*
 * Makes the workflow engine's view of an asset from its type and id.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.workflow.WorkflowAsset;

/**
 * Makes workflowable assets.
 */
public class WorkflowAssetFactory {

    private WorkflowAssetFactory() {
    }

    public static IWorkflowableObject make(ICS ics, String assetType, Long assetID) {
        return new WorkflowAsset(ics, assetType, assetID);
    }
}

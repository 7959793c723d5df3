/*
 * Declares the workflow engine's checks of what a user may do with an object: whether a
 * function is legal (with the reason), the object's own privileges, and the mapping between
 * function names and ids.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.workflow.WorkflowAsset;

/**
 * The workflow engine.
 */
public interface IWorkflowEngine {

    /** Tells whether the current user may run the function on the object in the site. */
    boolean isFunctionLegal(String pubid, IWorkflowableObject object, String function, boolean assigned) throws AssetException;

    /** Like isFunctionLegal, with the reason of the answer. */
    IResultReason checkLegalFunction(String pubid, IWorkflowableObject object, String function, boolean assigned) throws AssetException;

    /** Returns the privileges set on the asset itself, or null. */
    IWorkflowPrivs getObjectPrivs(WorkflowAsset asset) throws AssetException;

    void setObjectPrivs(WorkflowAsset asset, IWorkflowPrivs privs) throws AssetException;

    /** Returns the function of the given name. */
    Function getFunctionName(String name) throws AssetException;

    /** Returns the function of the given id. */
    Function getFunctionID(String id) throws AssetException;

    /** A function that workflow privileges allow or deny. */
    interface Function {
        String getID();

        String getName();
    }
}

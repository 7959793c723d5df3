/*
 * The privileges set on an object: each allows or denies a function to roles in a state.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * Object privileges.
 */
public interface IWorkflowPrivs {

    /** Returns a new privilege, not yet added. */
    IWorkflowPriv create();

    void add(IWorkflowPriv priv);

    void remove(IWorkflowPriv priv);

    IWorkflowPriv[] getAllPrivs();
}

/*
 * One privilege: a function allowed or denied to roles in a workflow state.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A privilege.
 */
public interface IWorkflowPriv {

    String getFunctionID();

    void setFunctionID(String id);

    /** The roles, separated by commas. */
    String getRole();

    void setRole(String roles);

    String getStateID();

    void setStateID(String id);

    boolean getAllowed();

    void setAllowed(boolean allowed);
}

/*
 * The privileges set on an object, kept in the order they were added. create makes a privilege
 * that belongs to no set until it is added.
 */
package com.zalralix.xcelerate.workflow;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;

/**
 * A set of workflow privileges.
 */
public class WorkflowPrivs implements IWorkflowPrivs {

    private final List<IWorkflowPriv> privs = new ArrayList<IWorkflowPriv>();

    public IWorkflowPriv create() {
        return new Priv();
    }

    public void add(IWorkflowPriv priv) {
        privs.add(priv);
    }

    public void remove(IWorkflowPriv priv) {
        privs.remove(priv);
    }

    public IWorkflowPriv[] getAllPrivs() {
        return privs.toArray(new IWorkflowPriv[privs.size()]);
    }

    /**
     * One privilege: a function allowed or denied to roles in a state.
     */
    static class Priv implements IWorkflowPriv {
        private String functionID;
        private String role;
        private String stateID;
        private boolean allowed;

        public String getFunctionID() {
            return functionID;
        }

        public void setFunctionID(String id) {
            functionID = id;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String roles) {
            role = roles;
        }

        public String getStateID() {
            return stateID;
        }

        public void setStateID(String id) {
            stateID = id;
        }

        public boolean getAllowed() {
            return allowed;
        }

        public void setAllowed(boolean allowed) {
            this.allowed = allowed;
        }
    }
}

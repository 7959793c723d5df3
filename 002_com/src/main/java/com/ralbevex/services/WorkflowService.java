/*
 * UI service for workflow, handed out by the ServicesManager it is bound to.
 */
package com.ralbevex.services;

public interface WorkflowService {

    /**
     * Binds the service to the manager that handed it out.
     */
    public void setManager(ServicesManager manager);
}

/*
 * UI service for asset approval for publishing, handed out by the ServicesManager it is bound to.
 */
package com.ralbevex.services;

public interface ApprovalService {

    /**
     * Binds the service to the manager that handed it out.
     */
    public void setManager(ServicesManager manager);
}

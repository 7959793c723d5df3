/*
 * UI service for navigation trees, handed out by the ServicesManager it is bound to.
 */
package com.ralbevex.services;

public interface TreeService {

    /**
     * Binds the service to the manager that handed it out.
     */
    public void setManager(ServicesManager manager);
}

/*
 * UI service for authorization checks, handed out by the ServicesManager it is bound to.
 */
package com.ralbevex.services;

public interface AuthorizationService {

    /**
     * Binds the service to the manager that handed it out.
     */
    public void setManager(ServicesManager manager);
}

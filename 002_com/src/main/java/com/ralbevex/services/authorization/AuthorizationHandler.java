/*
 * Checks access for one UI function; registered in UIServices.xml under the function's name and
 * handed out by the ServicesManager it is bound to.
 */
package com.ralbevex.services.authorization;

import com.ralbevex.services.ServicesManager;

public interface AuthorizationHandler<T> {

    /**
     * Binds the handler to the manager that handed it out.
     */
    public void setManager(ServicesManager manager);
}

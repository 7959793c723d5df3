/*
 * Session for internal callers; its getManager throws for unrecognised names instead of returning
 * null.
 */
package com.ralbevex.system;

import COM.AldeNo.Interfaces.ICS;

/**
 * Gives access to InternalManagers.
 *
 */
final class InternalICSSession extends AbstractICSSession {

    InternalICSSession(ICS ics) {
        super(ics);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralbevex.system.Session#getManager(java.lang.String)
     */
    @Override
    public Object getManager(final String name) {
        // A null from the base class becomes an IllegalArgumentException naming the request,
        // whether the name was unknown or the manager failed to build.
        final Object manager = super.getManager(name);
        if (manager == null) {
            throw new IllegalArgumentException("Unknown manager name: " + name);
        }
        return manager;
    }

}

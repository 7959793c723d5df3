/*
 * Session behind the public SessionFactory; like InternalICSSession, it turns a null from the base
 * lookup into an exception.
 */
package com.ralbevex.system;

import COM.AldeNo.Interfaces.ICS;

/**
 * Gives access to public API Managers.
 *
 */
class PublicICSSession extends AbstractICSSession {

    PublicICSSession( ICS ics) {
        super(ics);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralbevex.system.Session#getManager(java.lang.String)
     */
    @Override
    public Object getManager(final String name) {
        // Unknown names, and managers that failed to build, raise IllegalArgumentException here
        // instead of returning null.
        final Object manager = super.getManager(name);
        if (manager == null) {
            throw new IllegalArgumentException("Unknown manager name: " + name);
        }
        return manager;
    }

}

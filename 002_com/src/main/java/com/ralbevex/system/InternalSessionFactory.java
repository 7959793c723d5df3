/*
 * Static factory for InternalICSSession objects, built either over the ICS that the IPS registry
 * currently holds or over a freshly created ICS that may be logged in. newSession and
 * createSession differ only in how the password arrives. Both log in through the catalog manager's
 * login command and reject a negative errno.
 */
package com.ralbevex.system;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Servlet.IPSRegistry;

/**
 * Provides Sessions for internal code.
 *
 */
public final class InternalSessionFactory {
    /**
     * Private, so the class is used only through its static methods.
     */
    private InternalSessionFactory() {
    }

    /**
     * Gets the current Session if you have not registed a session throws
     * IllegalStateException. Consider using {@link #newSession(String,String)
     * newSession} in that case.
     *
     * @return the current session for the ICS stored in the IPSRegistry.
     * @throws IllegalStateException
     *             if you have not registed a session
     */
    public static Session getSession() {
        final IPS ips = IPSRegistry.getInstance().get();
        // A missing IPS and an IPS without an ICS both end in the same IllegalStateException.
        final ICS ics = null != ips ? ips.GetICSObject() : null;
        if (null == ics) {
            throw new IllegalStateException(
                    "Content Server Context not registsred. Consider using newSession() instead.");
        }
        // A new session object wraps the shared ICS on every call, so managers cached by one
        // session are not seen by another.
        return new InternalICSSession(ics);
    }

    /**
     * Creates a new user session for the given user.
     *
     * @param username
     *            the username for the session
     * @param password
     *            the password for the session
     * @return a new session
     * @throws IllegalStateException
     *             if the session is not created
     * @throws SecurityException
     *             if authentication fails
     */
    public static Session newSession(final String username,
            final String password) {
        final ICS dummyIcs;
        try {
            dummyIcs = Factory.newCS();
        } catch (final Exception e) {
            // Any failure creating the ICS is wrapped, so callers see only IllegalStateException.
            throw new IllegalStateException(e);
        }
        int errno;
        // Login happens only when both values are given; if the username or password is null, the
        // session runs on the new ICS with no login attempted.
        if (null != username && null != password) {
            final FTValList cmds = new FTValList();
            cmds.put("ftcmd", "login");
            cmds.put("username", username);
            cmds.put("password", password);
            dummyIcs.CatalogManager(cmds);
            // Only a negative errno counts as failure, and zero or a positive value continues; the
            // message carries the username and errno.
            if ((errno = dummyIcs.GetErrno()) < 0) {
                throw new SecurityException(
                        "Authentication failed for user " + username
                                + ". Internal error code: " + errno);
            }

        }

        return new InternalICSSession(dummyIcs);
    }

    /**
     * Creates a new user session for the given user.
     *
     * @param username
     *            the username for the session
     * @param password
     *            the password for the session
     * @return a new session
     * @throws IllegalStateException
     *             if the session is not created
     * @throws SecurityException
     *             if authentication fails
     */
    public static Session createSession(final String username,
            final char[] password) {
        final ICS dummyIcs;
        try {
            dummyIcs = Factory.newCS();
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
        int errno;
        if (null != username && null != password) {
            final FTValList cmds = new FTValList();
            cmds.put("ftcmd", "login");
            cmds.put("username", username);
            // The char array is turned into a String for the command list.
            cmds.put("password", String.valueOf(password));
            dummyIcs.CatalogManager(cmds);
            if ((errno = dummyIcs.GetErrno()) < 0) {
                throw new SecurityException(
                        "Authentication failed for user " + username
                                + ". Internal error code: " + errno);
            }

        }
        return new InternalICSSession(dummyIcs);
    }
}

/*
 * Public entry point that creates PublicICSSession objects in one of three ways: over the ICS the
 * IPS registry currently holds, over a caller-supplied ICS, or over a new ICS that may be logged
 * in with a username and password. newSession converts its String password to a char array and
 * delegates to createSession, which performs the login.
 */
package com.ralbevex.system;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Servlet.IPSRegistry;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

/**
 * Creates user Sessions.
 *
 */
@Exported
public final class SessionFactory {
	private SessionFactory() {
	}

	/**
	 * Gets the current Session. If a session is not registered throws
	 * IllegalStateException. Consider using {@link #newSession(String,String)
	 * newSession}.
	 *
	 * @return the current session for the ICS stored in the IPSRegistry.
	 * @throws IllegalStateException
	 *             if you have not registed a session
	 */
	public static Session getSession() {
		// Fails with IllegalStateException when the registry has no IPS or the IPS has no ICS.
		final IPS ips = IPSRegistry.getInstance().get();
		final ICS ics = null != ips ? ips.GetICSObject() : null;
		if (null == ics) {
			throw new IllegalStateException(
					"Content Server Context not registsred. Consider using newSession() instead.");
		}
		return new PublicICSSession(ics);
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
		// A null password stays null, which makes createSession skip the login.
		return createSession(username, null != password ? password
				.toCharArray() : null);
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
	@Concealed
	public static Session createSession(final String username,
			final char[] password) {
		final ICS dummyIcs;
		try {
			dummyIcs = Factory.newCS();
		} catch (final Exception e) {
			throw new IllegalStateException(e);
		}
		int errno;
		// Without both a username and a password, no login is attempted and the session runs on
		// the new ICS as created.
		if (null != username && null != password) {
			final FTValList cmds = new FTValList();
			cmds.put("ftcmd", "login");
			cmds.put("username", username);
			cmds.put("password", new String(password));
			dummyIcs.CatalogManager(cmds);
			// A negative errno from the login command means authentication failed; the message
			// carries the username and errno but not the password.
			if ((errno = dummyIcs.GetErrno()) < 0) {
				throw new SecurityException("Authentication failed for user "
						+ username + ". Internal error code: " + errno);
			}

		}
		return new PublicICSSession(dummyIcs);
	}

	/**
	 * Gets a Session for the given ICS. If the given ICS is null, a new one is
	 * created.
	 *
	 * @return a session for the given or newly created ICS.
	 * @throws IllegalStateException
	 *             if a new ICS cannot be created
	 */
	public static Session getSession(ICS ics) {
		// A null ICS is replaced by a new one with no login; if creation fails, the error becomes
		// an IllegalStateException.
		if (null == ics) {
			try {
				ics = Factory.newCS();
			} catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return new PublicICSSession(ics);
	}
}

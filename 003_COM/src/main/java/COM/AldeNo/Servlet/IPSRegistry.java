/*
 * Holds the IPS of the request the current thread serves, so code without a reference to the
 * request can reach its ICS. The request object registers itself when it is created for the
 * thread and unregisters when the request ends.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IPS;

public final class IPSRegistry {

	private static final IPSRegistry INSTANCE = new IPSRegistry();

	private final ThreadLocal<IPS> current = new ThreadLocal<IPS>();

	private IPSRegistry() {
	}

	public static IPSRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the IPS registered for the current thread, or null
	 */
	public IPS get() {
		return current.get();
	}

	/**
	 * Registers the IPS for the current thread.
	 */
	public void register(IPS ips) {
		current.set(ips);
	}

	/**
	 * Removes the IPS of the current thread.
	 */
	public void unregister() {
		current.remove();
	}
}

package com.ralbevex.system;

import oracle.javatools.annotations.Exported;

/**
 * Session interface.
 */
@Exported
public interface Session {
	/**
	 * Returns a manager for the specified name.
	 * @param name
	 *            the name of the manager.
	 * @return the manager.
	 */
	Object getManager(String name);
}

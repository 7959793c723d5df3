package com.ralbevex.cs.core.event;

import oracle.javatools.annotations.Exported;

/**
 * A Listener listens on {@link Event}
 * 
 */
@Exported
public interface Listener<E extends Event> {

	/**
	 * Respond to e
	 * 
	 * @param e
	 *            event
	 */
	void onEvent(E e) throws EventException;
}

package com.ralbevex.cs.core.event;

import oracle.javatools.annotations.Exported;

/**
 * EventDispatcher is responsible for things like the order of dispatching of
 * non-blocking & blocking listeners, exception handling, event prioritization,
 * etc.
 * 
 */
@Exported
public interface EventDispatcher<E extends Event, R extends ListenerRegistry> {

	/**
	 * Dispatch the event to the listeners
	 * 
	 * @param e
	 */
	void dispatchEvent(E e) throws EventException;

	/**
	 * Set the registry from which to get listeners
	 * 
	 * @param r
	 */
	void setRegistry(R r);

}

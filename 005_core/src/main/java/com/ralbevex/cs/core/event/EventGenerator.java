package com.ralbevex.cs.core.event;

import oracle.javatools.annotations.Exported;

/**
 * EventGenerator is responsible for things like scheduling a job or setting a
 * trigger to fire an event, dispatching event to listeners, etc.
 * 
 */
@Exported
public interface EventGenerator<D extends EventDispatcher> {

	/**
	 * Set dispatcher to forward events to.
	 * 
	 * @param d
	 */
	void setDispatcher(D d);

}

/*
 * Listener type for publishing events; onEvent may throw EventException to report a failure while
 * it handles an event.
 */
package com.ralbevex.realtime.event;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

import oracle.javatools.annotations.Exported;

/**
 * Event Listener interface for {@link PublishingEvent}
 *
 *
 */

@Exported
public interface PublishingEventListener extends Listener<PublishingEvent> {
	@Override
	void onEvent(PublishingEvent event) throws EventException;
}

package com.ralbevex.cs.core.event;

import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Event is something that can be dispatched through {@link EventDispatcher} to {@link Listener}s.
 *
 */
@Exported
public interface Event {
    /**
     * The event's properties, such as its date.
     */
    Map<String, ?> getProperties();
}

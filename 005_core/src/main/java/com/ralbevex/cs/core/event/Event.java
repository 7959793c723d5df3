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

    /**
     * Replaces the event's properties; by default in the map that getProperties returns.
     */
    @SuppressWarnings("unchecked")
    default void setProperties(Map<String, Object> properties) {
        Map<String, Object> own = (Map<String, Object>) getProperties();
        own.clear();
        own.putAll(properties);
    }
}

/*
 * Narrows Listener to RevisionTrackingEvent; onEvent may report failure by throwing
 * EventException.
 */
package com.zalralix.xcelerate.asset.revisiontracking.event;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;

/**
 * A listener of revision tracking events.
 */
public interface RevisionTrackingEventListener extends Listener<RevisionTrackingEvent> {

    @Override
    void onEvent(RevisionTrackingEvent event) throws EventException;
}

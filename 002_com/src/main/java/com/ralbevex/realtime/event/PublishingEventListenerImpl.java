/*
 * Switches SearchIndexEvent off while publish sessions are being unpacked and back on after the
 * last one ends. Only UNPACKER events are handled: a STARTED status counts a run in, and any other
 * status counts one out. A static counter tracks overlapping runs, so the first run records
 * whether the event was enabled and the last run to finish restores it only if it was. For
 * example, if runs A and B overlap, A starts (count 1) and disables the event, B starts (2), A
 * finishes (1), and B finishes (0) and re-enables it.
 */
package com.ralbevex.realtime.event;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concrete class to implement the publishing event listener.
 * 
 */
public final class PublishingEventListenerImpl implements PublishingEventListener {

    /**
     * Commons logging object for publishing events.
     */
    private static final Log log = LogFactory.getLog("oracle.wcsites.event");

    /**
     * To track whether the indexing event has been enabled or not.
     */
    private static AtomicBoolean indexingEventEnabled = new AtomicBoolean(false);

    /**
     * Number of unpacker runs currently in progress, as several publish
     * sessions may be unpacked at the same time.
     */
    private static AtomicInteger activePublishCount = new AtomicInteger(0);

    @Override
    public void onEvent(final PublishingEvent event) throws EventException {
        try {
            // Data access failures are rethrown wrapped in EventException, so the caller sees the
            // listener's own exception type.
            _process(event);
        } catch (DataException e) {
            throw new EventException(e);
        }
    }

    /**
     * Disables the search index event while the unpacker runs and re-enables
     * it, if it was enabled before, once the last running unpacker finishes.
     * 
     * @param event
     * 		Contains the publishing event containing information
     * 		about task being performed and status of the task 	
     * 
     * @throws DataException
     */
    private void _process(final PublishingEvent event) throws DataException {

        final PublishingStatusEnum status = event.getStatus();
        // check to see if the incoming publishing event is coming from
        // unpacker or not..
        if (RealTimeConstants.PublishingTasks.UNPACKER.equals(event.getTaskName())) {
            if (PublishingStatusEnum.STARTED.equals(status)) {
                log.debug("Entering Unpacker STARTED event");
                // only the first of concurrent unpacker runs checks the event
                if (1 == activePublishCount.incrementAndGet()) {
                    // acquire a lock on the class
                    synchronized (PublishingEventListenerImpl.class) {
                        // The count is read again under the class lock, so the check and the
                        // disable happen only while this run is still the sole active one.
                        if (1 == activePublishCount.get()) {
                            log.debug("Acquired lock and checking event status");
                            final ICS ics = Util.getICS(null);
                            final IList eventList = ics.ReadEvent("SearchIndexEvent", "eventList");
                            String enabled = null;
                            // A missing event, an empty list or a missing "enabled" field leaves
                            // enabled null, which counts as not enabled.
                            if (null != eventList && eventList.hasData()) {
                                try {
                                    enabled = eventList.getValue("enabled");
                                } catch (final NoSuchFieldException e) {
                                    // ignore
                                }
                            }
                            if ("true".equals(enabled)) {
                                log.debug("Disabling search event");
                                // Records the original setting for the last run to finish; the
                                // other branch stores false, so a true left over from an earlier
                                // cycle is not reused.
                                indexingEventEnabled.getAndSet(true);
                                ics.DisableEvent("SearchIndexEvent");
                            } else {
                                log.debug("Not disabling search event as it is not enabled");
                                indexingEventEnabled.getAndSet(false);
                            }
                        }
                        // release the lock
                    }
                }
            } else {
                // Any status other than STARTED, not only FINISHED, is treated as the end of a
                // run.
                log.debug("Entering Unpacker FINISHED event");
                if (0 == activePublishCount.decrementAndGet()) {
                    synchronized (PublishingEventListenerImpl.class) {
                        // Rechecked under the lock: if a new run has started since the decrement,
                        // the count is no longer 0 and the event is left as it is.
                        if (0 == activePublishCount.get()) {
                            if (indexingEventEnabled.get()) {
                                log.debug("Re-enabling search event ");
                                final ICS ics = Util.getICS(null);
                                ics.EnableEvent("SearchIndexEvent");
                            } else {
                                log.debug("Not re-enabling search event as it was not enabled");
                            }
                        }
                        // release the lock
                    }
                }
            }
        }

    }
}

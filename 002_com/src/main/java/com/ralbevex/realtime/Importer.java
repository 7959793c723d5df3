/*
 * Runs the first import pass at the destination for one publish session, and answers two
 * diagnostic requests. execute reads request variables and picks one path: return the messenger
 * ids of an unpacker and a cache updater, empty the session's data store, or run the import. The
 * import path builds _importerRunnable. Its constructor creates a data store, an unpacker and a
 * cache updater from the shared bean factory, all bound to the same session id and credential
 * context. run then calls the unpacker and, in a finally block, always calls the cache updater.
 * The data store is emptied only when both finish without shortfall or cancellation.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataUnpacker;
import com.ralbevex.cs.core.realtime.PageCacheUpdater;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RTFactory;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Main class to begin first-pass importing at the destination end.
 *
 */
public final class Importer {
    private final static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");
    private final static Log logDispatch = LogFactory.getLog("oracle.wcsites.xcelerate.publish.dispatch");
    /**
     * Loaded once, when the class loads, from AdvPub.xml on the classpath; every path below passes
     * this same factory to RTFactory.
     */
    private static BeanFactory ac = new XmlBeanFactory(new ClassPathResource("AdvPub.xml"));

    private Importer() {
    }

    /**
     * LISTJOBS is checked before CLEANDS, so if both are "true" only the job ids are returned.
     * Both comparisons ignore case, and a missing variable counts as false. The clean and import
     * paths return null.
     */
    public static String execute(ICS ics) throws Exception {
        //intercept special calls for debug or diagnostic
        boolean listJobs = "true".equalsIgnoreCase(ics.GetVar("LISTJOBS"));
        boolean cleanDS = "true".equalsIgnoreCase(ics.GetVar("CLEANDS"));
        String retval;
        if(listJobs){
            retval= _listJobs(ics);
        }else if(cleanDS){
            retval=_cleanDS(ics);
        }
        else
            retval=_execute(ics);
        return retval;
    }

    /**
     * The unpacker and updater are built with a null session, null context and zero poll
     * frequency, only to read their messenger ids. The result is "unpackerId;updaterId": the ';'
     * char joins the two strings.
     */
    private static String _listJobs(ICS ics){
        RTFactory factory = new RTFactory();
        DataUnpacker unpacker = factory.getUnpacker(ac, null, null, null, 0, false);
        // This cast requires the factory's unpacker to implement MonitoredJob, or a
        // ClassCastException is thrown; the same holds for the updater below.
        String unpackerId = ((MonitoredJob) unpacker).getMessenger().getId();
        PageCacheUpdater cacheUpdater = factory.getCacheUpdater(ac, null, null, 0, false);
        String updaterId = ((MonitoredJob) cacheUpdater).getMessenger().getId();
        return unpackerId + ';' + updaterId;
    }

    /**
     * Removes every data store entry for PUBSESSIONID. The context here comes from ics alone,
     * without the username and password the import path uses.
     */
    private static String _cleanDS(ICS ics) throws Exception {
        RTFactory factory = new RTFactory();
        DataStore ds = null;
        String pubsessionId = ics.GetVar("PUBSESSIONID");
        ds = factory.getDataStore(ac, pubsessionId, Util.getContext(ics));
        ds.removeAll();
        return null;
    }

    /**
     * The runnable runs on the calling thread, not a new one. Any exception from its constructor
     * or from run is rethrown wrapped in a RuntimeException.
     */
    private static String _execute(ICS ics) throws Exception {
        try {
            Runnable runnable = new _importerRunnable(ics);
            runnable.run();
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static class _importerRunnable implements Runnable {
        ICS ics;
        private DataStore ds;
        private DataUnpacker unpacker;
        private PageCacheUpdater cacheUpdater;
        private String pubsessionId;
        private String username;
        private String password;

        /**
         * The data store is created first because the unpacker is given it; the cache updater gets
         * only the session id, context and poll frequency.
         */
        _importerRunnable(ICS ics) {
            this.username = ics.GetVar("username");
            this.password = ics.GetVar("password");
            this.ics = ics;
            this.pubsessionId = ics.GetVar("PUBSESSIONID");

            // 5000 is kept when MESSENGER_POLL_FREQ is not numeric. Long.parseLong(null) also
            // throws NumberFormatException, so a missing variable logs the warning too.
            long pollFreq = 5000;
            try {
                pollFreq = Long.parseLong(ics.GetVar("MESSENGER_POLL_FREQ"));
            } catch (NumberFormatException e) {
                log.warn("Cannot parse MESSENGER_POLL_FREQ: " + ics.GetVar("MESSENGER_POLL_FREQ") + " .Defaulted to " + pollFreq);
            }

            RTFactory factory = new RTFactory();
            Context credWithICS = Util.getContext(this.username, this.password, ics);
            this.ds = factory.getDataStore(ac, pubsessionId, credWithICS);
            this.unpacker = factory.getUnpacker(ac, pubsessionId, credWithICS, ds, pollFreq, false);
            this.cacheUpdater = factory.getCacheUpdater(ac, pubsessionId, credWithICS, pollFreq, false);
        }

        public void run() {
            ResourceGroupCollection outcomeRGC = null;
            // Taken before the unpacker starts and handed to the cache updater, so the updater
            // knows when this import began.
            Date importStartDate = new Date();
            boolean oops = false;
            try {
                //1. unpacker run
                if (logDispatch.isDebugEnabled())
                    logDispatch.debug("Dispatch event: Unpacker status: " + PublishingStatusEnum.STARTED);
                // If execute throws, outcomeRGC stays null and the cache updater in the finally
                // block receives null.
                outcomeRGC = this.unpacker.execute();
                if (logDispatch.isDebugEnabled())
                    logDispatch.debug("Dispatch event: Unpacker status: " + PublishingStatusEnum.SUBTASK_FINISHED);

                //unpacker finished. Inspect its exit status
                if (this.unpacker.getMessenger().getProgress() != 100) { //the unpacker did not complete
                    oops = true; //keeps the datastore entries in the finally block
                }

                //2. cache updater run:
            } catch (Exception e) {
                log.error("Exception caught in Importer for pubsession " + this.pubsessionId + ": " + e.getMessage(), e);
                //todo: decide on how the unpacker can contact the main process with error
            } finally { //of try block of Unpacker run
                //in case of errors, we don't want to lose anything in the tables.
                try {
                    if (logDispatch.isDebugEnabled())
                        logDispatch.debug("Dispatch event: CacheUpdater status: " + PublishingStatusEnum.STARTED);
                    _fireEvent(PublishingStatusEnum.STARTED, "Importer:CacheUpdate started for pubsession " + this.pubsessionId, RealTimeConstants.PublishingTasks.CACHEUPDATER);
                    // Progress is a percentage turned into a fraction: 80 gives 0.8 and 100 gives
                    // 1.0. This call runs even when the unpacker threw or stopped short.
                    cacheUpdater.execute(outcomeRGC, importStartDate, unpacker.getMessenger().getProgress() / 100d);
                    if (logDispatch.isDebugEnabled())
                        logDispatch.debug("Dispatch event: CacheUpdater status: " + PublishingStatusEnum.SUBTASK_FINISHED);
                    // If removeAll throws, the DONE event is not fired and the catch below logs
                    // that data may be left behind.
                    if (!oops && !cacheUpdater.getMessenger().isCancelled() && !unpacker.getMessenger().isCancelled()) {
                        //delete datastore entries only for sucessful publish sessions
                        //if anything goes wrong, the datastore must be cleaned up
                        //manually (along with anything else) after the run is
                        //checked and inspected for problems.
                        this.ds.removeAll();
                        _fireEvent(PublishingStatusEnum.DONE, "Importer finished for pubsession " + this.pubsessionId, RealTimeConstants.PublishingTasks.CACHEUPDATER);
                    }
                } catch (Exception e) { //try block error logging for cache updator
                    log.error("Error cleaning up datastore for pubsession " + this.pubsessionId + ". Some data may have been left behind.", e);
                }
            }
        }

        /**
         * A new registry and dispatcher are made for each event. An EventException is logged, not
         * thrown, so a failed event never stops the import.
         */
        private void _fireEvent(PublishingStatusEnum status, String message, RealTimeConstants.PublishingTasks taskName) {
            PublishingListnerRegistry reg = new PublishingListnerRegistry();
            SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
            dispatcher.setRegistry(reg);
            try {
                dispatcher.dispatchEvent(new PublishingEventImpl(pubsessionId, status, message, taskName));
            } catch (EventException e) {
                Util.pubLogger.error(e, e);
            }
        }
    }

}

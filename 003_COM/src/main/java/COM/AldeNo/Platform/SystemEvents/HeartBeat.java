/*
 * A scheduled job that decides on every beat which system events are due and passes them to an
 * EventExecutor. Until the event host URL answers, each beat only probes it. After that, it
 * compares the factory's current events with memoryMap, the items kept from earlier beats, and
 * recalculates and resets the next run time of any event that is new or has changed. Enabled
 * events whose in-memory time has passed are executed unless their running flag is already set,
 * and the executor clears that flag when it finishes. Events that vanish from the factory are
 * cleaned up in the executor and dropped from memory.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.TimePattern;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a heartbeat job that runs periodically
 * 
 */
public class HeartBeat implements Runnable {

    /**
     * Both exec and fct are fixed at construction, and every beat uses the same executor and
     * factory.
     */
    private EventExecutor exec;
    private SystemEventFactory fct;
    //events as last seen by this heartbeat
    private Map<String, EventItem> memoryMap =
        new ConcurrentHashMap<String, EventItem>();
    
    /**
     * Ten years in milliseconds (315,360,000,000), used as the search bound for the next run time.
     */
    private static final long TEN_YEARS_WORTH_OF_MILLISECONDS =
        1000L /*milli-secs*/ 
        * 60 /*seconds*/ 
        * 60 /*mins*/ 
        * 24 /*hours*/ 
        * 365 /*days*/ 
        * 10 /*years*/;
    
    /**
     * Logger
     */
    private final static Log log = LogFactory.getLog("oracle.wcsites.event");
    
    /** keeps track of whether the event host is running */
    private static boolean IS_EVENTHOST_UP = false;

    public HeartBeat(EventExecutor exec, SystemEventFactory fct) {
        this.exec = exec;
        this.fct = fct;
    }
    /**
     * Runs the enabled events whose scheduled time has passed, re-calibrates events 
     * that are new or have changed, and cleans up events that no longer exist.
     * 
     * Nothing is processed while an install is running. Until the event host responds,
     * each heartbeat only checks whether it is up.
     */
    @Override
    public void run() {
        if (ContentServer.installRunning.get()) {
            //don't process anything at-all.
            return;
        }
        // IS_EVENTHOST_UP is static, so once any HeartBeat sees the host answer, later beats in
        // this JVM skip the probe; this class never sets it back to false. The beat that detects
        // the host still returns, so events start on the following beat.
        if (!IS_EVENTHOST_UP) {
            KeyValueStore kvStore = KeyValueStoreProvider.getStore();
            String eventHost = kvStore.getValue("cs.eventhost", null).toString();
            String cgipath = kvStore.getValue("ft.cgipath", null).toString();
            // The host and cgi path are joined directly, with no separator added between them.
            IS_EVENTHOST_UP = isUp(eventHost+cgipath);
            if (!IS_EVENTHOST_UP) {
                log.debug("The system detected that event host " + eventHost + " is still down.");
            }
            return;
        }
            
        // The events are read fresh from the factory on every beat.
        Map<String, EventItem> events = fct.getSystemEvents();
        long curTime = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("Heartbeat started at " + curTime);
        }
        for (String eventName : events.keySet()) {
            EventItem item = events.get(eventName);
            // A disabled event is dropped from memory, so re-enabling it counts as new and forces
            // a recalculation.
            if (!item.isEnabled()) {
                //disabled events are dropped from the memory map
                EventItem old = memoryMap.remove(eventName);
                if (null != old && log.isDebugEnabled()) {
                    log.debug("Event " + eventName + 
                              " is disabled, removed from memory.");
                }
                continue;
            }
            
            /*Event wasn't running before or it has been updated. In this case, 
            * it's next run time should then be updated*/
            if (!item.equals(memoryMap.get(eventName))) {
                //item.getNextRunTime has to be updated
                long nextTimeToRun =
                    _recalcNextRunTime(item.getTimePattern());
                item.getNextTimeToRun().set(nextTimeToRun);

                // update event into memory
                memoryMap.put(eventName, item);

                // The executor is told about the new schedule; the clustered executor writes it to
                // the shared .nextruntime file.
                exec.reset(item);                
                if (log.isDebugEnabled()) {
                    log.debug(eventName + " has been re-calibrated. " + item);
                }
            }

            /*At this point, in-memory map always contains it*/                                    
            EventItem inMemoryItem = memoryMap.get(eventName);
    
            // For an unchanged event, the object remembered from an earlier beat is used, so its
            // next-run time and running flag carry over between beats.
            if (curTime >= inMemoryItem.getNextTimeToRun().longValue()) {
                // run the event as our clock has exceeded the scheduled time
                
                if (log.isDebugEnabled()) {
                    log.debug("Attempting to run event " + eventName + 
                              " current time:" + curTime + " Scheduled time:" + 
                              inMemoryItem.getNextTimeToRun());
                }
                // is the event currently running?
                if (!inMemoryItem.getRunning().getAndSet(true)) {
                    if (log.isDebugEnabled()) {
                        log.debug("Event " + inMemoryItem + " starting");
                    }
                    exec.execute(inMemoryItem);
                } else {
                    if (log.isDebugEnabled()) {
                        log.debug("Skipped running event " + eventName + 
                                  " as an earlier instance is still running.");
                    }
                }
            }
        }


        /*Now, let's check if the memoryMap has data that no longer exists in the current list*/
        Set<String> memorySet = new TreeSet<String>(memoryMap.keySet());
        // This leaves the names that memory still holds but the factory no longer returns.
        memorySet.removeAll(events.keySet());
        for (String e : memorySet) {
            if (log.isDebugEnabled()) {
                log.debug("The system detected that event " + e + 
                          " no longer exists. Performing cleanup.");
            }
            //Fire to executor that the event no longer exists.
            EventItem item = memoryMap.get(e);
            // Cleanup happens before removal, so the executor still receives the remembered item.
            exec.cleanup(item);     
            memoryMap.remove(e);
        }
    }

    /**
     * Calculate the next run time for the given time pattern
     */
    private long _recalcNextRunTime(String timePattern) {
        TimePattern pat = TimePattern.valueOf(timePattern);
        Date ret =
            pat.nextMatch(Calendar.getInstance().getTime(), new Date(System.currentTimeMillis() + 
                                                                     TEN_YEARS_WORTH_OF_MILLISECONDS));
        return ret.getTime();
    }
    
    private boolean isUp(String URLName) {
        try {
          HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
          con.setRequestMethod("GET");
          // Any positive HTTP response code, including an error status, counts as up. An invalid
          // response gives -1, and a failed connection throws; both count as down.
          return (con.getResponseCode() > 0);
        }
        catch (Exception e) {
           return false;
        }
    }
}

/*
 * Coordinates event runs across cluster members through files in a shared sync folder. For each
 * event it keeps a file <syncFolder>/event/lock/<name>.nextruntime that holds the next run time in
 * epoch milliseconds. When a heartbeat finds that time has passed, it writes the following run
 * time at once, so other members that read the file see the event as not yet due. It then hands
 * the event to a daemon thread pool, where a task must take a file lock before recomputing the
 * time again and running the event. reset rewrites the time under a lock and cleanup deletes the
 * file. Every path that ends without the event running clears the event's running flag, so a later
 * heartbeat can retry.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.TimePattern;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is an implementation of EventExecutor that binds the different executors to 
 * file locking.
 */
final class FileSystemBasedClusteredEventExecutor implements EventExecutor {

    /**
     * This pool is static, so it is shared by all instances. It grows as needed, runs event bodies
     * off the heartbeat thread, and uses daemon threads that cannot hold the JVM open.
     */
    private static ExecutorService exec = Executors.newCachedThreadPool(new ThreadFactory() {

            private final ThreadFactory tf = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(Runnable r) {
                Thread ret = tf.newThread(r);
                ret.setDaemon(true);
                ret.setName(ret.getName() + "-FileSystemBasedClusteredEventExecutor");
                return ret;
            }
        });

    /**
     * The shared location that is used for file locking
     */
    private String _syncFolder;
    /**
     * Starts as "/" and is replaced in the constructor by the separator nioUtil reports for the
     * sync folder's path.
     */
    private String separator = "/";

    private static final String eventDir = "event";
    private static final String eventLockDir = "lock";

    /**
     * 1000 × 60 × 60 × 24 × 365 × 10 = 315,360,000,000 ms. This is the upper bound of the search
     * window passed to TimePattern.nextMatch.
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
    private final static Log log = 
        LogFactory.getLog("oracle.wcsites.event");

    FileSystemBasedClusteredEventExecutor(String syncFolder) {
        this._syncFolder = syncFolder;
        this.separator = 
                nioUtil.getSeparator(nioPath.get(syncFolder));

    }
    /**
     * Lock file is of the order of $syncFolder/event/lock/$eventName. The
     * value of the event is the next time the event should be run. This is to share the
     * information among the other event engines so that they do not run it early/often.
     */
    @Override
    public void execute(final EventItem eventItem) {
        // While an install is running, no event is run or rescheduled.
        if (ContentServer.installRunning.get()) {
            log.info("InstallManager.installRunning returned true, so skip running of events");
            return;
        }
        
        // For example, sync folder /shared, separator / and event Cleanup give
        // /shared/event/lock/Cleanup, with the run time kept in
        // /shared/event/lock/Cleanup.nextruntime. Event names are used verbatim as file names.
        String lockFile = this._syncFolder + separator + eventDir + 
                                  separator + eventLockDir + separator + 
                                  eventItem.getName();
        // A path that still contains the literal @wcsites.share is skipped. The log treats this as
        // a run attempted before installation has set the sync folder.
        if (lockFile.contains("@wcsites.share")) {            
            log.info("first time of running event before installer is even running, so skip running of events");
            return;
        }       
        
        String sharedFile = lockFile + ".nextruntime";
        if (log.isDebugEnabled()) {
            log.debug("Executing " + eventItem.getName() + 
                      " with FileSystemBasedClusteredEventExecutor");
            log.debug("Lock file is " + lockFile);
        }
        _maybeRunEvent(sharedFile, eventItem);
    }

    @Override
    public void reset(EventItem eventItem) {

        String lockFile = this._syncFolder + separator + eventDir + 
                                  separator + eventLockDir + separator + 
                                  eventItem.getName();
        String sharedFile = lockFile + ".nextruntime";
        // This locks the path without the .nextruntime suffix. If lockFileName does not return 1,
        // the reset is skipped and the file keeps its old time.
        if (ftFileLock.lockFileName(lockFile, true) == 1) {
            try {
                long nextTimeToRun = _recalcNextRunTime(eventItem.getTimePattern());
                ftUtil.writeFile(sharedFile, nextTimeToRun + "");
                if (log.isDebugEnabled()) {
                    log.debug("Event " + eventItem.getName() + " was reset");
                }
            } finally {
                // The lock is released even if recalculation or writing throws.
                ftFileLock.lockFileName(lockFile, false);
            }
        }
    }
    @Override
    public void cleanup(EventItem eventItem) {
        String lockFile = this._syncFolder + separator + eventDir + 
                                  separator + eventLockDir + separator + 
                                  eventItem.getName();
        String sharedFile = lockFile + ".nextruntime";
        // Only the .nextruntime file is deleted; the lock path itself is left as it is.
        ftUtil.deletefile(sharedFile);
    }
    
    private void _maybeRunEvent(String sharedFile, EventItem eventItem) {
        Path f = nioPath.get(sharedFile);
        try {
            // A freshly created file is empty, which the length check below handles as unreadable.
            if (!Files.exists(f)) {
                Files.createFile(f);
            }
        } catch (IOException ex) {
            //set the value of running back to false. This may then be picked in the next heartbeat 
            //to be picked up.
            eventItem.getRunning().set(false);
            log.error("Unable to create file for keeping track of event times. Abortng event execution");
            return;
        }
        String value = ftUtil.readFile(sharedFile);
        long timeToRun = -1L;
        // If the content is null or empty, the file is rewritten with a recalculated time but
        // timeToRun stays -1. The in-memory time then decides this beat.
        if (null != value && (value != null && value.length() > 0)) {
            try {
                // If the content cannot be parsed, the error is logged and timeToRun stays -1, so
                // the in-memory time is used.
                timeToRun = Long.parseLong(value);
            } catch (java.lang.NumberFormatException ex) {
                log.error("error reading next run time from shared location ",
                          ex);
            }
        } else {
            log.warn("File " + sharedFile + 
                     " either does not exist, empty or the Java was unable to read. " +
                     "An attempt to recover from this condition will be made now by resetting the state of the file.");
            long nextTimeToRun =
                _recalcNextRunTime(eventItem.getTimePattern());
            ftUtil.writeFile(sharedFile, nextTimeToRun + "");
        }

        if (-1L == timeToRun) {
            //unable to read from shared location -- fall back to the in-memory time
            timeToRun = eventItem.getNextTimeToRun().longValue();
        }

        //get current time
        long currentTime = System.currentTimeMillis();

        // The file is updated before the task is submitted, so another member that reads it now
        // sees the event as not yet due. For example, an hourly pattern due at 10:00 and read at
        // 10:00:03 has 11:00 written here before the task starts.
        if (currentTime >= timeToRun) {
            /*server local just-in-time calc*/
            long nextTimeToRun =
                _recalcNextRunTime(eventItem.getTimePattern());
            /*write back to shared location*/
            ftUtil.writeFile(sharedFile, nextTimeToRun + "");
            /*update time in eventItem in memory*/
            eventItem.getNextTimeToRun().set(nextTimeToRun);
            /*hand off to a thread to do the event running*/            
            exec.submit(new LockingCallable(sharedFile, eventItem));
        } else {
            /*update time in eventItem in memory*/
            eventItem.getNextTimeToRun().set(timeToRun);
            // When the event is not due, this member adopts the shared time, so its heartbeat
            // waits until then; clearing running lets that heartbeat try again.
            eventItem.getRunning().set(false);
            log.info("Event " + eventItem.getName() + " was not executed as another cluster member has executed it.");
            log.info("Next attempt to run it will be around " + new Date(timeToRun));
        }
    }

    /**
     * A pool task that runs the event only while holding the file lock on the .nextruntime path.
     * It returns true only when the event actually ran.
     */
    private static class LockingCallable implements Callable<Boolean> {
        private String fileToLock;
        private EventItem toCall;

        LockingCallable(String fileToLock, EventItem toCall) {
            this.fileToLock = fileToLock;
            this.toCall = toCall;
        }
        @Override
        public Boolean call() throws Exception {
            boolean ret = false;
            // A return of 1 means this process now holds the lock. Any other value means another
            // holder has it, and this member skips the run.
            if (ftFileLock.lockFileName(fileToLock, true) == 1) {
                if (log.isDebugEnabled()) {
                    log.debug("Lock obtained successfully for " + fileToLock);
                }
                try {
                    //if we have held this lock, we need to recalc the scheduled at the time
                    // of execution
                    long nextTimeToRun =
                        _recalcNextRunTime(toCall.getTimePattern());
                    //write to disk
                    ftUtil.writeFile(fileToLock, nextTimeToRun + "");
                    //update the event data structure
                    toCall.getNextTimeToRun().set(nextTimeToRun);

                    if (log.isDebugEnabled()) {
                        log.debug("About to run event " + toCall.getName());
                    }
                    // The event runs on this pool thread. If it throws, the exception goes into
                    // the task's Future, and the finally block still unlocks and clears running.
                    toCall.run();
                    ret = true;
                } finally {
                    ftFileLock.lockFileName(fileToLock, false);
                    toCall.getRunning().set(false);
                }
            } else {
                /*another server is running this event*/
                long nextTimeToRun = 
                    _recalcNextRunTime(toCall.getTimePattern());
                // Without the lock, the time is still advanced in memory so this member does not
                // retry on every beat.
                toCall.getNextTimeToRun().set(nextTimeToRun);
                toCall.getRunning().set(false);
                if (log.isDebugEnabled()) {
                    log.debug("Lock is held by another process. Event times recalculated for next run " + 
                              toCall);
                }
            }
            return ret;
        }

    }

    /**
     * Calculate the next run time for the given time pattern
     */
    static long _recalcNextRunTime(String timePattern) {
        // Searches from the current time up to ten years ahead and returns the first match as
        // epoch milliseconds. This class, SimpleEventExecutor and HeartBeat each use this
        // same calculation.
        TimePattern pat = TimePattern.valueOf(timePattern);
        Date ret =
            pat.nextMatch(Calendar.getInstance().getTime(), new Date(System.currentTimeMillis() + 
                                                                     TEN_YEARS_WORTH_OF_MILLISECONDS));
        return ret.getTime();
    }



}

/*
 * Runs the system events of a server that shares them with no other server: each due event is
 * given the next time of its pattern and runs on a daemon pool thread, and its running flag is
 * cleared when it ends. With no other servers there is no shared schedule to update on reset or to
 * remove on cleanup; the heartbeat keeps the schedule in memory.
 */
package COM.AldeNo.Platform.SystemEvents;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class SimpleEventExecutor implements EventExecutor {

    private static final Log log = LogFactory.getLog("oracle.wcsites.event");

    private static final ExecutorService exec = Executors.newCachedThreadPool(new ThreadFactory() {

        private final ThreadFactory tf = Executors.defaultThreadFactory();

        @Override
        public Thread newThread(Runnable r) {
            Thread ret = tf.newThread(r);
            ret.setDaemon(true);
            ret.setName(ret.getName() + "-SimpleEventExecutor");
            return ret;
        }
    });

    @Override
    public void execute(final EventItem eventItem) {
        eventItem.getNextTimeToRun().set(FileSystemBasedClusteredEventExecutor._recalcNextRunTime(eventItem.getTimePattern()));
        exec.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    if (log.isDebugEnabled()) {
                        log.debug("About to run event " + eventItem.getName());
                    }
                    eventItem.run();
                } catch (RuntimeException e) {
                    log.error("Event " + eventItem.getName() + " failed", e);
                } finally {
                    eventItem.getRunning().set(false);
                }
            }
        });
    }

    @Override
    public void reset(EventItem eventItem) {
        if (log.isDebugEnabled()) {
            log.debug("Event " + eventItem.getName() + " rescheduled for " + eventItem.getNextTimeToRun());
        }
    }

    @Override
    public void cleanup(EventItem eventItem) {
        if (log.isDebugEnabled()) {
            log.debug("Event " + eventItem.getName() + " no longer exists");
        }
    }
}

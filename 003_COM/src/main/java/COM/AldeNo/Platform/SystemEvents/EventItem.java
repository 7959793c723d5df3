/*
 * A system event as the heartbeat schedules it: its name, type, whether it is enabled, the time
 * pattern of its runs, what it calls with which parameters, the next time it is due and whether a
 * run is in progress. run performs the event once.
 */
package COM.AldeNo.Platform.SystemEvents;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public interface EventItem extends Runnable {

    String getName();

    void setName(String name);

    int getType();

    void setType(int type);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getTimePattern();

    void setTimePattern(String timePattern);

    String getTarget();

    void setTarget(String target);

    Map<String, String> getParams();

    void setParams(Map<String, String> params);

    /**
     * @return the next time the event is due, in milliseconds
     */
    AtomicLong getNextTimeToRun();

    void setNextTimeToRun(AtomicLong nextTimeToRun);

    /**
     * @return true while a run of the event is in progress
     */
    AtomicBoolean getRunning();

    void setRunning(AtomicBoolean running);
}

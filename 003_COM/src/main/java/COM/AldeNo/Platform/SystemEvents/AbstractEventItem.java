/*
 * Base of the system events: holds the event's settings and schedule state, and runs the event
 * through execute. Two items are equal when their settings are, so the heartbeat notices a change
 * of an event by comparing the item it remembers with the current one.
 */
package COM.AldeNo.Platform.SystemEvents;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Subclasses supply only execute; run passes straight to it, so an item can be handed to a thread
 * pool as a plain Runnable.
 */
abstract class AbstractEventItem implements EventItem {

    private String name;
    private int type;
    private boolean enabled;
    private String timePattern;
    private String target;
    private Map<String, String> params;
    /**
     * Starts at 0 and is read and set through the holder itself; equals and hashCode leave it out,
     * so rescheduling an item never changes its equality.
     */
    private AtomicLong nextTimeToRun = new AtomicLong();
    /**
     * Starts false; like nextTimeToRun it is schedule state and plays no part in equality.
     */
    private AtomicBoolean running = new AtomicBoolean();

    /**
     * Performs the event once.
     */
    protected abstract void execute();

    @Override
    public void run() {
        execute();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String getTimePattern() {
        return timePattern;
    }

    @Override
    public void setTimePattern(String timePattern) {
        this.timePattern = timePattern;
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public AtomicLong getNextTimeToRun() {
        return nextTimeToRun;
    }

    @Override
    public void setNextTimeToRun(AtomicLong nextTimeToRun) {
        // Replaces the holder object itself, so code that kept the old AtomicLong no longer sees
        // later updates made through this item.
        this.nextTimeToRun = nextTimeToRun;
    }

    @Override
    public AtomicBoolean getRunning() {
        return running;
    }

    @Override
    public void setRunning(AtomicBoolean running) {
        this.running = running;
    }

    @Override
    public boolean equals(Object o) {
        // Demands the exact same class, so an email item and a request item with identical
        // settings are never equal; instanceof also rejects null.
        if (!(o instanceof AbstractEventItem) || o.getClass() != getClass()) {
            return false;
        }
        AbstractEventItem other = (AbstractEventItem) o;
        // Compares the six settings null-safely; params are compared as maps, by their entries.
        return type == other.type && enabled == other.enabled && Objects.equals(name, other.name)
                && Objects.equals(timePattern, other.timePattern) && Objects.equals(target, other.target)
                && Objects.equals(params, other.params);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal items always hash alike.
        return Objects.hash(name, type, enabled, timePattern, target, params);
    }

    @Override
    public String toString() {
        // Includes nextTimeToRun but not the running flag.
        return "[name=" + name + ", type=" + type + ", enabled=" + enabled + ", timePattern=" + timePattern
                + ", target=" + target + ", params=" + params + ", nextTimeToRun=" + nextTimeToRun + "]";
    }
}

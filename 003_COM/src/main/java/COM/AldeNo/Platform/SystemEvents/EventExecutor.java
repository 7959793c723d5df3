/*
 * Runs the due system events the heartbeat hands over. execute runs an event and clears its
 * running flag when done; reset is told that an event's schedule was recalculated, and cleanup
 * that an event no longer exists.
 */
package COM.AldeNo.Platform.SystemEvents;

public interface EventExecutor {

    void execute(EventItem eventItem);

    void reset(EventItem eventItem);

    void cleanup(EventItem eventItem);
}

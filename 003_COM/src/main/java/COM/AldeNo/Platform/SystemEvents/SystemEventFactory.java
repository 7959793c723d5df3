/*
 * Supplies the system events the heartbeat schedules.
 */
package COM.AldeNo.Platform.SystemEvents;

import java.util.Map;

public interface SystemEventFactory {

    /**
     * @return the current events by name
     */
    Map<String, EventItem> getSystemEvents();
}

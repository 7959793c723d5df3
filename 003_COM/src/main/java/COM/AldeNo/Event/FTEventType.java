/*
 * The kinds of timed events: an event that sends mail, and an event that runs a request to an
 * application logic.
 */
package COM.AldeNo.Event;

public enum FTEventType {
    EMAIL, REQUEST;

    /**
     * @param sType name of the type, in any case
     * @return the type, or null if the name is none
     */
    public static FTEventType parseType(String sType) {
        for (FTEventType t : values()) {
            if (t.name().equalsIgnoreCase(sType)) {
                return t;
            }
        }
        return null;
    }
}

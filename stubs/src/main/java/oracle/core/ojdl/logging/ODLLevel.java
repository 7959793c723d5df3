/*
 * Stand-in written from its callers for the diagnostic-logging library's level class, which no
 * registry serves. It is a java.util.logging.Level, so ODLLevel.FINE, INFO, WARNING, SEVERE and the
 * others are the standard levels.
 */
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level {

    private static final long serialVersionUID = 1L;

    protected ODLLevel(String name, int value) {
        super(name, value);
    }
}

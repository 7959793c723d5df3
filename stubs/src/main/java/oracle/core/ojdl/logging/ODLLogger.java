/*
 * Stand-in written from its callers for the diagnostic-logging library's logger, which no registry
 * serves: a java.util.logging.Logger registered with the LogManager under its name. When a plain
 * logger already holds the name, the ODL logger hands its records on to that one.
 */
package oracle.core.ojdl.logging;

import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ODLLogger extends Logger {

    protected ODLLogger(String name) {
        super(name, null);
    }

    public static synchronized ODLLogger getODLLogger(String name) {
        LogManager manager = LogManager.getLogManager();
        Logger existing = manager.getLogger(name);
        if (existing instanceof ODLLogger) {
            return (ODLLogger) existing;
        }
        ODLLogger logger = new ODLLogger(name);
        if (existing == null && manager.addLogger(logger)) {
            return logger;
        }
        logger.setParent(manager.getLogger(name));
        return logger;
    }
}

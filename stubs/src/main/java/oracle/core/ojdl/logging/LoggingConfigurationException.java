/*
 * Stand-in written from its callers for the diagnostic-logging library's exception, which no
 * registry serves: the logging configuration could not be found or read.
 */
package oracle.core.ojdl.logging;

public class LoggingConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public LoggingConfigurationException(String message) {
        super(message);
    }

    public LoggingConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}

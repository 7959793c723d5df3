/*
 * Stand-in written from its callers for the diagnostic-logging library's exception, which no
 * registry serves: a log handler could not be configured.
 */
package oracle.core.ojdl.logging;

public class HandlerFactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public HandlerFactoryException(Throwable cause) {
        super(cause);
    }
}

/*
 * Unchecked exception raised when an external integration account or its configuration cannot be
 * stored, loaded or validated; carries a message and an optional cause.
 */
package oracle.fatwire.api.ext.exception;

public class ExternalIntegrationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ExternalIntegrationException(String message) {
        super(message);
    }

    public ExternalIntegrationException(String message, Throwable cause) {
        super(message, cause);
    }
}

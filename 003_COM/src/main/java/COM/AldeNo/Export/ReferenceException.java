/*
 * Thrown when a reference cannot be created or set up.
 */
package COM.AldeNo.Export;

public class ReferenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReferenceException(String message) {
        super(message);
    }
}

/*
 * Thrown when a device manager cannot read its device repository.
 */
package COM.AldeNo.Mobility.Device;

public class SitesDeviceManagerException extends Exception {

	private static final long serialVersionUID = 1L;

	public SitesDeviceManagerException(String message) {
		super(message);
	}

	public SitesDeviceManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}

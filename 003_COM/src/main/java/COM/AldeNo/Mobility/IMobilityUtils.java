/*
 * Declares device image relinking and a lookup of variant attribute ids.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;

public interface IMobilityUtils {
	void relinkDeviceImage();

	void relinkDeviceImage(ICS ics);

	String getVariantAttributeId(String attributeName, String value, ICS ics);

}

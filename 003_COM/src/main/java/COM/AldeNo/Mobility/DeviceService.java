package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.ListItems;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.util.List;

/**
 * Device services.
 */
public interface DeviceService extends ListItems {
	/**
	 * Given device name, retrieve and return the corresponding Device object.
	 * 
	 * @param masterName
	 * @param ics
	 */
	Device getDevice(String masterName, ICS ics);

	/**
	 * Retrieve the Device based upon the useragent of the request.
	 * 
	 * @param ics
	 */
	Device getDevice(ICS ics);

	/**
	 * Get all the device groups that match a given request's user agent.
	 * @param ics current context of the host application.
	 * @param masterName the name of the master we are dependent on
	 * @return all the device groups that match a given request's user agent.
	 */
	List<DeviceGroup> getAllMatchingDeviceGroups(ICS ics,String masterName);

	/**
	 * Get all the device names that match a given device group.
	 * 
	 * @param ics
	 * @param dg
	 */
	String[] getDeviceNamesMatchingDeviceGroup(ICS ics, DeviceGroup dg);
	/**
	 * Helper method.
	 * @see #getDeviceNamesMatchingDeviceGroup(ICS, DeviceGroup)
	 * @param ics
	 * @param dgid DeviceGroup id from the database.
	 */
	String[] getDeviceNamesMatchingDeviceGroup(ICS ics, String dgid);


}

/*
 * Lets callers look up device data by user agent. getDeviceCapabilities returns only the
 * capabilities, getDevice also attaches a given device group, and the remaining two methods list
 * every known device name and user agent.
 */
package COM.AldeNo.Mobility.Device;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

/**
 * SitesDeviceManagerImpl in this package loads its repository lazily, so any of these methods may
 * trigger the first read of the device file.
 */
public interface SitesDeviceManager 
{		
		/**
		 * This method returns {@link DeviceCapabilities} information for the device matching the incoming user agent. Intended for use with the "requesting device type" 
		 * @param userAgent a particular user agent (matching a known device)
		 * @return the matching DeviceCapabilities object if one exists, or null
		 */
		public DeviceCapabilities getDeviceCapabilities(String userAgent);		
		
		/**
		 * This method returns a {@link Device} object containing {@link DeviceCapabilities} and a {@link DeviceGroup} corresponding to the incoming user agent.  Intended for use with delivered device types.
		 * @param userAgent a known user agent
		 * @param deviceGroup - the devicegroup with the filters to find the matching device for the incoming UA. 
		 * @return the Device instance matching the user agent, or null
		 */
		public Device getDevice(String userAgent, DeviceGroup deviceGroup);
		
		
		
		/**
		 * 
		 * This method returns names of all sites devices supported by this SitesDeviceManagerImpl
		 * @return
		 */
		public String[] getAllDeviceNames();
		
		
		/**
		 *  This method returns all user agents from sites default devices
		 * @return
		 */
		public String[] getAllUserAgents();
}

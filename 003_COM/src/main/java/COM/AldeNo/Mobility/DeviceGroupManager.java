/*
 * Contract for selecting DeviceGroups from supplied device capabilities: all matching groups, the
 * single best match (optionally from a caller-given candidate list), and all active groups.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.util.List;

public interface DeviceGroupManager {

	/**
	 * Get a list of matching DeviceGroups using the given DeviceCapabilities as matching criteria.
	 */
	public List<DeviceGroup> findAllMatchedGroups(ICS ics, String name, DeviceCapabilities deviceCapabilitiesDyn);

	/**
	 * Chooses the best match from the given candidate list.
	 */
	public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String name, DeviceCapabilities deviceCapabilitiesDyn,
			List<DeviceGroup> deviceGroups);

	/**
	 * To find the best possible matching DeviceGroup.
	 */
	public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String name, DeviceCapabilities deviceCapabilitiesDyn);

	public List<DeviceGroup> getAllActiveDeviceGroups(ICS ics);
}

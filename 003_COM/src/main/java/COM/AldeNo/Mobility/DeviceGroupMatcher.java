/*
 * Contract for matchers that pick DeviceGroups from capabilities set beforehand.
 * setDeviceCapabilities supplies the capabilities that the other lookups work from.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.util.List;

public interface DeviceGroupMatcher {
	/**
	 * Returns the best matching DeviceGroup.
	 */
	DeviceGroup getBestMatchingDeviceGroup(ICS ics, String name);

	/**
	 * Returns all possible matching DeviceGroups.
	 */
	List<DeviceGroup> findAllPossibleMatchingDeviceGroup(ICS ics, String name);

	public void setDeviceCapabilities(DeviceCapabilities deviceCapabilities);

	public List<DeviceGroup> getAllActiveDeviceGroups(ICS ics);

	/**
	 * Chooses from the supplied candidate list.
	 */
	public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String name, List<DeviceGroup> deviceGroups);
}

/*
 * The device a request comes from: its user agent, its capabilities and the device group it was
 * matched to.
 */
package com.ralbevex.cs.core.mobility.device;

public interface Device {
	/** @return the device's name in the device repository, e.g. "Unknown device" */
	String getId();

	String getUserAgent();

	DeviceCapabilities getDeviceCapabilities();

	/** @return the value of the capability, or null when the device has none */
	String getCapability(String name);

	DeviceGroup getDeviceGroup();

	void setDeviceGroup(DeviceGroup group);
}

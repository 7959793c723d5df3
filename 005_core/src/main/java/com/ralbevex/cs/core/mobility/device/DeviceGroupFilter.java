/*
 * One rule of a device group: decides whether a device with the given capabilities belongs to the
 * group. Filter classes are named in the group's filter XML and built with their List of
 * Arguments (or without arguments).
 */
package com.ralbevex.cs.core.mobility.device;

public interface DeviceGroupFilter {
	boolean matches(DeviceCapabilities capabilities);
}

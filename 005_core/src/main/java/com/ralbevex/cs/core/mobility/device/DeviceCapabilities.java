/*
 * The capabilities of a device as name/value pairs, as read from the device repository for a
 * user agent (e.g. model_name, brand_name, dual_orientation, physical_screen_width).
 */
package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DeviceCapabilities implements Serializable {
	private final Map<String, String> capabilities;

	public DeviceCapabilities(Map<String, String> capabilities) {
		this.capabilities = capabilities == null ? new HashMap<String, String>() : new HashMap<String, String>(capabilities);
	}

	/** @return the value of the capability, or null when the device has none */
	public String getCapability(String name) {
		return capabilities.get(name);
	}

	public boolean hasCapability(String name) {
		return capabilities.containsKey(name);
	}

	public Map<String, String> getCapabilities() {
		return Collections.unmodifiableMap(capabilities);
	}

	public String getModelName() {
		return capabilities.get("model_name");
	}

	public String getBrandName() {
		return capabilities.get("brand_name");
	}
}

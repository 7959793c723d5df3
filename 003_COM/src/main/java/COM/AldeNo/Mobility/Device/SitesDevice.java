/*
 * A device as the device repository describes it: its model name, the user agent it was
 * recognized by, its capabilities, and the device group it was matched to.
 */
package COM.AldeNo.Mobility.Device;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.util.Map;

public class SitesDevice implements Device {

	private final String id;
	private final String userAgent;
	private final DeviceCapabilities capabilities;
	private DeviceGroup deviceGroup;

	/**
	 * @param id the device's name in the repository
	 * @param userAgent the user agent the device was recognized by
	 * @param capabilities capability name to value
	 */
	public SitesDevice(String id, String userAgent, Map<String, String> capabilities) {
		this.id = id;
		this.userAgent = userAgent;
		this.capabilities = new DeviceCapabilities(capabilities);
	}

	public String getId() {
		return id;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public DeviceCapabilities getDeviceCapabilities() {
		return capabilities;
	}

	public String getCapability(String name) {
		return capabilities.getCapability(name);
	}

	public DeviceGroup getDeviceGroup() {
		return deviceGroup;
	}

	public void setDeviceGroup(DeviceGroup group) {
		this.deviceGroup = group;
	}
}

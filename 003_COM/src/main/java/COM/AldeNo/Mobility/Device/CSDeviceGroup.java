/*
 * A device group: the devices whose capabilities pass its filters are rendered with its suffix on
 * the sites it is enabled for. Groups are tried in order of priority. The filter and site lists
 * are filled through their getters.
 */
package COM.AldeNo.Mobility.Device;

import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.ralbevex.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.List;

public class CSDeviceGroup implements DeviceGroup {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final String suffix;
	private final String category;
	private final boolean active;
	private int priority;
	private DeviceGroupFilter deviceNameFilter;
	private final List<DeviceGroupFilter> defaultFilters = new ArrayList<DeviceGroupFilter>();
	private final List<DeviceGroupFilter> customFilters = new ArrayList<DeviceGroupFilter>();
	private final List<String> sitesEnabledFor = new ArrayList<String>();

	/**
	 * An active group without id and category.
	 */
	public CSDeviceGroup(String name, String suffix) {
		this(null, name, suffix, null, true);
	}

	public CSDeviceGroup(String id, String name, String suffix, String category, boolean active) {
		this.id = id;
		this.name = name;
		this.suffix = suffix;
		this.category = category;
		this.active = active;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSuffix() {
		return suffix;
	}

	public List<String> getSitesEnabledFor() {
		return sitesEnabledFor;
	}

	public String getCategory() {
		return category;
	}

	public int getPriorty() {
		return priority;
	}

	public void setPriorty(int priority) {
		this.priority = priority;
	}

	public DeviceGroupFilter getDeviceNameFilter() {
		return deviceNameFilter;
	}

	public void setDeviceNameFilter(DeviceGroupFilter deviceNameFilter) {
		this.deviceNameFilter = deviceNameFilter;
	}

	public List<DeviceGroupFilter> getDefaultFilters() {
		return defaultFilters;
	}

	public List<DeviceGroupFilter> getCustomFilters() {
		return customFilters;
	}

	public boolean isActive() {
		return active;
	}
}

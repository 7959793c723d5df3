package com.ralbevex.cs.core.mobility.device;

import java.io.Serializable;
import java.util.List;

/**
 * Provides access to the information part of a device group.
 * The information part of a device group includes the name of the group,
 * the sites it applies to and the priority of the group over other groups
 * on the same site.
 */
public interface DeviceGroup extends Serializable {
	
	/**
	 * Returns the id of the group
	 * 
	 * @return Id of the group
	 */
	public String getId();

	/**
	 * Returns the name of the group.
	 * 
	 * @return the name of the group
	 */
	public String getName();
	
	/**
	 * The unique suffix of the group. If this suffix is a dot followed by a string
	 * and is appended to the template name, the resulting template will not appear
	 * in the list of available templates to users not associated with this particular
	 * device group, and will be available only to those who are. 
	 * 
	 * @return the suffix of the group
	 */
	public String getSuffix();
	
	/**
	 * Returns the list of sites the device group applies to.
	 * 
	 * @return The list of sites the device group applies to.
	 */
	public List<String> getSitesEnabledFor();


	/**
	 * Returns the category of this device group. Categories are used for the
	 * configuration UI to make it more user friendly.
	 * 
	 * @return The category of this device group
	 */	
	public String getCategory();
	
	/**
	 * Returns the priority of this device group on its applicable sites. Higher priority
	 * device groups "take precedence" over lower ones when assigning devices to device
	 * groups.
	 *  
	 * @return The priority of this device group
	 */
	public int getPriorty();

	/**
	 * Returns a filter to be used to match the name of the resolved device prior to
	 * matching the device against the capabilities of groups. If the returned filter is null,
	 * it means the target group does not provide for matching based on device name.
	 * 
	 * @return A DeviceGroupFilter that matches against the name of the resolved device or null.
	 */
	public DeviceGroupFilter getDeviceNameFilter();
	
	/**
	 * Returns the default filters used to match devices against their capabilities.
	 * 
	 * @return The default filters to match devices against their capabilities.
	 */
	public List<DeviceGroupFilter>getDefaultFilters();

	/**
	 * Returns a number of filters the device must match in order
	 * to be considered a valid group member of this device group by
	 * comparing it against any custom (non-standard) capabilities. 
	 * 
	 * @return A list of filters used to match custom (non-standard) capabilities.
	 */
	public List<DeviceGroupFilter>getCustomFilters();
	
	/**
	 * Returns whether this device group is active.
	 * 
	 * @return Whether this device group is active
	 */
	public boolean isActive();
	
}

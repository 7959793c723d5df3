/*
 * The device group matcher of the DeviceService (Services.xml): it matches the capabilities set
 * beforehand against the active device groups that DeviceHelper reads from the DeviceGroup table.
 * A group matches when its device name filter accepts the device, or when it has default or
 * custom filters and every one of them accepts the device. Groups are tried in order of priority
 * (the lowest number first); the best match is the first that matches.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Mobility.DeviceGroupMatcher;
import COM.AldeNo.Mobility.DeviceHelper;

import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.ralbevex.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CSDeviceGroupMatcher implements DeviceGroupMatcher
{
    private DeviceCapabilities deviceCapabilities;

    public void setDeviceCapabilities(DeviceCapabilities deviceCapabilities)
    {
        this.deviceCapabilities = deviceCapabilities;
    }

    public List<DeviceGroup> getAllActiveDeviceGroups(ICS ics)
    {
        return DeviceHelper.getDeviceGroupList(ics);
    }

    public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String name)
    {
        return getBestMatchingDeviceGroup(ics, name, getAllActiveDeviceGroups(ics));
    }

    public List<DeviceGroup> findAllPossibleMatchingDeviceGroup(ICS ics, String name)
    {
        List<DeviceGroup> result = new ArrayList<DeviceGroup>();
        for (DeviceGroup group : byPriority(getAllActiveDeviceGroups(ics)))
        {
            if (matches(group))
            {
                result.add(group);
            }
        }
        return result;
    }

    public DeviceGroup getBestMatchingDeviceGroup(ICS ics, String name, List<DeviceGroup> deviceGroups)
    {
        for (DeviceGroup group : byPriority(deviceGroups))
        {
            if (matches(group))
            {
                return group;
            }
        }
        return null;
    }

    /**
     * @return the active groups of the list, the lowest priority number first
     */
    private static List<DeviceGroup> byPriority(List<DeviceGroup> deviceGroups)
    {
        List<DeviceGroup> result = new ArrayList<DeviceGroup>();
        if (deviceGroups != null)
        {
            for (DeviceGroup group : deviceGroups)
            {
                if (group != null && group.isActive())
                {
                    result.add(group);
                }
            }
        }
        Collections.sort(result, new Comparator<DeviceGroup>()
        {
            public int compare(DeviceGroup a, DeviceGroup b)
            {
                return Integer.compare(a.getPriorty(), b.getPriorty());
            }
        });
        return result;
    }

    private boolean matches(DeviceGroup group)
    {
        if (deviceCapabilities == null)
        {
            return false;
        }
        DeviceGroupFilter nameFilter = group.getDeviceNameFilter();
        if (nameFilter != null && nameFilter.matches(deviceCapabilities))
        {
            return true;
        }
        List<DeviceGroupFilter> filters = new ArrayList<DeviceGroupFilter>();
        if (group.getDefaultFilters() != null)
        {
            filters.addAll(group.getDefaultFilters());
        }
        if (group.getCustomFilters() != null)
        {
            filters.addAll(group.getCustomFilters());
        }
        if (filters.isEmpty())
        {
            return false;
        }
        for (DeviceGroupFilter filter : filters)
        {
            if (!filter.matches(deviceCapabilities))
            {
                return false;
            }
        }
        return true;
    }
}

/*
 * Works out which Device a request's user agent belongs to, and which device names a given device
 * group would match. Detection first looks in a static user-agent cache. On a miss it gets
 * capabilities from the active SitesDeviceManager, lets the DeviceGroupMatcher pick the best
 * group, asks the manager for the device, and falls back to default devices or groups when either
 * is missing. Every match call is preceded by setDeviceCapabilities for the same user agent, so
 * the matcher works from those capabilities. The two static caches are shared by all instances.
 * deviceCache also holds a marker entry, keyed by the SitesDeviceManager class name, that records
 * that a manager was obtained.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceCacheOverObjectCache;
import COM.AldeNo.Mobility.DeviceGroupMatcher;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Mobility.DeviceService;
import COM.AldeNo.Mobility.MatchingDeviceNamesCacheOverObjectCache;
import COM.AldeNo.Mobility.SitesDeviceManagerService;

import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceServiceImpl implements DeviceService
{
    private DeviceGroupMatcher matcher;

    /**
     * Set only by _initManager; getManager returns this field, and an instance whose _initManager
     * found the marker already present keeps it null.
     */
    private SitesDeviceManager manager;

    private static Log timeLog = LogFactory.getLog("oracle.wcsites.device.time");

    private static Log mobilityLog = LogFactory.getLog("oracle.wcsites.device.mobility");

    /**
     * The two flags make the synchronized init methods create each cache once. The flags are
     * declared above the cache fields, so they are still false when the static initializers run.
     */
    private static boolean initialized = false;

    private static boolean matchingNamesInitialized = false;

    private static DeviceCacheOverObjectCache deviceCache = _initLinkedCache();

    private static MatchingDeviceNamesCacheOverObjectCache matchingDeviceNamesCache = _initMatchingNamesLinkedCache();

    public DeviceServiceImpl(final DeviceGroupMatcher matcher)
    {
        this.matcher = matcher;
        _initManager();
    }

    /**
     * Re-runs _initManager only when the marker entry is missing from deviceCache, for example
     * after the cache dropped it.
     */
    private SitesDeviceManager getManager()
    {
        if (deviceCache.get(SitesDeviceManager.class.getName()) == null)
        {
            _initManager();
        }
        return manager;
    }

    /**
     * Synchronized and re-checks the marker, so concurrent callers fetch the manager service only
     * once per missing marker.
     */
    private synchronized void _initManager()
    {
        if (deviceCache.get(SitesDeviceManager.class.getName()) == null)
        {
            SitesDeviceManagerService sdms = (SitesDeviceManagerService) ServiceLocator.getService("SitesDeviceManagerService", SitesDeviceManagerService.class);
            manager = sdms.getActiveSitesDeviceManager();
            if (null != manager)
            {
                // Only the presence of this entry matters; the stored default device is never read
                // through this key in this class.
                deviceCache.put(SitesDeviceManager.class.getName(), DeviceHelper.getDefaultDevice(null));
            }
        }
    }

    private static synchronized MatchingDeviceNamesCacheOverObjectCache _initMatchingNamesLinkedCache()
    {
        if (!matchingNamesInitialized)
        {
            matchingDeviceNamesCache = new MatchingDeviceNamesCacheOverObjectCache();
            matchingNamesInitialized = true;
        }
        return matchingDeviceNamesCache;
    }

    private static synchronized DeviceCacheOverObjectCache _initLinkedCache()
    {
        if (!initialized)
        {
            deviceCache = new DeviceCacheOverObjectCache();
            initialized = true;
        }
        return deviceCache;
    }

    @Override
    public Device getDevice(final String userAgent, final ICS ics)
    {
        // Start time for the debug timing message written at the end of the method.
        Long startTime = System.currentTimeMillis();
        if (timeLog.isDebugEnabled())
        {
            timeLog.debug("Starting device detection for user agent " + userAgent);
        }
        Device ret = null;

        if (null != deviceCache)
        {
            ret = deviceCache.get(userAgent);
        }

        // Matching runs only when the device is not cached and a manager exists; otherwise a
        // cached device or null is returned.
        if (null != getManager() && null == ret)
        {
            DeviceCapabilities dcaplities = getManager().getDeviceCapabilities(userAgent);
            matcher.setDeviceCapabilities(dcaplities);
            DeviceGroup group = matcher.getBestMatchingDeviceGroup(ics, userAgent);
            // Uses the manager field directly, which getManager above has just checked is not
            // null.
            ret = manager.getDevice(userAgent, group);
            if (ret == null)
            {

                // If there is no device but a group matched, an "Unknown device" with empty
                // capabilities is made and given that group. If neither exists, the DeviceHelper
                // default device is used.
                if (group != null)
                {
                    SitesDevice _device = new SitesDevice("Unknown device", userAgent, new HashMap<String, String>());
                    _device.setDeviceGroup(group);
                    ret = _device;
                }
                else
                {
                    ret = DeviceHelper.getDefaultDevice(ics);
                   mobilityLog.debug("The device could not be identified for current user-agent: " + userAgent
                            + ". Assigning default device with default device group Desktop as matching device group.");
                }

            }
            else if (group == null)
            {
                // If there is a device but no matching group, it is copied with its model_name
                // capability and capability map and given the default device's group.
                SitesDevice _device = new SitesDevice(ret.getCapability("model_name"), userAgent, ret.getDeviceCapabilities() != null ? ret.getDeviceCapabilities().getCapabilities()
                        : new HashMap<String, String>());
                _device.setDeviceGroup(DeviceHelper.getDefaultDevice(ics).getDeviceGroup());
                ret = _device;
            }
            if (null != ret)
            {
                if (deviceCache != null)
                {
                    // The result, including any fallback device, is cached under the user agent,
                    // so a later call for the same agent skips matching.
                    deviceCache.put(userAgent, ret);
                }
            }

        }
        if (timeLog.isDebugEnabled())
        {
            timeLog.debug("device detection for " + userAgent + " took " + (System.currentTimeMillis() - startTime) + " ms");
        }

        return ret;
    }

    @Override
    public Device getDevice(final ICS ics)
    {
        // In preview or insite mode, the header's user agent is replaced by that of the device
        // chosen by the deviceid variable, and this is also stored in the "useragent" variable.
        // Otherwise a blank header falls back to that variable.
        String userAgent = ics.ResolveVariables("CS.Header.User-Agent");
        if (DeviceHelper.isPreviewOrInsite(ics))
        {
            String userAgentOfCurrentSkin = null;
            if (ics.GetVar("deviceid") != null)
            {
                userAgentOfCurrentSkin = DeviceHelper.getDevicUserAgent(ics, ics.GetVar("deviceid"));
            }
            if (Utilities.goodString(userAgentOfCurrentSkin))
            {
                userAgent = userAgentOfCurrentSkin;
                ics.SetVar("useragent", userAgentOfCurrentSkin);
            }
        }
        else if (!Utilities.goodString(userAgent))
        {
            userAgent = ics.GetVar("useragent");
        }
        return getDevice(userAgent, ics);
    }

    @Override
    public List<DeviceGroup> getAllMatchingDeviceGroups(final ICS ics, String userAgent)
    {
        List<DeviceGroup> groups = null;
        Long startTime = System.currentTimeMillis();
        if (timeLog.isDebugEnabled())
        {
            timeLog.debug("Starting getAllMatchingDeviceGroups for userAgent: " + userAgent);
        }
        // When the manager has no capabilities for the agent, this returns null rather than an
        // empty list.
        DeviceCapabilities dcaplities = getManager().getDeviceCapabilities(userAgent);
        if (dcaplities != null)
        {
            matcher.setDeviceCapabilities(dcaplities);
            groups = matcher.findAllPossibleMatchingDeviceGroup(ics, userAgent);
            if (timeLog.isDebugEnabled())
            {
                timeLog.debug("getAllMatchingDeviceGroups took " + (System.currentTimeMillis() - startTime) + " ms");
            }

            return groups;
        }

        return null;
    }

    @Override
    public String[] getItemNames()
    {
        return manager.getAllDeviceNames();
    }

    /**
     * Used for a group object that may not be saved yet. Its results are not cached, unlike the
     * id-based overload.
     */
    @Override
    public String[] getDeviceNamesMatchingDeviceGroup(final ICS ics, DeviceGroup deviceGroup)
    {
        if (deviceGroup == null)
        {
            mobilityLog.error("Device Group param in method getBestMatchingDeviceGroup was null.");
            throw new IllegalArgumentException("Device Group param in method getBestMatchingDeviceGroup was null.");
        }
        if (!deviceGroup.isActive())
        {
            String name = Utilities.goodString(deviceGroup.getName()) ? ": " + deviceGroup.getName() : "";
            mobilityLog.error(" The input Device Group" + name + " is inactive. Can not participitate in device matching process.");
            return null;
        }
        // Take all the active Device Group(s) for evaluation.
        List<DeviceGroup> list = new ArrayList<DeviceGroup>(matcher.getAllActiveDeviceGroups(ics));
        // -1 means the group was not found by id among the active groups.
        int indexOfOriginalDG = -1;
        // Find current Device Group from the input DeviceGroup objecct. 
        // In case of edit DG, deviceGroup param will have the input-id in the id of deviceGroup object.
        if (Utilities.goodString(deviceGroup.getId()))
        {
            String currentDeviceGroupId = deviceGroup.getId();
            for (int i = 0; i < list.size(); i++)
            {
                if (currentDeviceGroupId.equals(list.get(i).getId()))
                {
                    indexOfOriginalDG = i;
                    break;
                }
            }
        }
        // Device Group to be evaluated is new DeviceGroup 
        if (indexOfOriginalDG == -1)
        {
            // For a new group, it is inserted before the first listed group with a larger priority
            // number. With priorities 1, 5, 9 and a new priority of 6, it goes to index 2, before
            // 9. With priority 10 it is appended. Non-numeric priority text makes Integer.valueOf
            // throw NumberFormatException.
            String priority = DeviceHelper.getDeviceGroupPriority(ics, deviceGroup.getId());
            if (Utilities.goodString(priority))
            {
                int i = 0;
                int thisDGPriority = Integer.valueOf(priority);
                for (; i < list.size(); i++)
                {
                    if (list.get(i).getPriorty() > thisDGPriority)
                    {
                        list.add(i, deviceGroup);
                        break;
                    }
                }
                if (i == list.size())
                {
                    list.add(deviceGroup);
                }
            }
            else
            {
                // A group without a stored priority is copied with a freshly generated id and
                // appended last. The id matters because getMatchingNamesForDeviceGroup picks out
                // results by id.
                String randomId = ics.genID(false);
                CSDeviceGroup _deviceGroup = new CSDeviceGroup(randomId, deviceGroup.getName(), deviceGroup.getSuffix(), deviceGroup.getCategory(), true);
                _deviceGroup.setDeviceNameFilter(deviceGroup.getDeviceNameFilter());
                _deviceGroup.getDefaultFilters().addAll(deviceGroup.getDefaultFilters());
                _deviceGroup.getCustomFilters().addAll(deviceGroup.getCustomFilters());
                deviceGroup = _deviceGroup;
                list.add(deviceGroup);
            }
        }
        //  Device Group to be evaluated is present in the filtered list 
        else
        {
            // A group that already exists is replaced at its own position, so the edited version
            // is evaluated with the original group's precedence slot.
            list.set(indexOfOriginalDG, deviceGroup);
        }
        return getMatchingNamesForDeviceGroup(ics, deviceGroup, list);
    }

    /**
     * Runs every user agent the manager knows through the matcher against the given list,
     * substituting the default device's group when nothing matches. For each agent whose group has
     * the target id and whose model name is not blank, it records "model ( brand )", for example
     * "M1 ( B1 )", or just "M1" when the brand is blank. The TreeSet sorts the names and drops
     * duplicates. It returns null when the manager has no user agents.
     */
    private String[] getMatchingNamesForDeviceGroup(final ICS ics, DeviceGroup deviceGroup, List<DeviceGroup> list)
    {
        //Iterating over all possible user-agents
        String[] userAgents = manager.getAllUserAgents();
        if (userAgents == null || userAgents.length == 0)
        {
           mobilityLog.debug("No user agents found in current repository. Please check if repository is empty or mis-configured.");
            return null;
        }
        //Result holder
        Set<String> matchingNames = new TreeSet<String>();
        String currentDeviceGroupId = deviceGroup.getId();
        for (String userAgent : userAgents)
        {
            DeviceCapabilities dcaplities = getManager().getDeviceCapabilities(userAgent);
            matcher.setDeviceCapabilities(dcaplities);
            DeviceGroup group = matcher.getBestMatchingDeviceGroup(ics, userAgent, list);
            if (group == null)
            {
                group = DeviceHelper.getDefaultDevice(ics).getDeviceGroup();
            }
            // If the returned DeviceGroup is the evaluating one, get it's name
            if (currentDeviceGroupId.equals(group.getId()) && Utilities.goodString(dcaplities.getModelName()))
            {
                StringBuffer modelNameWithBrandName = new StringBuffer(dcaplities.getModelName());
                if (Utilities.goodString(dcaplities.getBrandName()))
                {
                    modelNameWithBrandName.append(" ( ").append(dcaplities.getBrandName()).append(" )");
                }
                matchingNames.add(modelNameWithBrandName.toString());
            }
        }
        return matchingNames.toArray(new String[matchingNames.size()]);
    }

    @Override
    public String[] getDeviceNamesMatchingDeviceGroup(final ICS ics, String deviceGroupId)
    {
        // The cache is checked before the null-id check. A null result is never served from the
        // cache, because a null get is treated as a miss and the names are computed again.
        if (matchingDeviceNamesCache != null && matchingDeviceNamesCache.get(deviceGroupId) != null)
        {
            return matchingDeviceNamesCache.get(deviceGroupId);
        }
        if (deviceGroupId == null)
        {
            mobilityLog.error("deviceGroupId param in method getBestMatchingDeviceGroup was null.");
            throw new IllegalArgumentException("deviceGroupId in method getBestMatchingDeviceGroup was null.");
        }
        List<DeviceGroup> list = matcher.getAllActiveDeviceGroups(ics);
        if (list == null || list.isEmpty())
        {
            mobilityLog.debug("No active device groups present");
            return null;
        }
        DeviceGroup deviceGroup = null;
        // The group must be among the active groups; inactive or deleted ids end up in the null
        // return below.
        for (int i = 0; i < list.size(); i++)
        {
            if (deviceGroupId.equals(list.get(i).getId()))
            {
                deviceGroup = list.get(i);
                break;
            }
        }
        /*   For this deviceGroupId device group doesnot exists in CM instance,
         *   could be deleted or inactive
         */
        if (deviceGroup == null)
        {
            mobilityLog.error(" The input Device Group id: " + deviceGroupId + "  belongs to either an inactive, deleted or non-existent Device Group.");
            return null;
        }
        String[] matchingNames = getMatchingNamesForDeviceGroup(ics, deviceGroup, list);
        // Results are stored per group id and served from the cache on later calls.
        matchingDeviceNamesCache.put(deviceGroupId, matchingNames);
        return matchingNames;
    }
}

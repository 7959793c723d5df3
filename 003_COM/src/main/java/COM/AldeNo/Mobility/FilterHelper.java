/*
 * Builds the filters of a device group from the texts stored with the group. Each builder gives
 * null for a blank text, which sets no filter:
 * - useragent: a regular expression, found case-insensitively in the device's user_agent;
 * - devicenamelist: device names separated by commas, one of which must equal the device's
 *   model_name (case ignored);
 * - screendimensions: minimum width, maximum width, minimum height, maximum height in pixels,
 *   separated by commas (a blank part sets no bound), checked against resolution_width and
 *   resolution_height;
 * - capabilities: name=value pairs separated by commas, each of which the device must have (value
 *   case ignored);
 * - customfilters: the filter XML of FilterEditor.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Mobility.Device.FilterEditor;

import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroupFilter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class FilterHelper
{
	private FilterHelper()
	{
	}

	private static boolean blank(String s)
	{
		return s == null || s.trim().length() == 0;
	}

	public static DeviceGroupFilter getDefaultFiltersFromUseragent(String useragent)
	{
		if (blank(useragent))
			return null;
		final Pattern pattern = Pattern.compile(useragent.trim(), Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		return new DeviceGroupFilter() {
			public boolean matches(DeviceCapabilities capabilities)
			{
				String ua = capabilities.getCapability("user_agent");
				return ua != null && pattern.matcher(ua).find();
			}
		};
	}

	public static DeviceGroupFilter getDefaultFiltersFromDeviceNameList(String devicenamelist)
	{
		if (blank(devicenamelist))
			return null;
		final List<String> names = new ArrayList<String>();
		for (String name : devicenamelist.split(","))
			if (!blank(name))
				names.add(name.trim().toLowerCase());
		return new DeviceGroupFilter() {
			public boolean matches(DeviceCapabilities capabilities)
			{
				String model = capabilities.getModelName();
				return model != null && names.contains(model.trim().toLowerCase());
			}
		};
	}

	/**
	 * @return true when the text sets no bound
	 */
	public static boolean isScreenDimensionEmpty(String screendimensions)
	{
		if (blank(screendimensions))
			return true;
		for (String part : screendimensions.split(","))
			if (!blank(part))
				return false;
		return true;
	}

	public static DeviceGroupFilter getDefaultFiltersFromScreendimensions(String screendimensions)
	{
		if (isScreenDimensionEmpty(screendimensions))
			return null;
		String[] parts = screendimensions.split(",");
		final Integer[] bounds = new Integer[4];
		for (int i = 0; i < bounds.length && i < parts.length; i++)
			if (!blank(parts[i]))
				bounds[i] = Integer.valueOf(parts[i].trim());
		return new DeviceGroupFilter() {
			public boolean matches(DeviceCapabilities capabilities)
			{
				return within(capabilities.getCapability("resolution_width"), bounds[0], bounds[1])
						&& within(capabilities.getCapability("resolution_height"), bounds[2], bounds[3]);
			}
		};
	}

	private static boolean within(String value, Integer min, Integer max)
	{
		if (min == null && max == null)
			return true;
		if (blank(value))
			return false;
		try {
			int v = Integer.parseInt(value.trim());
			return (min == null || v >= min.intValue()) && (max == null || v <= max.intValue());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static Map<String, String> capabilityPairs(String capabilities)
	{
		Map<String, String> pairs = new LinkedHashMap<String, String>();
		if (capabilities != null)
			for (String pair : capabilities.split(",")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && !blank(pair.substring(0, eq)))
					pairs.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		return pairs;
	}

	/**
	 * @return true when the text names no capability
	 */
	public static boolean isEmptyCapability(String capabilities)
	{
		return capabilityPairs(capabilities).isEmpty();
	}

	public static DeviceGroupFilter getDefaultFiltersFromCapabilities(String capabilities)
	{
		final Map<String, String> pairs = capabilityPairs(capabilities);
		if (pairs.isEmpty())
			return null;
		return new DeviceGroupFilter() {
			public boolean matches(DeviceCapabilities device)
			{
				for (Map.Entry<String, String> e : pairs.entrySet())
					if (!e.getValue().equalsIgnoreCase(device.getCapability(e.getKey())))
						return false;
				return true;
			}
		};
	}

	public static List<DeviceGroupFilter> getCustomfilters(String customfilters)
	{
		return blank(customfilters) ? null : new FilterEditor(customfilters).getFilters();
	}
}

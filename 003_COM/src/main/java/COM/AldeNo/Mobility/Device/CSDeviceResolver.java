/*
 * Resolves the device of a request, given the request (IPS) or its ICS, through the DeviceService,
 * and the page variant for it: the page whose name is the requested page name followed by the
 * suffix of the device's group, when the site catalog holds such a page. Internal clients and
 * preview or insite requests are only resolved when the caller asks to bypass the switcher.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Mobility.DeviceHelper;
import COM.AldeNo.Mobility.DeviceResolver;
import COM.AldeNo.Mobility.DeviceService;

import com.ralbevex.cs.core.mobility.device.Device;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.wcsites.preview.ServiceLocator;

public class CSDeviceResolver implements DeviceResolver<Object>
{
	private static final String PAGENAME = "pagename";

	private static ICS ics(Object value)
	{
		if (value instanceof ICS)
			return (ICS) value;
		return value instanceof IPS ? ((IPS) value).GetICSObject() : null;
	}

	private static DeviceService service()
	{
		return (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
	}

	private static String suffix(Device device)
	{
		return device != null && device.getDeviceGroup() instanceof CSDeviceGroup
				? ((CSDeviceGroup) device.getDeviceGroup()).getSuffix() : null;
	}

	public Device getDevice(String url, Object value, boolean fwasset_switcher_bypass)
	{
		ICS ics = ics(value);
		if (ics == null)
			return null;
		if (!fwasset_switcher_bypass && (DeviceHelper.isPreviewOrInsite(ics)
				|| DeviceHelper.isInternalRequest(ics.ResolveVariables("CS.Header.User-Agent"))))
			return null;
		return service().getDevice(ics);
	}

	/**
	 * @return the URL of the page variant for the device, null when there is none
	 */
	public String getDeviceUrl(String url, Object value, Device chosenDevice)
	{
		ICS ics = ics(value);
		String suffix = suffix(chosenDevice);
		return ics == null || suffix == null || suffix.length() == 0 ? null : getDeviceUrl(url, ics, suffix, false);
	}

	/**
	 * @return the name of the page variant of the request's device, the page name itself when
	 *         there is none
	 */
	public String getDeviceUrl(String masterName, Object t)
	{
		ICS ics = ics(t);
		String suffix = ics == null ? null : suffix(getDevice(null, t, true));
		if (suffix == null || suffix.length() == 0 || masterName.endsWith(suffix))
			return masterName;
		return DeviceHelper.isCatalogExist(ics, masterName + suffix) ? masterName + suffix : masterName;
	}

	/**
	 * @param bKeepIfMissing true to get the URL back unchanged when there is no variant, false to
	 *        get null
	 * @return the URL with its page name replaced by the variant for the suffix
	 */
	public String getDeviceUrl(String url, ICS ics, String suffix, boolean bKeepIfMissing)
	{
		String pagename = (String) getListofParams(url).get(PAGENAME);
		if (pagename != null && suffix != null && suffix.length() > 0 && !pagename.endsWith(suffix)
				&& DeviceHelper.isCatalogExist(ics, pagename + suffix)) {
			int q = url.indexOf('?');
			StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
			String[] pairs = url.substring(q + 1).split("&");
			for (int i = 0; i < pairs.length; i++) {
				if (i > 0)
					sb.append('&');
				if (pairs[i].startsWith(PAGENAME + "="))
					sb.append(PAGENAME).append('=').append(URLEncoder.encode(pagename + suffix, StandardCharsets.UTF_8));
				else
					sb.append(pairs[i]);
			}
			return sb.toString();
		}
		return bKeepIfMissing ? url : null;
	}

	/**
	 * @return the parameters of the URL's query string, decoded
	 */
	public Map<String, Object> getListofParams(String url)
	{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0)
			return params;
		for (String pair : url.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			else if (pair.length() > 0)
				params.put(URLDecoder.decode(pair, StandardCharsets.UTF_8), "");
		}
		return params;
	}
}

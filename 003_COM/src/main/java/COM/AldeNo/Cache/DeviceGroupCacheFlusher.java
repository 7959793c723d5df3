/*
 * Flushes what is cached of the device groups: the cached query results of the DeviceGroup table
 * and, on this server and the Satellite Servers, the pages that depend on some device group.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.ICS;

public class DeviceGroupCacheFlusher
{
	private static final String DEVICEGROUP = "DeviceGroup";

	public void flushDeviceGroups(ICS ics)
	{
		ics.FlushCatalog(DEVICEGROUP);
		CacheManager cm = new CacheManager(ics);
		cm.setPagesByID(ics, new String[] { "unknowndeps:" + DEVICEGROUP });
		cm.flushCSEngine(ics, CacheHelper._both);
		cm.flushSSEngines(ics);
	}
}

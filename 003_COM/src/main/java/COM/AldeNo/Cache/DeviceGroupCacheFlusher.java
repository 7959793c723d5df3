/*
 * Flushes what is cached of the device groups: the cached query results of the DeviceGroup table
 * and, on this server and the Satellite Servers, the pages that depend on a device group (on one
 * of the DeviceGroup assets, or on the type as a whole).
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceGroupCacheFlusher
{
	private static final String DEVICEGROUP = "DeviceGroup";

	private static final PreparedStmt IDS = new PreparedStmt("SELECT id FROM " + DEVICEGROUP,
			Collections.singletonList(DEVICEGROUP));

	public void flushDeviceGroups(ICS ics)
	{
		List<String> ids = new ArrayList<String>();
		ids.add("unknowndeps:" + DEVICEGROUP);
		IList list = ics.SQL(IDS, IDS.newParam(), false);
		if (list != null && list.hasData()) {
			try {
				for (int i = 1; i <= list.numRows(); i++) {
					list.moveTo(i);
					ids.add("asset-" + list.getValue("id") + ":" + DEVICEGROUP);
				}
			} catch (NoSuchFieldException e) {
				throw new IllegalStateException(DEVICEGROUP + " has no id column", e);
			}
		}
		ics.FlushCatalog(DEVICEGROUP);
		CacheManager cm = new CacheManager(ics);
		cm.setPagesByID(ics, ids.toArray(new String[ids.size()]));
		cm.flushCSEngine(ics, CacheHelper._both);
		cm.flushSSEngines(ics);
	}
}

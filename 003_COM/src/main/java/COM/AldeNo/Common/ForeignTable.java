/*
 * Treats a named table as foreign: no column counts as an upload or status field, and the key
 * column name is looked up on first use. Every parameter value must be non-empty, and an update to
 * the DeviceRepository table flushes the device cache in place of the inherited cache handling.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Mobility.DeviceRepository;
import COM.AldeNo.Util.ftUtil;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/* Wrapper for a foreign table: it has no upload or status fields,
* and its key comes from a property override or the tablekey variable.
*/
public class ForeignTable extends ftDBTable {
	private Log log = LogFactory.getLog("oracle.wcsites.db");

	@Override
	public boolean foreign() {
		return true;
	}

	@Override
	public boolean fieldIsUpload(String f) {
		return false;
	}

	@Override
	public boolean fieldIsUpload(int iColumn) {
		return false;
	}

	@Override
	public boolean fieldIsStatus(String f) {
		return false;
	}

	public ForeignTable(ftAppLogic app, String name) {
		super(app,name);
		log.debug("Instance of foreign table wrapper object:" + name);
	}

	public final boolean createTable(List oList) {
		log.debug("Foreign table create:" + getName());
		return createTable(oList, false);
	}

	protected String key = null;

	@Override
	public String getKey() {
		// The cc.<table>Key property wins over the tablekey request variable; for example, table
		// "Items" reads cc.ItemsKey. A found name is kept for later calls, while a failed lookup
		// leaves key null, so the lookup runs again on the next call.
		if (key == null) {
			String keyOverride = this.app.getProperty("cc."+getName()+"Key");
			if (!ftUtil.emptyString(keyOverride)) {
				key = keyOverride;
			} else {
				key = app.param("tablekey");
				if (!ftUtil.goodString(key)) {
					log.debug("Foreign table " + getName() + " can't find keyname in variables.");
					key = null;
				}
			}
		}
		return key;
	}

	String unknown = "Unknown column in foreign table ";

	@Override
	protected String validateParam(int colnum, String n, String v, int type) throws Exception {
		// Any value failing goodString is rejected with the unknown-column message naming n,
		// whatever the column's type.
		if (!ftUtil.goodString(v)) {
			throw new Exception(unknown + n);
		}
		return v;
	}

	/** This is used to clear cache for the Device Repository table
	 * whenever the table is updated
	 * @return True if the table was the device repository,
	 * otherwise the result of the superclass.
	 */
	@Override
	public boolean killCacheHash() {
	  // For DeviceRepository the method returns true without calling the superclass version.
	  if ("DeviceRepository".equals(getName())) {
	    DeviceRepository.flushCache(app.getICS());
	    return true;
	  } else {
	   return super.killCacheHash();
	  }
	}

}

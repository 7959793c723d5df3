/*
 * Stores, per owner id, the asset types a relationship may recommend, in a table named after the
 * asset type's primary table plus "_Types". install creates the table through the catalog manager
 * and then indexes (ownerid, assettype), and deinstall drops the table again. getTypes and
 * setTypes translate between table rows and a RecTypes, where a row with an empty type means all
 * types. Every owner id passes through toIdLiteral before it is concatenated into SQL, so only
 * parsed long values reach a statement.
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.Iterator;
import java.util.Map;

public class RecTypesTable extends BaseTable {

	private static final String idField = "id";
	private static final String ownerIDField = "ownerid";
	private static final String assetTypeField = "assettype";

	protected static final String DELETE_FROM_ = "DELETE FROM ";
	protected static final String _WHERE_ = " WHERE ";

	public RecTypesTable(ICS ics, String assetPrimaryName) {
		super(ics, assetPrimaryName + "_Types");
	}

	public void install(String aclList) throws AssetException {
		FTValList list = new FTValList();
		// Each getRequiredProperty call returns a database-specific token: nullValue becomes the
		// column's null descriptor and varcharValue the string type name.
		String nullValue = Properties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = Properties.getRequiredProperty(getICS(), "cc.varchar");
		// the property must be present even though its value is not used
		Properties.getRequiredProperty(getICS(), "cc.primary");

		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";

		// install first table
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		String idType = "BIGINT";
		String typeType = varcharValue + "(32)";
		// Columns are passed as numbered colnameN/colvalueN pairs; ownerid is a BIGINT that may
		// not be null, while assettype may be null, which is how the all-types row is stored.
		list.setValString("colname0", "ownerid");
		list.setValString("colvalue0", idType + notNullDescriptor);
		list.setValString("colname1", "assettype");
		list.setValString("colvalue1", typeType + nullDescriptor);
		callCatalogManager(list);

		// index is needed
		executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + ownerIDField + "," + assetTypeField + ")");
	}

	public void deinstall() throws AssetException {
		// delete table
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	public static String getTypeColumn() {
		return assetTypeField;
	}

	public static String getOwnerColumn() {
		return ownerIDField;
	}

	public RecTypes getTypes(String ownerID) throws AssetException {
		RecTypes wsl = new RecTypes();
		IList x = querySQL("SELECT " + assetTypeField + " FROM " + getTableName() + _WHERE_ + ownerIDField + "=" + toIdLiteral(ownerID));
		try {
			// 3 = absolute seek; an owner without rows gives no list
			for (int i = 0; x != null && x.moveToRow(3, i + 1); ++i) {
				String str = x.getValue(assetTypeField);

				if (str == null || str.length() == 0) {
					// an empty type stands for all types
					wsl.setAll();
				} else {
					wsl.addAssetType(str);
				}
			}
		} catch (NoSuchFieldException e) {
			// The error number is recorded on the ICS as well as raised as an AssetException.
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}

		return wsl;
	}

	public void deleteOwner(String ownerID) throws AssetException {
		executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + ownerIDField + "=" + toIdLiteral(ownerID));
	}

	public void setTypes(String ownerID, RecTypes sitelist) throws AssetException {
		// Existing rows are removed first, so this replaces rather than merges. A null type array
		// writes one row with only ownerid, which getTypes reads back as all types; an empty array
		// leaves i at 0, so no addrows call is made and the owner ends with no rows.
		deleteOwner(ownerID);

		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());

		int i = 0;
		String[] types = sitelist.getAllAssetTypes();

		if (types == null) {
			list.setValString(ownerIDField + i, ownerID);
			i++;
		} else {
			for (; i < types.length; i++) {
				list.setValString(ownerIDField + i, ownerID);
				list.setValString(assetTypeField + i, types[i]);
			}
		}
		if (i > 0) {
			callCatalogManager(list);
		}

	}

	public void deleteOwners(Map ownerIDs) throws AssetException {
		StringBuffer sb = new StringBuffer();

		// max batch size = 200
		int i = 0;
		Iterator iterator = ownerIDs.values().iterator();
		while (iterator.hasNext()) {
			// IDs go out in batches of at most 200 per DELETE; for example 450 IDs give statements
			// of 200, 200 and 50. The map's values, not its keys, are the owner IDs, and each must
			// be a String.
			if (i == 200) {
				executeDelete(sb.toString());
				i = 0;
				// Reset the buffer so the IDs of the previous batch are not
				// sent again.
				sb = new StringBuffer();
			}

			String id = (String) iterator.next();
			if (i > 0) {
				sb.append(",");
			}
			sb.append(id);
			i++;
		}

		// leftover
		if (i > 0) {
			executeDelete(sb.toString());
		}
	}

	protected void executeDelete(String list) throws AssetException {
		StringBuffer ids = new StringBuffer();
		String[] parts = list.split(",");
		for (int j = 0; j < parts.length; j++) {
			if (j > 0) {
				ids.append(",");
			}
			// Each ID is reparsed here, so a non-numeric entry aborts with AssetException before
			// this batch's DELETE runs.
			ids.append(toIdLiteral(parts[j]));
		}
		executeSQL(DELETE_FROM_ + getTableName() + _WHERE_ + ownerIDField + " IN (" + ids.toString() + ")");
	}

	private static String toIdLiteral(String id) throws AssetException {
		try {
			// Whitespace is trimmed and the number normalized, e.g. " 0042" becomes "42"; null or
			// non-numeric input makes parseLong throw NumberFormatException, which is rethrown as
			// AssetException.
			return Long.toString(Long.parseLong(id == null ? null : id.trim()));
		} catch (NumberFormatException e) {
			throw new AssetException("Invalid owner id: " + id);
		}
	}
}

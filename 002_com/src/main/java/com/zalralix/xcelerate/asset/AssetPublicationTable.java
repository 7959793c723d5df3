/*
 * Manages the AssetPublication table that links assets to sites. install creates the table through
 * the catalog manager with four columns and then adds its indexes, and deinstall deletes the
 * table. sites lists the distinct site ids that hold any asset of a given type. Column SQL types
 * and the editor role are read from required properties.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This table is used to associate assets with sites. It has the following
 * fields:
 * 
 * <ul>
 * <li>AssetPublication
 * <ul>
 * <li>id
 * <li>pubid
 * <li>assettype
 * <li>assetid
 * </ul>
 * </ul>
 * 
 * 
 * 
 */

public class AssetPublicationTable extends BaseTable {

	private static final String tablename = "AssetPublication";

	/**
	 * Column names shared by the table definition, the index statements and the query.
	 */
	private static String idField = "id", pubidField = "pubid",
			assettypeField = "assettype", assetidField = "assetid";

	/**
	 * Construct the association table.
	 * 
	 * @param ics
	 *            reference to <code>ics</code>
	 * @throws AssetException
	 */
	public AssetPublicationTable(ICS ics) throws AssetException {
		super(ics, tablename);
	}

	/**
	 * Installing the table into the catalog occurs here.
	 * 
	 * @throws AssetException
	 */
	public void install() throws AssetException {
		FTValList list = new FTValList();
		String nullValue, varcharValue, primaryValue, bigIntValue, editorValue, nullDescriptor, notNullDescriptor, idType, pubidType, assettypeType, assetidType;
		// Type names come from configured properties, so the column definitions follow the
		// configured database.
		nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		varcharValue = XcelProperties
				.getRequiredProperty(getICS(), "cc.varchar");
		primaryValue = XcelProperties
				.getRequiredProperty(getICS(), "cc.primary");
		bigIntValue = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");
		editorValue = XcelProperties.getRequiredProperty(getICS(),
				"xcelerate.editrole");
		nullDescriptor = " " + nullValue;
		notNullDescriptor = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		// Access list: the configured editor role plus SiteGod and Browser.
		list.setValString("aclList", editorValue + ",SiteGod,Browser");
		list.setValString("systable", "no");
		list.setValString("tablename", getTableName());

		// id is a 16-character varchar primary key, assettype a 32-character varchar, and pubid
		// and assetid are bigints. The last three are NOT NULL.
		idType = varcharValue + "(16)";
		pubidType = bigIntValue;
		assettypeType = varcharValue + "(32)";
		assetidType = bigIntValue;

		// Columns are passed as numbered colnameN/colvalueN pairs starting at 0.
		list.setValString("colname0", idField);
		list.setValString("colvalue0", idType + " " + primaryValue);

		list.setValString("colname1", pubidField);
		list.setValString("colvalue1", pubidType + notNullDescriptor);

		list.setValString("colname2", assettypeField);
		list.setValString("colvalue2", assettypeType + notNullDescriptor);

		list.setValString("colname3", assetidField);
		list.setValString("colvalue3", assetidType + notNullDescriptor);

		callCatalogManager(list);

		// Indexes are created only after the table exists.
		createindex();
	}

	public void createindex() throws AssetException {
		// The unique index on pubid and assetid lets an asset be linked to a given site at most
		// once.
		executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON "
				+ getTableName() + " (" + pubidField + "," + assetidField
				+ ")");
		executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName()
				+ " (" + assettypeField + "," + assetidField + ")");
	}

	/**
	 * This method removes the table from the host site.
	 * 
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();

		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Returns an <code>IList</code> object associated with the input asset type
	 * that has all site IDs where that asset belongs.
	 * 
	 * @param type
	 *            the input asset type, such as <code>Page</code>
	 */
	public IList sites(String type) throws AssetException {
		FTValList list = new FTValList();
		// The type is quoted with quoteSQLString before being joined into the statement. DISTINCT
		// returns each site id once, even when many assets of that type share it.
		IList myList = querySQL("SELECT DISTINCT(" + pubidField
				+ ") AS pubid FROM " + getTableName() + " WHERE "
				+ assettypeField + "=" + quoteSQLString(type));
		return myList;
	}

}

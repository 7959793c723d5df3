/*
 * Stores, per owner id, the manual recommendations of a relationship asset (asset type, asset
 * id, confidence and bucket), in a table named after the asset type's primary table plus
 * "_Manualrecs". setRecs replaces an owner's rows, getRecs reads them back as a ManualRecsC.
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Collections;

/**
 * An instance works on the one table fixed at construction, named through getTableName in every
 * statement.
 */
public class ManualRecsTable extends BaseTable {

	/**
	 * Column tying a row to its owner; install, both WHERE clauses and setRecs all use this one
	 * name.
	 */
	private static final String ownerIDField = "ownerid";

	public ManualRecsTable(ICS ics, String assetPrimaryName) {
		// A primary table AdvCols gives the name AdvCols_ followed by Schema.ManualrecsPostfix.
		super(ics, assetPrimaryName + "_" + Schema.ManualrecsPostfix);
	}

	public void install(String aclList) throws AssetException {
		// Columns go as alternating name and SQL type; the id columns are required numbers, while
		// confidence and bucket may be null.
		installTable(aclList, ownerIDField, "BIGINT NOT NULL", "assettype", "VARCHAR(64) NOT NULL", "assetid",
				"BIGINT NOT NULL", "confidence", "VARCHAR(32)", "bucket", "VARCHAR(255)");
	}

	/**
	 * Drops the whole table, every owner's rows at once, unlike deleteOwner.
	 */
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	public ManualRecsC getRecs(String ownerID) throws AssetException {
		PreparedStmt stmt = new PreparedStmt("SELECT assettype, assetid, confidence, bucket FROM " + getTableName()
				+ " WHERE " + ownerIDField + "=? ORDER BY id", Collections.singletonList(getTableName()));
		stmt.setElement(0, getTableName(), ownerIDField);
		StatementParam param = stmt.newParam();
		param.setLong(0, toId(ownerID));
		IList rows = querySQL(stmt, param, false);
		ManualRecsC recs = new ManualRecsC();
		try {
			// No rows, or a null result, leaves recs empty, so an owner without recommendations
			// reads back as an empty ManualRecsC, never null.
			if (rows != null && rows.hasData())
				recs.readList(rows);
		} catch (NoSuchFieldException e) {
			// Errno -13050 is set before the exception, so callers checking errno also see a
			// missing column.
			getICS().SetErrno(-13050);
			throw new AssetException(e.getMessage());
		}
		return recs;
	}

	public void deleteOwner(String ownerID) throws AssetException {
		PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=?",
				Collections.singletonList(getTableName()));
		stmt.setElement(0, getTableName(), ownerIDField);
		StatementParam param = stmt.newParam();
		param.setLong(0, toId(ownerID));
		querySQL(stmt, param, false);
		flushTable();
	}

	/** Replaces the owner's rows with the recommendations. */
	public void setRecs(String ownerID, ManualRecsC recs) throws AssetException {
		// Deleting first makes this a full replacement: an empty or null list clears the owner,
		// and repeating a save does not duplicate rows.
		deleteOwner(ownerID);
		IList rows = recs.getList();
		try {
			// Rows are 1-based; moveTo fails past the last row and ends the loop, and a null list
			// skips it.
			for (int i = 1; rows != null && rows.moveTo(i); i++) {
				FTValList list = new FTValList();
				list.setValString("ftcmd", "addrow");
				list.setValString("tablename", getTableName());
				list.setValString("id", getICS().genID(true));
				list.setValString(ownerIDField, ownerID);
				list.setValString("assettype", rows.getValue("assettype"));
				list.setValString("assetid", rows.getValue("assetid"));
				list.setValString("confidence", rows.getValue("confidence"));
				list.setValString("bucket", rows.getValue("bucket"));
				callCatalogManager(list);
			}
		} catch (NoSuchFieldException e) {
			// The owner's old rows are already gone at this point, so rows added before the
			// failing one remain.
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Trims spaces, so " 42 " gives 42; a null or non-numeric id makes Long.parseLong throw
	 * NumberFormatException, reported as an AssetException naming the id.
	 */
	private static long toId(String id) throws AssetException {
		try {
			return Long.parseLong(id == null ? null : id.trim());
		} catch (NumberFormatException e) {
			throw new AssetException("Invalid owner id: " + id);
		}
	}
}

/*
 * The subtypes of the asset types, per site: the AssetSubtypes table holds one row per asset
 * type (assettype), site (pubid) and subtype (subtype). Values go into the SQL as parameters.
 */
package com.zalralix.xcelerate.asset;

import java.util.Arrays;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.util.BaseTable;

/**
 * Subtypes of asset types by site.
 */
public class AssetSubtypes extends BaseTable implements IAssetSubtypes {

    /**
     * Passed to BaseTable as the table name, and the statements below build their SQL from
     * getTableName(), so the rows live in this table.
     */
    public static final String TABLENAME = "AssetSubtypes";

    private static final String typeField = "assettype";
    private static final String pubField = "pubid";
    private static final String subtypeField = "subtype";

    public AssetSubtypes(ICS ics) {
        super(ics, TABLENAME);
    }

    public void add(String assetType, Long pubid, String subtype) throws AssetException {
        // Only the table and column names are joined into the SQL text. The three values are bound
        // through the '?' placeholders, in the same order as the column list.
        PreparedStmt stmt = new PreparedStmt("INSERT INTO " + getTableName() + " (" + typeField + "," + pubField + ","
                + subtypeField + ") VALUES (?,?,?)", Arrays.asList(getTableName()));
        // The element indexes start at 0 and tie each placeholder to its column. The param indexes
        // below must use the same numbers: 0 is assettype, 1 is pubid and 2 is subtype.
        stmt.setElement(0, getTableName(), typeField);
        stmt.setElement(1, getTableName(), pubField);
        stmt.setElement(2, getTableName(), subtypeField);
        StatementParam param = stmt.newParam();
        param.setString(0, assetType);
        // A null pubid throws NullPointerException here, before any SQL runs.
        param.setLong(1, pubid.longValue());
        param.setString(2, subtype);
        run(stmt, param);
    }

    /**
     * Removes the rows of the asset type for every site and subtype at once.
     */
    public void deleteAssetType(String assetType) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName() + " WHERE " + typeField + "=?",
                Arrays.asList(getTableName()));
        stmt.setElement(0, getTableName(), typeField);
        StatementParam param = stmt.newParam();
        param.setString(0, assetType);
        run(stmt, param);
    }

    private void run(PreparedStmt stmt, StatementParam param) throws AssetException {
        ICS ics = getICS();
        // Clearing errno first keeps an error left by an earlier call from being read as this
        // statement's.
        ics.ClearErrno();
        IList list = ics.SQL(stmt, param, false);
        int errno = ics.GetErrno();
        // Errno values -101 and -502 are let through as 0 is; any other nonzero value raises
        // AssetException carrying the SQL text.
        if (errno != 0 && errno != -101 && errno != -502)
            throw new AssetException("SQL statement -> " + stmt.getSql() + " <- failed with errno= " + errno);
        // Cleared again so that an accepted nonzero errno does not reach the caller, and the table
        // is flushed after every statement that did not throw.
        ics.ClearErrno();
        flushTable();
    }
}

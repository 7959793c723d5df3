/*
 * The composition table of an asset type (its name plus "_Composition", such as
 * Template_Composition): one row per slot member of an owner, keyed by owner, slot name, site and
 * context, with the member asset, the template and theme it is rendered with, and the template
 * arguments as an encoded query string. read gives the owner's rows back as composition values;
 * update replaces the owner's rows of each slot, site and context it is given; deleteBySiteContext
 * removes them. Values go in as statement parameters.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.util.BaseTable;

/**
 * The composition rows of an asset type.
 */
public class CompTable extends BaseTable {

    private static final String ownerField = "cs_ownerid";
    private static final String slotField = "cs_slotname";
    private static final String siteField = "cs_site";
    private static final String contextField = "cs_context";
    private static final String assettypeField = "cs_assettype";
    private static final String assetidField = "cs_assetid";
    private static final String tnameField = "cs_tname";
    private static final String themeField = "cs_theme";
    private static final String argsField = "cs_args";

    public CompTable(ICS ics, String parentName) {
        super(ics, parentName + "_Composition");
    }

    /** The owner's composition, one entry per row. */
    public CompositionValues read(String ownerid) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + getTableName() + " WHERE " + ownerField + "=?",
            Arrays.asList(getTableName()));
        stmt.setElement(0, getTableName(), ownerField);
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(ownerid));
        IListBasic rows = querySQL(stmt, param, true);
        CompositionValues cv = new CompositionValues();
        try {
            for (int i = 1; rows != null && rows.moveToRow(IList.gotorow, i); i++) {
                IArgumentList args = new ArgumentList();
                String encoded = rows.getValue(argsField);
                if (encoded != null && encoded.length() > 0) {
                    FTValList values = Utilities.getParams(encoded);
                    for (Object name : values.keySet())
                        args.set((String) name, values.getValString((String) name));
                }
                cv.setCompositionEntry(rows.getValue(slotField), rows.getValue(siteField), rows.getValue(contextField),
                    rows.getValue(assettypeField), rows.getValue(assetidField), rows.getValue(tnameField),
                    rows.getValue(themeField), args);
            }
        } catch (NoSuchFieldException e) {
            throw new AssetException("Reading the composition of " + ownerid + " from " + getTableName() + ": "
                + e.getMessage());
        }
        return cv;
    }

    /**
     * Replaces the owner's rows of each slot, site and context the values name with the values'
     * entries of them.
     */
    public void update(String ownerid, CompositionValues cv) throws AssetException {
        deleteBySiteContext(ownerid, cv);
        for (CompositionValues.Entry e : cv.getEntries()) {
            FTValList args = new FTValList();
            args.setValString("ftcmd", "addrow");
            args.setValString("tablename", getTableName());
            args.setValString(ownerField, ownerid);
            set(args, slotField, e.getSlotname());
            set(args, siteField, e.getSite());
            set(args, contextField, e.getContext());
            set(args, assettypeField, e.getAssettype());
            set(args, assetidField, e.getAssetid());
            set(args, tnameField, e.getTname());
            set(args, themeField, e.getTheme());
            set(args, argsField, encode(e.getArgs()));
            callCatalogManager(args);
        }
        flushTable();
    }

    /** Removes the owner's rows of each slot, site and context the values name. */
    public void deleteBySiteContext(String ownerid, CompositionValues cv) throws AssetException {
        Set<List<String>> keys = new LinkedHashSet<List<String>>();
        for (CompositionValues.Entry e : cv.getEntries())
            keys.add(Arrays.asList(e.getSlotname(), e.getSite(), e.getContext()));
        String[] columns = { slotField, siteField, contextField };
        for (List<String> key : keys) {
            StringBuilder sql = new StringBuilder("DELETE FROM " + getTableName() + " WHERE " + ownerField + "=?");
            List<String> cols = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            for (int i = 0; i < columns.length; i++) {
                if (key.get(i) == null) {
                    sql.append(" AND " + columns[i] + " IS NULL");
                } else {
                    sql.append(" AND " + columns[i] + "=?");
                    cols.add(columns[i]);
                    values.add(key.get(i));
                }
            }
            PreparedStmt stmt = new PreparedStmt(sql.toString(), Arrays.asList(getTableName()));
            stmt.setElement(0, getTableName(), ownerField);
            for (int i = 0; i < cols.size(); i++)
                stmt.setElement(i + 1, getTableName(), cols.get(i));
            StatementParam param = stmt.newParam();
            param.setLong(0, Long.parseLong(ownerid));
            for (int i = 0; i < values.size(); i++)
                param.setString(i + 1, values.get(i));
            ICS ics = getICS();
            ics.ClearErrno();
            ics.SQL(stmt, param, false);
            int errno = ics.GetErrno();
            if (errno != 0 && errno != -101 && errno != -502)
                throw new AssetException("Deleting the composition of " + ownerid + " from " + getTableName()
                    + " failed with errno " + errno);
            ics.ClearErrno();
        }
        flushTable();
    }

    private static void set(FTValList args, String column, String value) {
        if (value != null)
            args.setValString(column, value);
    }

    /** The arguments as an encoded query string (a=1&b=2), or null when there are none. */
    private static String encode(IArgumentList list) {
        if (list == null)
            return null;
        FTValList values = new FTValList();
        for (IArgument a : list)
            values.setValString(a.getName(), a.getValue());
        return values.isEmpty() ? null : Utilities.stringFromValList(values, true);
    }
}

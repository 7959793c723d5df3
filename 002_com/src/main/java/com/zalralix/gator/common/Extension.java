/*
 * Keeps, per asset (ownerid), the id of the asset's rating ruleset (rulesetid) in a table named
 * after the asset type's primary table plus "_Extension". The rulesets themselves are kept by the
 * rule manager: setRuleset creates or updates the asset's ruleset there, clearRow deletes it
 * together with the asset's row. Owner ids are parsed as numbers before they reach SQL.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.gator.util.Properties;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.RulesetMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Extension extends BaseTable
{
    private static final String OWNERID = "ownerid";
    private static final String RULESETID = "rulesetid";
    private static final String ASSETID = "assetid";

    public Extension(ICS ics, String assetPrimaryName)
    {
        super(ics, assetPrimaryName + "_Extension");
    }

    public void install(String aclList) throws AssetException
    {
        installTable(aclList, OWNERID, "BIGINT NOT NULL", RULESETID, Properties.getRequiredProperty(getICS(), "cc.varchar")
                + "(255) " + Properties.getRequiredProperty(getICS(), "cc.null"));
    }

    public void deinstall() throws AssetException
    {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /** The asset's row (ownerid, rulesetid); empty when the asset has no ruleset. */
    public IList getRow(String assetID) throws AssetException
    {
        IList row = byOwner("SELECT " + OWNERID + "," + RULESETID + " FROM ", assetID);
        return row != null ? row : new DoubleStringList(0, OWNERID, RULESETID);
    }

    /**
     * Stores the ruleset for the asset: updates the asset's ruleset or creates one and records it.
     * Returns the ruleset id.
     */
    public String setRuleset(String assetID, String ruleset, RulesetMap map) throws AssetException
    {
        IRuleManager rm = RuleManagerFactory.getRuleManager(getICS());
        String rulesetID = rulesetID(getRow(assetID));
        if (rulesetID != null)
        {
            rm.updateRuleset(rulesetID, ruleset, map);
            return rulesetID;
        }
        rulesetID = rm.createRuleset(ruleset, map);
        FTValList list = new FTValList();
        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", getTableName());
        list.setValString(OWNERID, String.valueOf(toId(assetID)));
        list.setValString(RULESETID, rulesetID);
        callCatalogManager(list);
        return rulesetID;
    }

    /** Deletes the asset's ruleset and its row. */
    public void clearRow(String assetID) throws AssetException
    {
        String rulesetID = rulesetID(getRow(assetID));
        if (rulesetID != null)
            RuleManagerFactory.getRuleManager(getICS()).deleteRuleset(rulesetID);
        byOwner("DELETE FROM ", assetID);
        flushTable();
    }

    /** Runs the statement on this table's rows of the asset (ownerid bound as a parameter). */
    private IList byOwner(String sql, String assetID) throws AssetException
    {
        PreparedStmt stmt = new PreparedStmt(sql + getTableName() + " WHERE " + OWNERID + "=?",
                Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), OWNERID);
        StatementParam param = stmt.newParam();
        param.setLong(0, toId(assetID));
        return querySQL(stmt, param, false);
    }

    /** Deletes the rows and rulesets of the assets whose ids are the map's values. */
    public void deleteOwners(Map ownerIDs) throws AssetException
    {
        for (Iterator i = ownerIDs.values().iterator(); i.hasNext();)
            clearRow((String) i.next());
    }

    /** For the assets of the list (column assetid) that have a ruleset: assetid and rulesetid. */
    public IQueryList getRulesetIDs(IQueryList assetIDs) throws AssetException, NoSuchFieldException
    {
        List<String[]> rows = rulesets(assetIDs);
        DoubleStringList result = new DoubleStringList(rows.size(), ASSETID, RULESETID);
        for (int i = 0; i < rows.size(); i++)
            result.setRow(i, rows.get(i)[0], rows.get(i)[1]);
        return QueryListFactory.makeList(result);
    }

    /** For the assets of the list (column assetid) that have a ruleset: assetid and the ruleset text (encoding). */
    public IQueryList getRulesetEncoding(IQueryList assetIDs) throws AssetException, NoSuchFieldException
    {
        IRuleManager rm = RuleManagerFactory.getRuleManager(getICS());
        List<String[]> rows = rulesets(assetIDs);
        DoubleStringList result = new DoubleStringList(rows.size(), ASSETID, "encoding");
        for (int i = 0; i < rows.size(); i++)
            result.setRow(i, rows.get(i)[0], rm.getRuleset(rows.get(i)[1]));
        return QueryListFactory.makeList(result);
    }

    private List<String[]> rulesets(IQueryList assetIDs) throws AssetException, NoSuchFieldException
    {
        List<String[]> rows = new ArrayList<String[]>();
        IListBasic ids = assetIDs.getResults();
        for (int i = 1; ids != null && i <= ids.numRows() && ids.moveTo(i); i++)
        {
            String assetID = ids.getValue(ASSETID);
            String rulesetID = rulesetID(getRow(assetID));
            if (rulesetID != null)
                rows.add(new String[] {assetID, rulesetID});
        }
        return rows;
    }

    private static String rulesetID(IList row) throws AssetException
    {
        try
        {
            if (row.hasData() && row.moveTo(1))
            {
                String id = row.getValue(RULESETID);
                return id == null || id.length() == 0 ? null : id;
            }
            return null;
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    private static long toId(String assetID) throws AssetException
    {
        try
        {
            return Long.parseLong(assetID.trim());
        }
        catch (RuntimeException e)
        {
            throw new AssetException("Invalid asset id: " + assetID, e);
        }
    }
}

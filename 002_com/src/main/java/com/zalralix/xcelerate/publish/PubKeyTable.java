/*
 * Keeps the publish keys of the targets in the PubKeyTable table: one row per target and key, with
 * the target id, the key's unique string ("type:id"), its asset type and id, a publish status
 * (0 recorded or invalidated, 1 published, 2 published incomplete) and whether the key is a
 * permanent publish point. PublishedTable keeps the sub-assets published under each key by the
 * key row's id; every key operation returns that id so the caller can edit its own rows. Keys are
 * read back as MirrorKey from their unique string.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.List;

public class PubKeyTable extends BaseTable
{
    static final public String TABLENAME = "PubKeyTable";

    private static final String idField = "id";
    private static final String targetField = "targetid";
    private static final String keyField = "urlkey";
    private static final String assetTypeField = "assettype";
    private static final String assetIDField = "assetid";
    private static final String statusField = "status";
    private static final String permanentField = "permanent";

    public static String getIDColumn(){return idField;}
    public static String getTargetIDColumn(){return targetField;}

    public PubKeyTable(ICS ics)
    {
        super(ics, TABLENAME);
    }

    public void install(String acllist) throws AssetException
    {
        String nullstr = " " + XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String vcstr = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        FTValList args = new FTValList();
        args.setValString("ftcmd", "createtable");
        args.setValString("aclList", acllist);
        args.setValString("systable", "obj");
        args.setValString("tablename", getTableName());
        args.setValString("uploadDir", "/");
        String[][] cols = {
            {targetField, "BIGINT NOT NULL"},
            {keyField, vcstr + "(255) NOT NULL"},
            {assetTypeField, vcstr + "(32)" + nullstr},
            {assetIDField, "BIGINT" + nullstr},
            {statusField, "INTEGER NOT NULL"},
            {permanentField, vcstr + "(1)" + nullstr}};
        for (int i = 0; i < cols.length; i++)
        {
            args.setValString("colname" + i, cols[i][0]);
            args.setValString("colvalue" + i, cols[i][1]);
        }
        callCatalogManager(args);
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + targetField + ',' + keyField + ')');
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + assetIDField + ')');
    }

    /** The id of the key's row for the target, or null. */
    public Long lookup(Long target, IPublishKey key) throws AssetException
    {
        IList l = select("SELECT " + idField + " FROM " + getTableName() + " WHERE " + targetField + "=? AND " + keyField + "=?",
            new String[] {targetField, keyField}, target, key.getUniqueString());
        return l != null && l.hasData() ? Long.valueOf(value(l, 1, idField)) : null;
    }

    public Long write(Long target, IPublishKey key, int status) throws AssetException
    {
        return write(target, key, status, false);
    }

    /**
     * Sets the key's status, adding its row when the target has none; a permanent key stays
     * permanent. @return the id of the key's row
     */
    public Long write(Long target, IPublishKey key, int status, boolean permanent) throws AssetException
    {
        Long id = lookup(target, key);
        if (id == null)
        {
            FTValList args = new FTValList();
            args.setValString("ftcmd", "addrow");
            args.setValString("tablename", getTableName());
            args.setValString(targetField, target.toString());
            args.setValString(keyField, key.getUniqueString());
            if (key instanceof MirrorKey)
            {
                args.setValString(assetTypeField, ((MirrorKey) key).getAssetType());
                args.setValString(assetIDField, ((MirrorKey) key).getAssetID().toString());
            }
            args.setValString(statusField, String.valueOf(status));
            args.setValString(permanentField, permanent ? "T" : "F");
            callCatalogManager(args);
            return Long.valueOf(getICS().GetVar("newid"));
        }
        update("UPDATE " + getTableName() + " SET " + statusField + "=?" + (permanent ? "," + permanentField + "='T'" : "")
            + " WHERE " + idField + "=?", new String[] {statusField, idField}, Integer.valueOf(status), id);
        return id;
    }

    /** Sets the key back to status 0. @return the id of its row, or null when it has none */
    public Long invalidate(Long targetID, IPublishKey key) throws AssetException
    {
        Long id = lookup(targetID, key);
        if (id != null)
            update("UPDATE " + getTableName() + " SET " + statusField + "=0 WHERE " + idField + "=?", new String[] {idField}, id);
        return id;
    }

    /** Sets every key of the target back to status 0. @return the rows of those keys, with their id */
    public IList invalidateAll(Long targetID) throws AssetException
    {
        IList l = select("SELECT " + idField + " FROM " + getTableName() + " WHERE " + targetField + "=?",
            new String[] {targetField}, targetID);
        update("UPDATE " + getTableName() + " SET " + statusField + "=0 WHERE " + targetField + "=?", new String[] {targetField}, targetID);
        return l;
    }

    /** Deletes the key. @return the id of its row, or null when it had none */
    public Long remove(Long targetID, IPublishKey key) throws AssetException
    {
        Long id = lookup(targetID, key);
        if (id != null)
            update("DELETE FROM " + getTableName() + " WHERE " + idField + "=?", new String[] {idField}, id);
        return id;
    }

    /** Deletes the keys of the assets on every target. @return the ids of the deleted rows */
    public Long[] deleteAssets(String assettype, Long[] ids) throws AssetException
    {
        List<Long> deleted = new ArrayList<Long>();
        for (Long assetID : ids)
        {
            String where = " WHERE " + assetTypeField + "=? AND " + assetIDField + "=?";
            IList l = select("SELECT " + idField + " FROM " + getTableName() + where,
                new String[] {assetTypeField, assetIDField}, assettype, assetID);
            for (int i = 1; l != null && l.moveToRow(3, i); i++)
                deleted.add(Long.valueOf(value(l, i, idField)));
            update("DELETE FROM " + getTableName() + where, new String[] {assetTypeField, assetIDField}, assettype, assetID);
        }
        return deleted.toArray(new Long[deleted.size()]);
    }

    public void deleteTargetRows(Long targetID) throws AssetException
    {
        update("DELETE FROM " + getTableName() + " WHERE " + targetField + "=?", new String[] {targetField}, targetID);
    }

    /** The permanent keys of the asset on the target. */
    public IPublishKey[] getPermanent(Long targetID, Long assetID) throws AssetException
    {
        IList l = select("SELECT " + keyField + " FROM " + getTableName() + " WHERE " + targetField + "=? AND "
            + assetIDField + "=? AND " + permanentField + "='T'", new String[] {targetField, assetIDField}, targetID, assetID);
        return keys(l, keyField);
    }

    /**
     * The number of keys of the target that have approved assets to publish: keys joined through
     * keyTblIDcol to the published table, with the approved tables and joins, the further tables
     * and criteria, and the published table's subquery (a child changed since it was published).
     */
    public int countApprovedAssets(Long pubID, String pbTbl, String pbSubQuery, String keyTblIDcol,
        String chldTblTargetIDCol, String retdTblsApprvd, String retdJoinsApprvd, String joinTbls,
        String joinCriteria, String parentSearchCol, String tables) throws AssetException
    {
        IList l = select("SELECT COUNT(DISTINCT " + parentSearchCol + ") AS num" + approvedFrom(pbTbl, pbSubQuery,
            keyTblIDcol, chldTblTargetIDCol, retdTblsApprvd, retdJoinsApprvd, joinTbls, joinCriteria),
            new String[] {targetField, targetField}, pubID, pubID);
        return l != null && l.hasData() ? Integer.parseInt(value(l, 1, "num")) : 0;
    }

    /** The keys counted by countApprovedAssets, read from parentSearchCol. */
    public IPublishKey[] findApprovedAssets(Long pubID, String pbTbl, String pbSubQuery, String keyTblIDcol,
        String chldTblTargetIDCol, String retdTblsApprvd, String retdJoinsApprvd, String joinTbls,
        String joinCriteria, String parentSearchCol, String tables) throws AssetException
    {
        IList l = select("SELECT DISTINCT " + parentSearchCol + " AS pubkey" + approvedFrom(pbTbl, pbSubQuery,
            keyTblIDcol, chldTblTargetIDCol, retdTblsApprvd, retdJoinsApprvd, joinTbls, joinCriteria),
            new String[] {targetField, targetField}, pubID, pubID);
        return keys(l, "pubkey");
    }

    private String approvedFrom(String pbTbl, String pbSubQuery, String keyTblIDcol,
        String chldTblTargetIDCol, String retdTblsApprvd, String retdJoinsApprvd, String joinTbls, String joinCriteria)
    {
        return " FROM " + getTableName() + "," + pbTbl + "," + retdTblsApprvd + "," + joinTbls
            + " WHERE " + getTableName() + "." + idField + "=" + keyTblIDcol
            + " AND " + getTableName() + "." + targetField + "=?"
            + " AND " + chldTblTargetIDCol + "=?"
            + " AND " + retdJoinsApprvd + " AND " + joinCriteria + " AND " + pbSubQuery;
    }

    private IPublishKey[] keys(IList l, String column) throws AssetException
    {
        List<IPublishKey> keys = new ArrayList<IPublishKey>();
        for (int i = 1; l != null && l.moveToRow(3, i); i++)
        {
            String key = value(l, i, column);
            int colon = key.lastIndexOf(':');
            keys.add(new MirrorKey(key.substring(0, colon), Long.valueOf(key.substring(colon + 1))));
        }
        return keys.toArray(new IPublishKey[keys.size()]);
    }

    private String value(IList l, int row, String column) throws AssetException
    {
        try
        {
            l.moveToRow(3, row);
            return l.getValue(column);
        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage());
        }
    }

    private IList select(String sql, String[] columns, Object... values) throws AssetException
    {
        return runSQL(sql, columns, values, false);
    }

    private void update(String sql, String[] columns, Object... values) throws AssetException
    {
        runSQL(sql, columns, values, false);
        flushTable();
    }
}

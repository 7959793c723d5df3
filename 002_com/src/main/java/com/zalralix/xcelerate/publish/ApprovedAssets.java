/*
 * The approval system over the ApprovedAssets table: one row per asset and publishing target, with
 * targetid, assettype, assetid, the approval state, tstate (the state the approval had before it
 * was last revoked) and assetdate (the asset's updated date when it was approved). The states are
 * A (approved, ready to publish), H (approved but held back by unapproved dependencies) and C
 * (changed since approval: it must be approved again). approve gives an asset state A for a
 * target. Saving or committing an asset revokes its approvals on every target; the publishable and held assets of a target are read by state. A
 * publish removes the approvals it used: the published assets leave the target's publishable
 * assets until they are approved again.
 */
package com.zalralix.xcelerate.publish;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IMirrorKey;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.util.BaseTable;

/**
 * Approved assets of the publishing targets.
 */
public class ApprovedAssets extends BaseTable implements IApprovedAssets {

    public static final String TABLENAME = "ApprovedAssets";

    private static final String targetField = "targetid";
    private static final String assetTypeField = "assettype";
    private static final String assetIDField = "assetid";
    private static final String stateField = "state";
    private static final String tstateField = "tstate";
    private static final String assetDateField = "assetdate";

    public static final String STATE_APPROVED = "A";
    public static final String STATE_HELD = "H";
    public static final String STATE_CHANGED = "C";

    public ApprovedAssets(ICS ics) {
        super(ics, TABLENAME);
    }

    /**
     * A saved asset loses the approvals given to an older version: see noteAssetCommitted.
     */
    public void noteAssetSaved(String assetType, Long assetID, String pubid, String updatedDate, boolean bTouched)
            throws AssetException {
        revoke(assetType, assetID, updatedDate, bTouched);
    }

    /**
     * Revokes the asset's approvals on every target (approvals are kept per target, so the site
     * is not needed): an approval given before the updated date, or every approval when the date
     * is null or the asset was touched (as when it is voided), turns C and keeps its old state in
     * tstate.
     */
    public void noteAssetCommitted(String assetType, Long assetID, String pubid, String updatedDate, boolean bTouched)
            throws AssetException {
        revoke(assetType, assetID, updatedDate, bTouched);
    }

    public IPublishKey[] getPublishableAssets(Long targetID) throws AssetException {
        IList list = byState(targetID, STATE_APPROVED);
        IPublishKey[] keys = new IPublishKey[list == null ? 0 : list.numRows()];
        try {
            for (int i = 0; i < keys.length && list.moveToRow(3, i + 1); i++)
                keys[i] = new MirrorKey(list.getValue(assetTypeField), Long.valueOf(list.getValue(assetIDField)));
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage());
        }
        return keys;
    }

    /** The most publish keys one group holds when the group size is limited. */
    public static final int MAX_GROUP_SIZE = 500;

    /**
     * The assets of the target that are approved (state A; with approvedOnly false also the held
     * ones, state H), only those of assetIds when it names any, as groups of publish keys keyed by
     * their position. With limitGroupSize a group holds at most MAX_GROUP_SIZE keys; otherwise
     * there is one group.
     */
    public List<Map<Long, IPublishKey>> getPublishableAssetGroups(Long targetID, List<AssetId> assetIds,
            boolean limitGroupSize, boolean approvedOnly) throws AssetException {
        Set<String> wanted = null;
        if (assetIds != null && !assetIds.isEmpty()) {
            wanted = new HashSet<String>();
            for (AssetId id : assetIds)
                wanted.add(id.getType() + ":" + id.getId());
        }
        List<IPublishKey> keys = new ArrayList<IPublishKey>(Arrays.asList(getPublishableAssets(targetID)));
        if (!approvedOnly) {
            IList held = getHeldAssets(targetID);
            try {
                for (int i = 1; held != null && held.hasData() && held.moveToRow(3, i); i++)
                    keys.add(new MirrorKey(held.getValue(assetTypeField), Long.valueOf(held.getValue(assetIDField))));
            } catch (NoSuchFieldException e) {
                getICS().SetErrno(-12001);
                throw new AssetException(e.getMessage());
            }
        }
        List<Map<Long, IPublishKey>> groups = new ArrayList<Map<Long, IPublishKey>>();
        Map<Long, IPublishKey> group = null;
        long position = 0;
        for (IPublishKey key : keys) {
            if (wanted != null && !wanted.contains(key.getUniqueString()))
                continue;
            if (group == null || (limitGroupSize && group.size() >= MAX_GROUP_SIZE)) {
                group = new LinkedHashMap<Long, IPublishKey>();
                groups.add(group);
            }
            group.put(Long.valueOf(position++), key);
        }
        return groups;
    }

    /** Removes the target's approvals of the published assets. */
    public void noteAssetPublish(long targetID, IPublishedAssets assets) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName() + " WHERE " + targetField + "=? AND "
                + assetTypeField + "=? AND " + assetIDField + "=?", Arrays.asList(getTableName()));
        stmt.setElement(0, getTableName(), targetField);
        stmt.setElement(1, getTableName(), assetTypeField);
        stmt.setElement(2, getTableName(), assetIDField);
        for (Enumeration e = assets.getAssets(); e.hasMoreElements();) {
            IPublishKey key = ((IPublishedAsset) e.nextElement()).getKey();
            String unique = key.getUniqueString();
            int colon = unique.lastIndexOf(':');
            String type = key instanceof IMirrorKey ? ((IMirrorKey) key).getAssetType() : unique.substring(0, colon);
            StatementParam param = stmt.newParam();
            param.setLong(0, targetID);
            param.setString(1, type);
            param.setLong(2, Long.parseLong(unique.substring(colon + 1)));
            runSQL(stmt, param, false);
        }
        flushTable();
    }

    /**
     * Approves the asset for the target (state A) as of its updated date (a JDBC date string, or
     * null), replacing an earlier approval of it for that target.
     */
    public void approve(String assetType, Long assetID, Long targetID, String updatedDate) throws AssetException {
        String where = " WHERE " + targetField + "=? AND " + assetTypeField + "=? AND " + assetIDField + "=?";
        Object[] key = { targetID, assetType, assetID };
        runSQL("DELETE FROM " + getTableName() + where, new String[] { targetField, assetTypeField, assetIDField }, key,
                false);
        Date date = updatedDate == null ? null : Util.parseJdbcDate(updatedDate);
        PreparedStmt stmt = new PreparedStmt("INSERT INTO " + getTableName() + " (" + targetField + "," + assetTypeField
                + "," + assetIDField + "," + stateField + "," + assetDateField + ") VALUES (?,?,?,?,?)",
                Arrays.asList(getTableName()));
        List<String> columns = Arrays.asList(targetField, assetTypeField, assetIDField, stateField, assetDateField);
        for (int i = 0; i < 5; i++)
            stmt.setElement(i, getTableName(), columns.get(i));
        StatementParam param = stmt.newParam();
        param.setLong(0, targetID.longValue());
        param.setString(1, assetType);
        param.setLong(2, assetID.longValue());
        param.setString(3, STATE_APPROVED);
        param.setTimeStamp(4, date == null ? null : new Timestamp(date.getTime()));
        runSQL(stmt, param, false);
        flushTable();
    }

    /** True when the asset is approved (state A) for the target. */
    public boolean isApproved(String assetType, Long assetID, Long targetID) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("SELECT " + stateField + " FROM " + getTableName() + " WHERE "
                + targetField + "=? AND " + assetTypeField + "=? AND " + assetIDField + "=? AND " + stateField + "=?",
                Arrays.asList(getTableName()));
        List<String> columns = Arrays.asList(targetField, assetTypeField, assetIDField, stateField);
        for (int i = 0; i < 4; i++)
            stmt.setElement(i, getTableName(), columns.get(i));
        StatementParam param = stmt.newParam();
        param.setLong(0, targetID.longValue());
        param.setString(1, assetType);
        param.setLong(2, assetID.longValue());
        param.setString(3, STATE_APPROVED);
        IList list = runSQL(stmt, param, false);
        return list != null && list.hasData();
    }

    /** The held assets of the target, in the columns assetid and assettype. */
    public IList getHeldAssets(Long targetID) throws AssetException {
        return byState(targetID, STATE_HELD);
    }

    private IList byState(Long targetID, String state) throws AssetException {
        PreparedStmt stmt = new PreparedStmt("SELECT " + assetTypeField + "," + assetIDField + " FROM " + getTableName()
                + " WHERE " + targetField + "=? AND " + stateField + "=?", Arrays.asList(getTableName()));
        stmt.setElement(0, getTableName(), targetField);
        stmt.setElement(1, getTableName(), stateField);
        StatementParam param = stmt.newParam();
        param.setLong(0, targetID.longValue());
        param.setString(1, state);
        return runSQL(stmt, param, false);
    }

    private void revoke(String assetType, Long assetID, String updatedDate, boolean bTouched) throws AssetException {
        Date date = bTouched || updatedDate == null ? null : Util.parseJdbcDate(updatedDate);
        String sql = "UPDATE " + getTableName() + " SET " + tstateField + "=" + stateField + "," + stateField + "=?"
                + " WHERE " + assetTypeField + "=? AND " + assetIDField + "=? AND " + stateField + "<>?";
        if (date != null)
            sql += " AND (" + assetDateField + " IS NULL OR " + assetDateField + "<?)";
        PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(getTableName()));
        List<String> columns = Arrays.asList(stateField, assetTypeField, assetIDField, stateField, assetDateField);
        for (int i = 0; i < (date != null ? 5 : 4); i++)
            stmt.setElement(i, getTableName(), columns.get(i));
        StatementParam param = stmt.newParam();
        param.setString(0, STATE_CHANGED);
        param.setString(1, assetType);
        param.setLong(2, assetID.longValue());
        param.setString(3, STATE_CHANGED);
        if (date != null)
            param.setTimeStamp(4, new Timestamp(date.getTime()));
        runSQL(stmt, param, false);
        flushTable();
    }
}

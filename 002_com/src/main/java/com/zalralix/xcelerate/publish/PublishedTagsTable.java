/*
 * The PublishedTags table: when the tags of each asset were last published to each target, one
 * row per target and asset (resource type and id, as in the tag table FW_Tag). Publishing an asset
 * or its tags replaces its row with the time of the publish; the assets whose tag rows in FW_Tag
 * changed after that time are the tags still to publish to the target. The table is created the
 * first time it is written when SystemInfo does not list it.
 */
package com.zalralix.xcelerate.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * The publish times of assets' tags per target.
 */
public class PublishedTagsTable extends BaseTable {

    public static final String TABLENAME = "PublishedTags";

    /** The table of tags, whose rows carry the time they last changed. */
    private static final String TAGTABLE = "FW_Tag";

    private static final String targetField = "cs_targetid";
    private static final String typeField = "cs_resourcetype";
    private static final String idField = "cs_resourceid";
    private static final String dateField = "cs_publishdate";

    /** Set once the table is known to exist. */
    private static volatile boolean installed = false;

    public PublishedTagsTable(ICS ics) {
        super(ics, TABLENAME);
    }

    /** Creates the table and its index on target and asset when SystemInfo does not list it. */
    @Override
    protected void createTbl() throws Exception {
        if (isTableExist())
            return;
        String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole") + ",SiteGod");
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        list.setValString("colname0", targetField);
        list.setValString("colvalue0", XcelProperties.getRequiredProperty(getICS(), "cc.bigint") + " NOT NULL");
        list.setValString("colname1", typeField);
        list.setValString("colvalue1", varchar + "(32) NOT NULL");
        list.setValString("colname2", idField);
        list.setValString("colvalue2", varchar + "(32) NOT NULL");
        list.setValString("colname3", dateField);
        list.setValString("colvalue3", XcelProperties.getRequiredProperty(getICS(), "cc.datetime") + " NOT NULL");
        callCatalogManager(list);
        executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + targetField + "," + typeField
            + "," + idField + ")", getTableName());
    }

    /** Removes the rows of the assets (AssetIds, or ResourceIds of AssetIds) for the target. */
    public void removeAssetPublishRecord(Long target, List<?> assets) throws AssetException {
        if (!installed && !exists())
            return;
        PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName() + " WHERE " + targetField + "=? AND "
            + typeField + "=? AND " + idField + "=?", Arrays.asList(getTableName()));
        stmt.setElement(0, getTableName(), targetField);
        stmt.setElement(1, getTableName(), typeField);
        stmt.setElement(2, getTableName(), idField);
        ICS ics = getICS();
        for (Object o : assets) {
            AssetId id = toAssetId(o);
            StatementParam param = stmt.newParam();
            param.setLong(0, target.longValue());
            param.setString(1, id.getType());
            param.setString(2, String.valueOf(id.getId()));
            ics.ClearErrno();
            ics.SQL(stmt, param, false);
            int errno = ics.GetErrno();
            if (errno != 0 && errno != -101 && errno != -502)
                throw new AssetException("Removing the published tags of " + id + " for target " + target
                    + " failed with errno " + errno);
        }
        ics.ClearErrno();
        flushTable();
    }

    /** Records the assets' tags (AssetIds, or ResourceIds of AssetIds) as published to the target now. */
    public void addTagPublishedRecord(Long target, List<?> assets) throws AssetException {
        install();
        String now = Util.formatJdbcDate(new Date());
        for (Object o : assets) {
            AssetId id = toAssetId(o);
            FTValList args = new FTValList();
            args.setValString("ftcmd", "addrow");
            args.setValString("tablename", getTableName());
            args.setValString(targetField, target.toString());
            args.setValString(typeField, id.getType());
            args.setValString(idField, String.valueOf(id.getId()));
            args.setValString(dateField, now);
            callCatalogManager(args);
        }
        flushTable();
    }

    /**
     * The keys (type:id) of the assets published to the target whose tags changed in FW_Tag after
     * they were last published there.
     */
    public List<IPublishKey> findPublishableTags(Long target) throws AssetException {
        List<IPublishKey> rval = new ArrayList<IPublishKey>();
        if ((!installed && !exists()) || !tagTableExists())
            return rval;
        PreparedStmt stmt = new PreparedStmt("SELECT DISTINCT p." + typeField + ", p." + idField + " FROM "
            + getTableName() + " p, " + TAGTABLE + " t WHERE p." + targetField + "=? AND t.resourcetype=p."
            + typeField + " AND t.resourceid=p." + idField + " AND t.updateddate>p." + dateField,
            Arrays.asList(getTableName(), TAGTABLE));
        stmt.setElement(0, getTableName(), targetField);
        StatementParam param = stmt.newParam();
        param.setLong(0, target.longValue());
        IList rows = querySQL(stmt, param, false);
        if (rows == null || !rows.hasData())
            return rval;
        try {
            for (int i = 1; rows.moveTo(i); i++)
                rval.add(new MirrorKey(rows.getValue(typeField), Long.valueOf(rows.getValue(idField))));
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage(), e);
        }
        return rval;
    }

    /** Creates the table unless it is known to exist. */
    private void install() throws AssetException {
        if (installed)
            return;
        try {
            createTbl();
        } catch (AssetException e) {
            throw e;
        } catch (Exception e) {
            throw new AssetException("Creating " + getTableName() + " failed", e);
        }
        installed = true;
    }

    /** No tag changed while FW_Tag is not installed (SystemInfo does not list it). */
    private boolean tagTableExists() {
        PreparedStmt stmt = new PreparedStmt("SELECT tblname FROM SystemInfo WHERE tblname=?", Arrays.asList("SystemInfo"));
        stmt.setElement(0, "SystemInfo", "tblname");
        StatementParam param = stmt.newParam();
        param.setString(0, TAGTABLE);
        IList result = getICS().SQL(stmt, param, false);
        return result != null && result.hasData();
    }

    /** True when SystemInfo lists the table; remembered once found. */
    private boolean exists() {
        if (isTableExist())
            installed = true;
        return installed;
    }

    private static AssetId toAssetId(Object o) {
        return (AssetId) (o instanceof ResourceId ? ((ResourceId) o).getResourceId() : o);
    }
}

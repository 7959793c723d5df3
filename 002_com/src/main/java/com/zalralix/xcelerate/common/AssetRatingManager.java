/*
 * The rating table of a flex asset type (the type's name plus "_Rating"): one row per asset and
 * segment, with the asset's rating for visitors in the segment and for visitors outside it. The
 * default rating of an asset is the row of segment DEFAULTRATING. install creates the table;
 * setRatingValues replaces an asset's row for a segment. Values go in as statement parameters.
 */
package com.zalralix.xcelerate.common;

import java.util.Arrays;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * The segment ratings of the assets of a type.
 */
public class AssetRatingManager extends BaseTable {

    private static final String ownerField = "cs_ownerid";
    private static final String segmentField = "cs_segment";
    private static final String inField = "cs_inrating";
    private static final String outField = "cs_outrating";

    public AssetRatingManager(ICS ics, String assetType) {
        super(ics, assetType + "_Rating");
    }

    /** Creates the table and its unique index on owner and segment. */
    public void install(String aclList) throws AssetException {
        String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String nullable = " " + XcelProperties.getRequiredProperty(getICS(), "cc.null");
        FTValList list = new FTValList();
        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");
        list.setValString("colname0", ownerField);
        list.setValString("colvalue0", XcelProperties.getRequiredProperty(getICS(), "cc.bigint") + " NOT NULL");
        list.setValString("colname1", segmentField);
        list.setValString("colvalue1", varchar + "(255) NOT NULL");
        list.setValString("colname2", inField);
        list.setValString("colvalue2", varchar + "(64)" + nullable);
        list.setValString("colname3", outField);
        list.setValString("colvalue3", varchar + "(64)" + nullable);
        callCatalogManager(list);
        executeSQL("CREATE UNIQUE INDEX " + getIndexName() + " ON " + getTableName() + " (" + ownerField + ","
            + segmentField + ")", getTableName());
    }

    /**
     * Sets the ratings of the asset for the segment, replacing those it had; a null rating is
     * stored as none.
     */
    public void setRatingValues(String assetType, Long ownerId, String segment, String inRating, String outRating)
        throws AssetException {
        PreparedStmt stmt = new PreparedStmt("DELETE FROM " + getTableName() + " WHERE " + ownerField + "=? AND "
            + segmentField + "=?", Arrays.asList(getTableName()));
        stmt.setElement(0, getTableName(), ownerField);
        stmt.setElement(1, getTableName(), segmentField);
        StatementParam param = stmt.newParam();
        param.setLong(0, ownerId.longValue());
        param.setString(1, segment);
        ICS ics = getICS();
        ics.ClearErrno();
        ics.SQL(stmt, param, false);
        int errno = ics.GetErrno();
        if (errno != 0 && errno != -101 && errno != -502)
            throw new AssetException("Clearing the " + segment + " rating of " + assetType + ":" + ownerId
                + " failed with errno " + errno);
        ics.ClearErrno();

        FTValList args = new FTValList();
        args.setValString("ftcmd", "addrow");
        args.setValString("tablename", getTableName());
        args.setValString(ownerField, ownerId.toString());
        args.setValString(segmentField, segment);
        if (inRating != null)
            args.setValString(inField, inRating);
        if (outRating != null)
            args.setValString(outField, outRating);
        callCatalogManager(args);
        flushTable();
    }
}

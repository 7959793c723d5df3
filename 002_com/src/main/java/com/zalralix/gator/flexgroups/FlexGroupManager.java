/*
 * The manager of a flex parent type: its assets are flex instances whose children (flex assets
 * and other flex parents) are the rows of the type's _Group table that name them as parent, the
 * immediate ones with a primary count above 0.
 */
package com.zalralix.gator.flexgroups;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.common.BaseFlexManager;
import com.zalralix.gator.interfaces.IFlexGroupManager;

import java.util.Arrays;

public class FlexGroupManager extends BaseFlexManager implements IFlexGroupManager
{
    private static final String PUBLICATION_TABLE = "AssetPublication";

    public ComplexAsset create(Long id)
    {
        return new BaseFlexInstance(csHandle, assetPrimaryTableName, id);
    }

    /**
     * The immediate children of the parent, limited to those shared to the site when one is given.
     *
     * @return rows of assettype and assetid
     */
    public IList getImmediateChildren(String siteId, String assetId)
    {
        String group = assetPrimaryTableName + "_Group";
        boolean bySite = siteId != null && siteId.length() > 0;
        PreparedStmt stmt = new PreparedStmt("SELECT g.childtype AS assettype, g.childid AS assetid FROM " + group
                + " g WHERE g.parentid=? AND g.primarycount>0"
                + (bySite ? " AND g.childid IN (SELECT p.assetid FROM " + PUBLICATION_TABLE + " p WHERE p.pubid=?)" : ""),
                Arrays.asList(group, PUBLICATION_TABLE));
        stmt.setElement(0, group, "parentid");
        if (bySite)
            stmt.setElement(1, PUBLICATION_TABLE, "pubid");
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(assetId));
        if (bySite)
            param.setLong(1, Long.parseLong(siteId));
        csHandle.ClearErrno();
        IList list = csHandle.SQL(stmt, param, true);
        csHandle.ClearErrno();
        return list;
    }
}

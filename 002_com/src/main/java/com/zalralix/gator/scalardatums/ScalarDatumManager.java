/*
 * The manager of the scalar visitor data assets (ScalarVals): its assets are ScalarDatumInstances,
 * and it lists the scalar data shared to a site, each with the id of the visitor attribute it
 * names (attrname) and its own name.
 */
package com.zalralix.gator.scalardatums;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IScalarDatumManager;

import java.util.Arrays;

public class ScalarDatumManager extends AssetManager implements IScalarDatumManager
{
    private static final String PUBLICATION_TABLE = "AssetPublication";

    public ComplexAsset create(Long id)
    {
        return new ScalarDatumInstance(csHandle, assetPrimaryTableName, id);
    }

    /**
     * The scalar data shared to the site that are not voided, only those of the value type when
     * one is given.
     *
     * @return rows of attrid and name
     */
    public IList getDatumList(String type, String siteId) throws AssetException
    {
        boolean byType = type != null && type.length() > 0;
        PreparedStmt stmt = new PreparedStmt("SELECT s." + Schema.DAttrName + " AS attrid, s.name AS name FROM "
                + assetPrimaryTableName + " s WHERE s.status!='VO'"
                + " AND s.id IN (SELECT p.assetid FROM " + PUBLICATION_TABLE + " p WHERE p.pubid=?)"
                + (byType ? " AND s." + Schema.DType + "=?" : ""),
                Arrays.asList(assetPrimaryTableName, PUBLICATION_TABLE));
        stmt.setElement(0, PUBLICATION_TABLE, "pubid");
        if (byType)
            stmt.setElement(1, assetPrimaryTableName, Schema.DType);
        StatementParam param = stmt.newParam();
        param.setLong(0, Long.parseLong(siteId));
        if (byType)
            param.setString(1, type);
        csHandle.ClearErrno();
        IList list = csHandle.SQL(stmt, param, true);
        csHandle.ClearErrno();
        return list;
    }
}

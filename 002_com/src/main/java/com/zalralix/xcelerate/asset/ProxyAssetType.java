/*
 * The logic class of proxy asset types: asset types whose assets stand for entities kept outside
 * the content server, each asset holding the entity's key in its externalid column. Such a type
 * is an asset maker type built from defaultDescriptor (with its name and description put in for
 * the two placeholders); getID finds the asset that stands for an external entity.
 */
package com.zalralix.xcelerate.asset;

import java.sql.Types;
import java.util.Collections;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetmaker.asset.AMAsset;

public class ProxyAssetType extends AMAsset {

    private static final long serialVersionUID = 1L;

    /** The column holding the external key. */
    public static final String EXTERNALID = "externalid";

    /** Placeholders of defaultDescriptor, replaced by the type's name and description. */
    public static final String assetTypeString = "__ASSETTYPE__";
    public static final String descriptionString = "__DESCRIPTION__";

    /** The asset maker descriptor of a proxy asset type. */
    public static final String defaultDescriptor = "<?xml version=\"1.0\"?>\n"
            + "<ASSET NAME=\"" + assetTypeString + "\" DESCRIPTION=\"" + descriptionString
            + "\" RENDERUSINGTEMPLATE=\"YES\">\n"
            + "<PROPERTIES>\n"
            + "<PROPERTY NAME=\"" + EXTERNALID + "\" DESCRIPTION=\"External ID\">\n"
            + "<STORAGE TYPE=\"VARCHAR\" LENGTH=\"255\"/>\n"
            + "<INPUTFORM TYPE=\"TEXT\" WIDTH=\"48\" MAXLENGTH=\"255\" REQUIRED=\"YES\"/>\n"
            + "</PROPERTY>\n"
            + "</PROPERTIES>\n"
            + "</ASSET>\n";

    protected ProxyAssetType(ICS ics, AssetType type) {
        super(ics, type);
    }

    protected ProxyAssetType(ICS ics, AssetType type, Long id) {
        super(ics, type, id);
    }

    /**
     * The id of the asset of the type (not voided) that stands for the external entity, or null.
     */
    public static String getID(ICS ics, String assetType, String externalId) {
        if (LookupAssetType(ics, assetType) == null)
            return null;
        PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + assetType + " WHERE " + EXTERNALID
                + "=? AND status!='VO'", Collections.singletonList(assetType));
        stmt.setElement(0, Types.VARCHAR);
        StatementParam param = stmt.newParam();
        param.setString(0, externalId);
        IList rows = ics.SQL(stmt, param, true);
        if (rows == null || !rows.hasData())
            return null;
        try {
            rows.moveTo(1);
            return rows.getValue("id");
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}

/*
 * The manager of a flex attribute type: an attribute is an asset of the type whose value type
 * (type: string, int, float, money, long, date, text, url, asset or blob), value style (S single,
 * M multiple, O ordered) and, for asset values, asset type (assettypename) are kept in the type's
 * _Extension table, one row per attribute (ownerid), where the flex managers and the asset API
 * read them. The three are fields of the attribute asset, read and saved with its row.
 */
package com.zalralix.gator.attributes;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.FlexRows;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class AttributeManager extends AssetManager implements IAttributeManager
{
    private static final String[] FIELDS = {"type", "valuestyle", "assettypename"};

    public ComplexAsset create(Long id)
    {
        return new BulkTransactionalAssetInstance(csHandle, assetPrimaryTableName, id);
    }

    /** Creates the type's table and its _Extension table. */
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
        super.install(schema, uploadDir, aclList, bTrack);
        FlexRows.installTable(csHandle, assetPrimaryTableName + "_Extension", uploadDir, aclList, "ownerid",
                "BIGINT NOT NULL", FIELDS[0], "VARCHAR(24) NOT NULL", FIELDS[1], "VARCHAR(1)", FIELDS[2], "VARCHAR(64)");
    }

    public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, assetID, deptype, loadoption);
        readExtension(asset);
    }

    public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, where, deptype, loadoption);
        readExtension(asset);
    }

    private void readExtension(ComplexAsset asset) throws AssetException
    {
        String ext = assetPrimaryTableName + "_Extension";
        IList row = select(ext, "SELECT * FROM " + ext + " WHERE ownerid=?", new String[] {"ownerid"},
                new Object[] {Long.valueOf(asset.getAssetID())});
        try
        {
            for (int i = 0; row != null && row.hasData() && row.moveTo(1) && i < FIELDS.length; i++)
                asset.set(FIELDS[i], row.getValue(FIELDS[i]));
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    /**
     * Saves the row, then replaces the attribute's _Extension row; an attribute needs its type and a
     * name no other attribute of the type has (errno -12075).
     */
    public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
    {
        String type = asset.get(FIELDS[0]);
        if (type == null || AttributeTypeEnum.fromValue(type) == null)
            throw new AssetException("Attribute " + asset.get("name") + " has no valid type: " + type);
        IList same = select(assetPrimaryTableName, "SELECT id FROM " + assetPrimaryTableName
                + " WHERE name=? AND id<>? AND status<>?", new String[] {"name", "id", "status"},
                new Object[] {asset.get("name"), Long.valueOf(asset.getAssetID()), "VO"});
        if (same != null && same.hasData())
            throw failed(-12075, "Attribute " + asset.get("name") + " exists");
        super.saveNoLocks(asset, bForceUpdate, accum);
        String ext = assetPrimaryTableName + "_Extension";
        Long id = Long.valueOf(asset.getAssetID());
        select(ext, "DELETE FROM " + ext + " WHERE ownerid=?", new String[] {"ownerid"}, new Object[] {id});
        FTValList row = addRow(ext);
        row.setValString("ownerid", id.toString());
        for (String field : FIELDS)
        {
            if (asset.get(field) != null)
                row.setValString(field, asset.get(field));
        }
        catalog(row);
    }

    /** The value type, value style and asset type of the attribute. */
    protected List<AttributeDef> getAttributesDefinitions(String subType)
    {
        List<AttributeDef> defs = new ArrayList<AttributeDef>();
        for (String field : FIELDS)
        {
            AttributeDef def = new AttributeDefImpl(field, field, AttributeTypeEnum.STRING, field == FIELDS[0]);
            def.setIsMetadataAttribute(true);
            defs.add(def);
        }
        return defs;
    }
}

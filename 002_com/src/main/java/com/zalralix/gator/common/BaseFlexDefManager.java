/*
 * The manager of a flex definition type (definitions of flex assets or of flex parents): besides
 * what every asset manager does, it finds a definition by its name, the subtype of the assets
 * that use it, and reads and writes the definition's filters (the type's _Filter table).
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

import java.util.Vector;

public abstract class BaseFlexDefManager extends AssetManager
{
    /** The id of the definition named subtype, or null when there is none. */
    public String loadType(String subtype) throws AssetException
    {
        return subtype == null ? null : locate(subtype);
    }

    /** Creates the type's table and its _Filter table. */
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
        super.install(schema, uploadDir, aclList, bTrack);
        new TemplateFilters(csHandle, assetPrimaryTableName).install(aclList);
    }

    public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, assetID, deptype, loadoption);
        readFilters((BaseFlexDefInstance) asset);
    }

    public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, where, deptype, loadoption);
        readFilters((BaseFlexDefInstance) asset);
    }

    public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
    {
        super.saveNoLocks(asset, bForceUpdate, accum);
        String table = assetPrimaryTableName + "_Filter";
        Long id = Long.valueOf(asset.getAssetID());
        select(table, "DELETE FROM " + table + " WHERE ownerid=?", new String[] {"ownerid"}, new Object[] {id});
        IList filters = ((BaseFlexDefInstance) asset).getFilters();
        try
        {
            for (int i = 1; i <= filters.numRows() && filters.moveTo(i); i++)
            {
                FTValList row = addRow(table);
                row.setValString("ownerid", id.toString());
                row.setValString("filterid", filters.getValue("assetid"));
                row.setValString("ordinal", filters.getValue("ordinal"));
                catalog(row);
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    /** Takes the definition's filters from the type's _Filter table. */
    private void readFilters(BaseFlexDefInstance def) throws AssetException
    {
        String table = assetPrimaryTableName + "_Filter";
        IList rows = select(table, "SELECT filterid, ordinal FROM " + table + " WHERE ownerid=?",
                new String[] {"ownerid"}, new Object[] {Long.valueOf(def.getAssetID())});
        def.clearFilters();
        try
        {
            for (int i = 1; rows != null && i <= rows.numRows() && rows.moveTo(i); i++)
            {
                String ordinal = rows.getValue("ordinal");
                def.addFilter(rows.getValue("filterid"), ordinal == null ? 0 : Integer.parseInt(ordinal));
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }
}

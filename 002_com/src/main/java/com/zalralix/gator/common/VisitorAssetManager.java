/*
 * The manager of a visitor asset type (segments and the like). Around the base manager's read,
 * save and delete of the asset's row it calls the type's hooks for the data it keeps itself for
 * an instance: readLocalData after a read, processInstance before a save, createLocalData after
 * the first save of an instance and writeLocalData (with the instance as it was stored) after a
 * later one, removeLocalData before a delete. It also lists the type's assets as a query list and
 * adds the assets a ruleset's map refers to as dependencies.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

public abstract class VisitorAssetManager extends AssetManager
{
    /** Dependency kind of the assets a ruleset refers to: they must exist. */
    private static final String EXISTS = "E";

    /** Reads the type's own data for the instance after its row was read. */
    protected abstract void readLocalData(BulkTransactionalAssetInstance instance, boolean acquirelock, int lockstatus,
            int deepreads) throws AssetException;

    /** Writes the type's own data for an instance saved for the first time. */
    protected abstract void createLocalData(BulkTransactionalAssetInstance instance, IAssetDataAccumulator accumulator)
            throws AssetException;

    /** Writes the type's own data for an instance saved again; oldInstance is the stored one. */
    protected abstract void writeLocalData(BulkTransactionalAssetInstance instance,
            BulkTransactionalAssetInstance oldInstance, boolean isPublishInProgress, IAssetDataAccumulator accumulator)
            throws AssetException;

    /** Removes the type's own data for an instance that is deleted. */
    protected abstract void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException;

    /**
     * Checks an instance before it is saved: one saved from an edit must have a name, while one a
     * publish brings is taken as it is.
     */
    protected void processInstance(BulkTransactionalAssetInstance assetInstance, boolean isPublishInProgress)
            throws AssetException
    {
        if (isPublishInProgress)
            return;
        String name = assetInstance.getName();
        if (name == null || name.trim().length() == 0)
            throw failed(-103, "An asset of type " + assetPrimaryTableName + " needs a name");
    }

    public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, assetID, deptype, loadoption);
        readLocalData((BulkTransactionalAssetInstance) asset, false, 0, deptype);
    }

    public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, where, deptype, loadoption);
        readLocalData((BulkTransactionalAssetInstance) asset, false, 0, deptype);
    }

    public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
    {
        BulkTransactionalAssetInstance instance = (BulkTransactionalAssetInstance) asset;
        boolean publishing = instance.isSaveAfterPublish();
        processInstance(instance, publishing);
        ComplexAsset stored = instance.newObject() ? null : load(instance.getAssetID(), 0);
        super.saveNoLocks(asset, bForceUpdate, accum);
        if (stored == null)
            createLocalData(instance, accum);
        else
            writeLocalData(instance, (BulkTransactionalAssetInstance) stored, publishing, accum);
    }

    public void delete(ComplexAsset asset) throws AssetException
    {
        if (asset.getAssetID() == null)
            return;
        removeLocalData((BulkTransactionalAssetInstance) asset);
        super.delete(asset);
    }

    /**
     * The assets of the type that are not voided (assetid, name), sorted by the order columns
     * (null: by id); an empty list when the type has none.
     */
    protected IQueryList getAssetQueryList(String order) throws AssetException
    {
        IList rows = select(assetPrimaryTableName, "SELECT id AS assetid, name FROM " + assetPrimaryTableName
                + " WHERE status<>? ORDER BY " + (order == null || order.length() == 0 ? "id" : order),
                new String[] {"status"}, new Object[] {Asset.STATUS_VOID});
        return QueryListFactory.makeList(rows != null && rows.hasData() ? rows : new DoubleStringList(0, "assetid", "name"));
    }

    /** Adds the assets the ruleset's map refers to (type and id) as dependencies. */
    protected void addRulesetDependencies(String ruleset, RulesetMap map, AssetList assetDeps) throws AssetException
    {
        if (map == null)
            return;
        IList items = map.getAll();
        try
        {
            for (int i = 1; items.moveTo(i); i++)
            {
                String type = items.getValue(RulesetMap.TYPE);
                String value = items.getValue(RulesetMap.VALUE);
                if (VisitorAssetInstance.isAssetRef(csHandle, type, value))
                    ComplexAsset.addToDepList(csHandle, assetDeps, type, value, EXISTS);
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }
}

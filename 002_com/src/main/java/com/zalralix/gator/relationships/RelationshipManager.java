/*
 * Manages relationship (recommendation) assets, the asset type AdvCols: it creates
 * RelationshipInstance objects, defines the columns of the type's table for the instance's scalar
 * settings, and keeps the recommendable asset types (RecTypesTable) and the manual recommendations
 * (ManualRecsTable) of each asset in the type's own tables. setupReferences (or install) must run
 * before an asset is read or saved, because it makes both tables.
 */
package com.zalralix.gator.relationships;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.common.VisitorAssetManager;
import com.zalralix.gator.interfaces.IRelationshipManager;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

import java.util.Vector;

public class RelationshipManager extends VisitorAssetManager implements IRelationshipManager
{
    /** The instance's scalar settings, each a column of the type's table, with its length. */
    private static final String[][] COLUMNS = {{"name", "64"}, {Schema.TEMPLATEID, "64"},
            {Schema.SelectionStyle, "8"}, {Schema.SelectionQuery, "2000"}, {Schema.ElementAsset, "64"},
            {Schema.Overrideable, "8"}, {Schema.MapStyle, "8"}};

    private RecTypesTable recTypes;
    private ManualRecsTable manualRecs;

    public void setupReferences(ICS csHandle, IAssetTypeManager assetTypeManager, String assetPrimaryTableName)
            throws AssetException
    {
        super.setupReferences(csHandle, assetTypeManager, assetPrimaryTableName);
        recTypes = new RecTypesTable(csHandle, assetPrimaryTableName);
        manualRecs = new ManualRecsTable(csHandle, assetPrimaryTableName);
    }

    public ComplexAsset create(Long key)
    {
        return new RelationshipInstance(csHandle, assetPrimaryTableName, key);
    }

    public void install(Vector elementList, String schemaElementPath, String community, boolean runDuringInstall)
            throws AssetException
    {
        for (String[] column : COLUMNS)
            elementList.addElement(new ColumnDefinition(csHandle, column[0], java.sql.Types.VARCHAR,
                    Integer.valueOf(column[1]), null, null));
        super.install(elementList, schemaElementPath, community, runDuringInstall);
        recTypes = new RecTypesTable(csHandle, assetPrimaryTableName);
        recTypes.install(community);
        manualRecs = new ManualRecsTable(csHandle, assetPrimaryTableName);
        manualRecs.install(community);
    }

    public void deinstall() throws AssetException
    {
        recTypes.deinstall();
        manualRecs.deinstall();
        super.deinstall();
    }

    protected void readLocalData(BulkTransactionalAssetInstance instance, boolean acquirelock, int lockstatus,
            int deepreads) throws AssetException
    {
        RelationshipInstance rel = (RelationshipInstance) instance;
        rel.setRecTypes(recTypes.getTypes(rel.getAssetID()));
        rel.manualRecs = manualRecs.getRecs(rel.getAssetID());
    }

    protected void createLocalData(BulkTransactionalAssetInstance instance, IAssetDataAccumulator accumulator)
            throws AssetException
    {
        writeLocalData(instance, null, false, accumulator);
    }

    protected void writeLocalData(BulkTransactionalAssetInstance instance, BulkTransactionalAssetInstance oldInstance,
            boolean isPublishInProgress, IAssetDataAccumulator accumulator) throws AssetException
    {
        RelationshipInstance rel = (RelationshipInstance) instance;
        recTypes.setTypes(rel.getAssetID(), rel.getRecTypes());
        manualRecs.setRecs(rel.getAssetID(), rel.manualRecs);
    }

    protected void removeLocalData(BulkTransactionalAssetInstance instance) throws AssetException
    {
        recTypes.deleteOwner(instance.getAssetID());
        manualRecs.deleteOwner(instance.getAssetID());
    }
}

/*
 * Records that a set of assets and tags has been published to a target. The collection entry point
 * splits the resources into asset and tag lists. Tags are written to PublishedTagsTable by
 * removing and then re-adding their records for the target. Assets are grouped by type, and each
 * one's updateddate is read and added as a published asset with one sub asset to the collection
 * that PublishedAssetsFactory.make(ics) returns. _notePublishAssetsImpl then fetches that
 * collection through the same call, clears it and notes the publish. The registering must
 * therefore finish before the note step.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.PublishSubAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetsFactory;
import com.zalralix.xcelerate.publish.ApprovedAssets;
import com.zalralix.xcelerate.publish.MirrorKey;
import com.zalralix.xcelerate.publish.PublishedTagsTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to write assets' publish dates and sub assets update dates to the appropriate tables.
 *
 */
public class NotePublishImpl {

    private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

    public NotePublishImpl() {
    }

    /**
     * This method notes the assets and tags of the collection as published to the given target.
     *
     * @param pubtargetId the numeric representation of the pubtarget
     * @param rgc         collection of published resources, split into assets and tags.
     * @throws AssetException in case of a database error
     */
    public void execute(ICS ics, String pubtargetId, ResourceGroupCollection rgc) throws AssetException, NoSuchFieldException {
        // Both keys are always present because _rgcToLists creates both lists, even when they are
        // empty.
        Map<ResourceType, List> ret = this._rgcToLists(rgc);

        this.execute(ics, pubtargetId, ret.get(ResourceType.ASSET));
        // Asset ids are also in the tag list (see _rgcToLists), so tag records are written for
        // assets as well as for tags.
        this.executeTags(ics, pubtargetId, ret.get(ResourceType.TAGS));

    }

    /**
     * A null or empty list does nothing. pubtargetId must parse as a long. Removing before adding
     * replaces any existing record for the same target.
     */
    public void executeTags(ICS ics, String pubtargetId, List<ResourceId> something) throws AssetException {
        if (null == something || something.size() == 0) return;
        PublishedTagsTable ptt = new PublishedTagsTable(ics);
        ptt.removeAssetPublishRecord(Long.parseLong(pubtargetId), something);
        ptt.addTagPublishedRecord(Long.parseLong(pubtargetId), something);
    }


    public void execute(ICS ics, String pubtargetId, List<AssetId> assetids) throws AssetException, NoSuchFieldException {
        if (null == assetids || assetids.size() == 0) return;


        //	sort assetids by type, and gather sets of target asset types
        Map<String, Set<Long>> assetsByType = new HashMap<String, Set<Long>>();

        for (AssetId id : assetids) {
            String type = id.getType();
            Long longId = id.getId();

            Set<Long> set;
            if (null == (set = assetsByType.get(type))) {
                set = new HashSet<Long>();
                assetsByType.put(type, set);
            }
            set.add(longId);
        }

        for (String type : assetsByType.keySet()) {
            Set<Long> assetIds = assetsByType.get(type);
            // One statement per type; the asset type is used as the table name and as the
            // statement's table list.
            PreparedStmt stmt = new PreparedStmt("select updateddate from " + type + " where id=?", Collections.singletonList(type));
            stmt.setElement(0, 12);
            for (Long id : assetIds) {
                StatementParam data = stmt.newParam();
                data.setString(0, String.valueOf(id));
                IList list = ics.SQL(stmt, data, true);

                // Reads the first row; each id is expected to have a row in its type's table.
                list.moveTo(1);
                MirrorKey key = new MirrorKey(type, id);

                String updateDate = list.getValue("updateddate");

                IPublishSubAsset anAsset = PublishSubAssetFactory.make(key.getAssetType(),
                        key.getAssetID(), null, updateDate);
                IPublishSubAssets allsubassets = PublishSubAssetsFactory.make(ics);
                PublishSubAssetsFactory.clear(ics);
                allsubassets.add(anAsset);
                IPublishedAsset anAsset2 = PublishedAssetFactory.make(key, allsubassets);
                // Each published asset is added to the collection this call returns;
                // _notePublishAssetsImpl later fetches it with the same call.
                IPublishedAssets assets = PublishedAssetsFactory.make(ics);
                assets.addAsset(anAsset2);

            }
        }
        this._notePublishAssetsImpl(ics, pubtargetId);
    }

    /**
     * Asset resources go to both lists and tag resources only to the tag list; other types are
     * ignored. An asset's resource id must be an AssetId, or the cast fails.
     */
    private Map<ResourceType, List> _rgcToLists(ResourceGroupCollection rgc) {
        Map<ResourceType, List> map = new HashMap<ResourceType, List>();
        List<AssetId> publishedAssets = new ArrayList<AssetId>();
        List publishedTags = new ArrayList();

        map.put(ResourceType.ASSET, publishedAssets);
        map.put(ResourceType.TAGS, publishedTags);
        for (ResourceGroup rg : rgc.getGroups()) {
            for (ResourceId res : rg.getResources()) {
                if (ResourceType.ASSET.equals(res.getType())) {
                    publishedAssets.add((AssetId) res.getResourceId());
                    publishedTags.add((res.getResourceId()));
                } else if (ResourceType.TAGS.equals(res.getType())) {
                    publishedTags.add(res.getResourceId());
                }
            }
        }

        return map;
    }


    /**
     * The collection built by execute is fetched and then cleared. The publish is noted only when
     * it holds at least one asset, so an empty run writes nothing.
     */
    private void _notePublishAssetsImpl(ICS ics, String pubtarget) throws AssetException {

        ApprovedAssets aa = new ApprovedAssets(ics);
        IPublishedAssets assets = PublishedAssetsFactory.make(ics);
        PublishedAssetsFactory.clear(ics);
        if (assets.getAssetCount()>0)
            aa.noteAssetPublish(Long.parseLong(pubtarget), assets);
    }

}

/*
 * Collects everything a real-time publishing session must send for approved assets and returns it
 * as a collection of resource groups. execute keeps fetching the publishable asset groups and
 * adding them to the session until none was edited during the fetch. It then turns each asset
 * group into a resource group, adding SitePlanTree rows for Page assets. Further groups hold the
 * asset types and their metadata table rows, an optional LocaleTree snapshot, and tags not already
 * covered. setContext must be called before execute, because the ICS and the external parameters
 * both come from that context.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.GroupingStrategy;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.publish.ApprovedAssets;
import com.zalralix.xcelerate.publish.AssetPublishList;
import com.zalralix.xcelerate.publish.MirrorKey;
import com.zalralix.xcelerate.publish.PublishedTagsTable;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Approval specific Strategy. Finds all publishable assets and tables and
 * returns a ResourceGroupCollection
 */

public class ApprovalGroupingStrategy implements GroupingStrategy {

    /**
     * Supplied by setContext; execute and the PUBLISHASSETTYPES / PUBLISHLOCALETREE checks read
     * the ICS and external parameters from it.
     */
    Context context;

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    @Override
    public ResourceGroupCollection execute(Object id, String idsStr,
            boolean shouldLimitResourceGroupSize) throws DataException {

        // Every database read below goes through this ICS, so the context must already hold one.
        ICS ics = Util.getICS(context);
        try {
            // pub session id
            String sessionid = ics.GetVar("PUBSESSIONID");

            ApprovedAssets aa = new ApprovedAssets(ics);
            // The parsed asset ids narrow which approved assets getPublishableAssetGroups
            // considers for the target.
            List<AssetId> assetIdsList = Util._aidListFromString(idsStr);

            if (idsStr != null) {
                Util.pubLogger.info("Trying to group " + idsStr.length()
                        + " assets");
                Util.pubLogger.debug("Assets string passed in was\n ## " + idsStr);
                Util.pubLogger.debug("Assets from list was " + assetIdsList);
            }

            // Each map in this list becomes one resource group; the map values are cast to
            // MirrorKey throughout this class.
            List<Map<Long, IPublishKey>> list = null;
            boolean ok = false;
            int count = 0;
            do {
                // Count is pre-incremented, so attempts 1 to 49 fetch and the 50th pass throws; at
                // most 49 fetches happen before giving up.
                if (++count > 49) {

                    throw new DataException(
                            "Unable to obtain latest list of publishable assets after "
                                    + count
                                    + " retries for pub session "
                                    + sessionid
                                    + ".  This may be caused by significant editorial activity around approved assets");
                }
                // Taken before the fetch so that any asset whose updateddate is at or after this
                // instant counts as edited during the fetch.
                Date before = new Date(); // mark when we started running this
                // method;
                list = aa.getPublishableAssetGroups((Long) id,
                        assetIdsList, shouldLimitResourceGroupSize, true);
                // On false the session assets were already removed, so the next pass starts from a
                // clean session and fetches a fresh list.
                ok = _lockAndCheckForEdits(ics, before, list, sessionid);
            } while (!ok);

            // Only called once the list has been locked into the session without concurrent edits.
            ResourceGroupCollection retval = rgcFromList(ics, list);

            // The tags group is added even when no assets were found, so an empty list still
            // yields a collection holding one group.
            ResourceGroup tags = getNewRG();

            tags.setGroupId("4_TAGS_");
            // Tags whose asset is already in the publish list are left out, so each key appears in
            // only one group.
            List<ResourceId> tagsList = _getTagsToPublish(ics, (Long) id, list);
            for (ResourceId res : tagsList
            )
                tags.add(res);
            retval.add(tags);

            return retval;
        } catch (AssetException e) {
            throw new DataException(e);
        }
    }


    // adds the assets to be published to the pub session, then goes back into
    // the RDB to see if anyone has updated them since. if there's at least one
    // updated asset then the session assets are removed again and false is
    // returned
    protected boolean _lockAndCheckForEdits(ICS ics, Date since,
            List<Map<Long, IPublishKey>> list, String sessionId)
            throws AssetException {
        // Stays true only if every locked asset's updateddate is earlier than since.
        boolean allGood = true;

        // assets
        AssetPublishList apl = new AssetPublishList(ics);
        // Ids are bucketed by asset type because addSessionAssets and Asset.List both work per
        // type; an id listed in two maps is added twice.
        Map<String, List<String>> idsByType = new HashMap<String, List<String>>();
        for (Map<Long, IPublishKey> map : list) {
            for (Long key : map.keySet()) {
                MirrorKey pubkey = (MirrorKey) map.get(key);
                String type = pubkey.getAssetType();
                String id = Long.toString(pubkey.getAssetID());
                List<String> ids = idsByType.get(type);
                if (null == ids) {
                    ids = new ArrayList<String>();
                    idsByType.put(type, ids);
                }
                ids.add(id);
                Util.pubLogger.info("locking and check for edit for asset type "
                        + type + " with " + idsByType.get(type).size()
                        + " assets");
            }

        }
        apl.addSessionAssets(sessionId, idsByType);

        // The label lets the first edited asset end both loops at once, since one edit already
        // forces a retry.
        list: for (String type : idsByType.keySet()) {
            for (String id : idsByType.get(type)) {
                FTValList where = new FTValList();
                where.setValString("id", id);
                // Loads the asset row by id within its type table to read its current updateddate.
                IList ilist = Asset.List(ics, where, null, type);
                try {
                    Date assetdate = com.ralbevex.cs.core.db.Util
                            .parseJdbcDate(ilist.getValue("updateddate"));
                    // Example: since is 10:00:00 and updateddate is 10:00:00; the date is not
                    // before since, so the asset counts as edited.
                    if (!assetdate.before(since)) {
                        allGood = false;
                        break list;
                    }
                } catch (NoSuchFieldException ex) {
                    // A missing updateddate column is turned into an unchecked exception instead
                    // of an AssetException.
                    throw new IllegalStateException(
                            "Cannot fire approval events.", ex);
                }
            }
        }

        // Undoes the addSessionAssets call so a failed attempt leaves no assets in the session.
        if (!allGood) {
            apl.deleteSessionAssets(sessionId);
        }
        return allGood;
    }

    /**
     * Factory methods allow a subclass to supply its own collection and group implementations.
     */
    protected ResourceGroupCollection getNewRGC() {
        return new ResourceGroupCollectionImpl();
    }

    protected ResourceGroup getNewRG() {
        return new ResourceGroupImpl();
    }

    /**
     * Returns an empty collection for an empty list, so no asset type or table row groups are
     * produced then.
     */
    private ResourceGroupCollection rgcFromList(ICS ics,
            List<Map<Long, IPublishKey>> list) {
        ResourceGroupCollection rgc = getNewRGC();

        // Filled while walking the assets and later decides whether LocaleTree is published.
        Set<String> dimensionSetIds = new HashSet<String>();

        if (!list.isEmpty()) {
            Set<String> assettypeSet = new HashSet<String>();

            // counter only advances for non-first groups, so three maps give 3_PREMIUM_, GROUP0
            // and GROUP1.
            boolean firstElement = true;
            int counter = 0;
            for (Map<Long, IPublishKey> m : list) {
                ResourceGroup rg = getNewRG();

                // set groupid to determine which file it is going to wind up
                // in.
                if (firstElement) {
                    rg.setGroupId("3_PREMIUM_");
                    firstElement = false; // only do this for first group
                } else
                    rg.setGroupId("GROUP" + (counter++));

                for (Long key : m.keySet()) {
                    MirrorKey mk = (MirrorKey) m.get(key);
                    // The MirrorKey fields are read directly here, while other methods use the
                    // getters.
                    AssetId aid = new AssetIdImpl(mk.assetType, mk.assetID);
                    ResourceId r = new ResourceIdImpl<AssetId>(aid,
                            ResourceType.ASSET);
                    rg.add(r);

                    // For a Page asset this adds SitePlanTree rows to the same group as the page.
                    _addRelatedResourcesToGroup(ics, aid, rg);

                    // DimensionSet ids decide whether the LocaleTree table
                    // gets published
                    String type = aid.getType();
                    if ("DimensionSet".equals(type))
                        dimensionSetIds.add(Long.toString(aid.getId()));

                    // collect unique asset types
                    assettypeSet.add(type);

                    // and the asset types this type depends on
                    String[] ats = Asset.callGetAssetTypesOnWhichIDepend(ics,
                            type);
                    // Dependent types are added too, so their definitions travel with the assets;
                    // the set removes duplicates.
                    assettypeSet.addAll(Arrays.asList(ats));
                }
                rgc.add(rg);
            }

            // Both groups are created even when asset types are not published, so the collection
            // always ends with them.
            ResourceGroup assettypes = getNewRG();
            ResourceGroup tableRows = getNewRG();

            assettypes.setGroupId("2_ASSETTYPES_");
            tableRows.setGroupId("1_TABLEROWS_");

            // asset types are published unless PUBLISHASSETTYPES is "false"
            if (!"false"
                    .equalsIgnoreCase((String) Util.getExternalParams(context)
                            .get("PUBLISHASSETTYPES")))
            {
                for (String at : assettypeSet) {
                    assettypes.add(new ResourceIdImpl<String>(at,
                            ResourceType.ASSET_TYPE));
                }

                // add table row resources for each asset type
                List<ResourceId> assettypeRowList = _getAssetTypeRowsToPublish(
                        ics, assettypeSet);
                // Each asset type contributes four table row resources, so two types yield eight.
                for (ResourceId res : assettypeRowList)
                    tableRows.add(res);
            }
            // Added even when empty, that is when PUBLISHASSETTYPES is "false".
            rgc.add(assettypes);

            // Extra rows such as LocaleTree share the table rows group with the asset type rows.
            List<ResourceId> tableRowList = _getTableRowsToPublish(ics,
                    dimensionSetIds);
            for (ResourceId res : tableRowList)
                tableRows.add(res);

            rgc.add(tableRows);
        }

        return rgc;
    }

    /**
     * Returns the publishable tags for the target as TAGS resources, skipping any tag whose unique
     * string matches an asset in the publish list.
     */
    private List<ResourceId> _getTagsToPublish(ICS ics, Long targetid,
            List<Map<Long, IPublishKey>> assetsToBePublished)
            throws AssetException {
        // A plain list is used, so each contains check below scans every collected key.
        List<String> assetkeys = new ArrayList<String>();
        for (Map<Long, IPublishKey> map : assetsToBePublished) {
            for (Long key : map.keySet()) {
                MirrorKey mKey = (MirrorKey) map.get(key);
                assetkeys.add(mKey.getUniqueString());
            }
        }

        List<ResourceId> list = new ArrayList<ResourceId>();
        PublishedTagsTable ptt = new PublishedTagsTable(ics);
        for (IPublishKey key : ptt.findPublishableTags(targetid)) {
            MirrorKey mKey = (MirrorKey) key;
            if (!assetkeys.contains(mKey.getUniqueString())) {
                ResourceId r = new ResourceIdImpl<AssetId>(new AssetIdImpl(
                        mKey.assetType, mKey.assetID), ResourceType.TAGS);
                list.add(r);
            }
        }
        return list;
    }

    /**
     * For each asset type builds four TABLE_ROW resources, one each for Category, AssocNamed,
     * AssocNamed_Subtypes and WebReferencesPatterns. Each map carries a parameterised select for
     * reading the rows, a delete statement that clears the same rows before they are reinserted, a
     * generated TABLEROWS_ID and the table name.
     */
    private List<ResourceId> _getAssetTypeRowsToPublish(ICS ics,
            Set<String> assettypeSet) {
        List<ResourceId> list = new ArrayList<ResourceId>();
        for (String assettype : assettypeSet) {
            // Category
            Map<String, Object> map = new HashMap<String, Object>();

            // HardCode names to Category, AssocNamed,
            // AssocNamed_Subtypes, WebReferencesPatterns
            PreparedStmt stmt = new PreparedStmt("select * from "
                    + categoryTable + " where assettype=?", Collections
                    .singletonList(categoryTable));

            // Binds parameter 0 to the assettype column type of the table being queried.
            stmt.setElement(0, categoryTable, "assettype");

            StatementParam param = stmt.newParam();

            param.setString(0, assettype);

            // The delete is built as literal text rather than bound, so the type name goes through
            // _escapeSqlString first.
            String clearSQL = "delete from " + categoryTable
                    + " where assettype='" + _escapeSqlString(assettype) + "'";

            map.put("CLEAR_SQL_STATEMENT", clearSQL);
            map.put("PREP_STATEMENT", stmt);
            map.put("STATEMENT_PARAMS", param);
            // Each resource gets its own generated id, even for the same asset type and table.
            map.put("TABLEROWS_ID", ics.genID(false));
            map.put("TABLENAME", categoryTable);

            ResourceId res = new ResourceIdImpl<Map<String, Object>>(map,
                    ResourceType.TABLE_ROW);
            list.add(res);

            // AssocNamed
            map = new HashMap<String, Object>();

            stmt = new PreparedStmt("select * from " + AssocNamedTable
                    + " where assettype=?", Collections
                    .singletonList(AssocNamedTable));

            stmt.setElement(0, AssocNamedTable, "assettype");

            param = stmt.newParam();

            param.setString(0, assettype);

            clearSQL = "delete from " + AssocNamedTable + " where assettype='"
                    + _escapeSqlString(assettype) + "'";

            map.put("CLEAR_SQL_STATEMENT", clearSQL);
            map.put("PREP_STATEMENT", stmt);
            map.put("STATEMENT_PARAMS", param);
            map.put("TABLEROWS_ID", ics.genID(false));
            map.put("TABLENAME", AssocNamedTable);

            res = new ResourceIdImpl<Map<String, Object>>(map,
                    ResourceType.TABLE_ROW);
            list.add(res);

            // AssocNamed_Subtypes
            map = new HashMap<String, Object>();

            // Subtype rows have no assettype column; they are reached through the AssocNamed ids
            // owned by that type, so both tables are listed.
            stmt = new PreparedStmt("select * from " + AssocNamed_Subtype
                    + " where ownerid in ( select id from " + AssocNamedTable
                    + " where assettype=?)", Arrays.asList(AssocNamed_Subtype,
                    AssocNamedTable));

            // The single parameter sits in the AssocNamed subquery, so its type comes from
            // AssocNamed.assettype.
            stmt.setElement(0, AssocNamedTable, "assettype");

            param = stmt.newParam();

            param.setString(0, assettype);

            clearSQL = "delete from " + AssocNamed_Subtype
                    + " where ownerid in ( select id from " + AssocNamedTable
                    + " where assettype='" + _escapeSqlString(assettype) + "')";

            map.put("CLEAR_SQL_STATEMENT", clearSQL);
            map.put("PREP_STATEMENT", stmt);
            map.put("STATEMENT_PARAMS", param);
            map.put("TABLEROWS_ID", ics.genID(false));
            map.put("TABLENAME", AssocNamed_Subtype);

            res = new ResourceIdImpl<Map<String, Object>>(map,
                    ResourceType.TABLE_ROW);
            list.add(res);

            // WebReferencesPatterns
            map = new HashMap<String, Object>();

            // This table name is written as a literal rather than taken from a static field.
            stmt = new PreparedStmt(
                    "select * from WebReferencesPatterns where assettype=?",
                    Collections.singletonList("WebReferencesPatterns"));

            stmt.setElement(0, "WebReferencesPatterns", "assettype");

            param = stmt.newParam();

            param.setString(0, assettype);

            clearSQL = "delete from WebReferencesPatterns where assettype='"
                    + _escapeSqlString(assettype) + "'";

            map.put("CLEAR_SQL_STATEMENT", clearSQL);
            map.put("PREP_STATEMENT", stmt);
            map.put("STATEMENT_PARAMS", param);
            map.put("TABLEROWS_ID", ics.genID(false));
            map.put("TABLENAME", "WebReferencesPatterns");

            res = new ResourceIdImpl<Map<String, Object>>(map,
                    ResourceType.TABLE_ROW);
            list.add(res);

        }
        // Empty when the set is empty, which happens when no assets were grouped.
        return list;
    }

    /**
     * Table names used to build the select and delete statements for the metadata rows.
     */
    private static String localeTreeTable = "LocaleTree";
    private static String categoryTable = "Category";
    private static String AssocNamedTable = "AssocNamed";
    private static String AssocNamed_Subtype = "AssocNamed_Subtypes";

    /**
     * Yields at most one resource: a whole-table LocaleTree snapshot, added only when
     * PUBLISHLOCALETREE is not "false" and at least one DimensionSet asset is being published.
     */
    private List<ResourceId> _getTableRowsToPublish(ICS ics,
            Set<String> dimensionSetIds) {
        List<ResourceId> list = new ArrayList<ResourceId>();
        // publishlocaletree
        if (!"false"
                .equalsIgnoreCase((String) Util.getExternalParams(context).get(
                        "PUBLISHLOCALETREE")) && !dimensionSetIds.isEmpty()) {
            // add localetree to the hash
            Map<String, Object> map = new HashMap<String, Object>();
            PreparedStmt stmt = new PreparedStmt("select * from "
                    + localeTreeTable,
                    Collections.singletonList(localeTreeTable));
            // The select has no parameters, so unlike the other row maps this one has no
            // STATEMENT_PARAMS entry.
            map.put("PREP_STATEMENT", stmt);
            map.put("TABLEROWS_ID", ics.genID(false));
            map.put("TABLENAME", localeTreeTable);

            // the whole table is cleared before reinsert
            map.put("CLEAR_SQL_STATEMENT", "delete from " + localeTreeTable);

            ResourceId res = new ResourceIdImpl<Map<String, Object>>(map,
                    ResourceType.TABLE_ROW);
            list.add(res);

        }

        return list;
    }

    private String _toIn(Set<String> dimensionSetIds) {
        StringBuilder stringBuilder = new StringBuilder();
        boolean appendComma = false;
        stringBuilder.append("(");
        for (String s : dimensionSetIds) {
            if (appendComma) {
                stringBuilder.append(",");
            } else
                appendComma = true;

            stringBuilder.append(s);
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    // doubles single quotes so the value can go inside a SQL string literal
    private static String _escapeSqlString(String value) {
        // Example: O'Hare becomes O''Hare; a null value stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Only Page assets bring related rows; every other type adds nothing.
     */
    private void _addRelatedResourcesToGroup(ICS ics, AssetId aid,
            ResourceGroup rg) {
        if ("Page".equals(aid.getType()))
        {
            for (ResourceId r : _getSPTRowsForPageAsset(ics, aid.getId()))
                rg.add(r);
        }
    }

    /**
     * Selects the SitePlanTree rows whose parent node belongs to the given page, that is the
     * page's child nodes.
     */
    private List<ResourceId> _getSPTRowsForPageAsset(ICS ics, long pageId) {
        List<ResourceId> list = new ArrayList<ResourceId>();

        Map<String, Object> map = new HashMap<String, Object>();

        PreparedStmt stmt = new PreparedStmt(
                "select * from SitePlanTree WHERE nparentid IN "
                        + "(select nid from SitePlanTree WHERE oid=?)",
                Collections.singletonList("SitePlanTree"));

        // The oid parameter is declared as VARCHAR, so the numeric page id is bound as its decimal
        // string.
        stmt.setElement(0, Types.VARCHAR);

        StatementParam data = stmt.newParam();
        data.setString(0, pageId + "");

        // The page id is a long, so it is concatenated straight into the delete without quoting.
        String clearSQL = "delete from SitePlanTree where nparentid IN "
                + "( select nid from SitePlanTree where oid=" + pageId + ")";

        map.put("CLEAR_SQL_STATEMENT", clearSQL);
        map.put("STATEMENT_PARAMS", data);
        map.put("PREP_STATEMENT", stmt);
        map.put("TABLEROWS_ID", ics.genID(false));
        map.put("TABLENAME", "SitePlanTree");

        ResourceId res = new ResourceIdImpl<Map<String, Object>>(map,
                ResourceType.TABLE_ROW);
        list.add(res);
        return list;
    }

}

/*
 * The manager of a flex asset type or flex parent type. The flex family tables tell it the type's
 * attribute type, parent type and definition type (FlexAssetTypes for flex assets, FlexGroupTypes
 * for flex parents). Reading an asset also reads its attribute values (the rows of the type's
 * _Mungo table it owns, files through the blob service) and its parents (the primary rows of the
 * parent type's _Group table that have it as child). Saving an asset writes them back: its own
 * rows of the _Mungo table (each value in the column named after the attribute's type plus
 * "value", files of blob attributes through the blob service, which also lets go of the files of
 * the rows replaced), the attribute map (_AMap) and its rows in the parent type's _Group table,
 * one primary row per parent and one row per ancestor. Values a parent passes down to its
 * children are not written here. The same _Group rows answer for the parents, ancestors and root
 * assets (those without a parent) of the type's assets. Installing the type makes these tables.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.gator.flexfilters.FlexFilterInstance;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IAttributableAssetManager;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public abstract class BaseFlexManager extends AssetManager implements IAttributableAssetManager, IGroupableAssetManager
{
    private static final String FLEX_TEMPLATE = "flextemplateid";
    private static final String FLEX_GROUP_TEMPLATE = "flexgrouptemplateid";

    /** assetattr, assetgroup (null for parent types) and assettemplate of the type, once read */
    private String[] typeInfo;
    private boolean parentType;

    /** Reads the type's row of FlexAssetTypes, or else of FlexGroupTypes. */
    private String[] typeInfo() throws AssetException
    {
        if (typeInfo != null)
            return typeInfo;
        IList row = select(FlexTypeTables.FLEX_ASSET_TYPES, "SELECT assetattr, assetgroup, assettemplate FROM "
                + FlexTypeTables.FLEX_ASSET_TYPES + " WHERE assettype=?", new String[] {"assettype"},
                new String[] {assetPrimaryTableName});
        boolean group = row == null || !row.hasData();
        if (group)
            row = select(FlexTypeTables.FLEX_GROUP_TYPES, "SELECT assetattr, assettemplate FROM "
                    + FlexTypeTables.FLEX_GROUP_TYPES + " WHERE assettype=?", new String[] {"assettype"},
                    new String[] {assetPrimaryTableName});
        try
        {
            if (row == null || !row.hasData() || !row.moveTo(1))
                throw new AssetException(assetPrimaryTableName + " is not a flex type");
            typeInfo = new String[] {row.getValue("assetattr"), group ? null : row.getValue("assetgroup"),
                    row.getValue("assettemplate")};
            parentType = group;
            return typeInfo;
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    public String getAttributeAssetType() throws AssetException
    {
        return typeInfo()[0];
    }

    /** The type of the parents of the type's assets: a flex parent type's own. */
    public String getParentType() throws AssetException
    {
        return groupType();
    }

    /** The type whose _Group table holds the parents of the type's assets: a parent type's own. */
    private String groupType() throws AssetException
    {
        String parent = typeInfo()[1];
        return parentType ? assetPrimaryTableName : parent;
    }

    /** The asset type of the definitions of the type's assets. */
    public String getTemplateType() throws AssetException
    {
        return typeInfo()[2];
    }

    /** The column of the type's table holding an asset's definition. */
    public String getTemplateColumn()
    {
        try
        {
            typeInfo();
        }
        catch (AssetException e)
        {
            return FLEX_TEMPLATE;
        }
        return parentType ? FLEX_GROUP_TEMPLATE : FLEX_TEMPLATE;
    }

    /**
     * Creates the type's table with its definition column, its attribute values (_Mungo: one
     * column per value type, urlvalue an upload column), its attribute map (_AMap) and, for a
     * parent type, its parent rows (_Group).
     */
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
        typeInfo();
        schema.addElement(new ColumnDefinition(csHandle, getTemplateColumn(), Types.BIGINT, null, null, new Vector()));
        super.install(schema, uploadDir, aclList, bTrack);
        FlexRows.installTable(csHandle, assetPrimaryTableName + "_Mungo", uploadDir, aclList, "cs_ownerid",
                "BIGINT NOT NULL", "cs_attrid", "BIGINT NOT NULL", "cs_assetgroupid", "BIGINT", "cs_ordinal", "INTEGER",
                "stringvalue", "VARCHAR(2000)", "textvalue", "LONGVARCHAR", "intvalue", "INTEGER", "floatvalue",
                "DOUBLE", "moneyvalue", "DOUBLE", "longvalue", "BIGINT", "datevalue", "TIMESTAMP", "assetvalue",
                "BIGINT", "blobvalue", "BIGINT", "urlvalue", "VARCHAR(255)");
        FlexRows.installTable(csHandle, assetPrimaryTableName + "_AMap", uploadDir, aclList, "ownerid",
                "BIGINT NOT NULL", "attributeid", "BIGINT NOT NULL", "inherited", "BIGINT");
        if (parentType)
            FlexRows.installTable(csHandle, assetPrimaryTableName + "_Group", uploadDir, aclList, "parentid",
                    "BIGINT NOT NULL", "childtype", "VARCHAR(64) NOT NULL", "childid", "BIGINT NOT NULL", "refcount",
                    "INTEGER", "primarycount", "INTEGER");
    }

    public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, assetID, deptype, loadoption);
        readFlexData((BaseFlexInstance) asset);
    }

    public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
    {
        super.read(asset, where, deptype, loadoption);
        readFlexData((BaseFlexInstance) asset);
    }

    /** Reads the asset's own attribute values and its parents. */
    protected void readFlexData(BaseFlexInstance asset) throws AssetException
    {
        String mungo = assetPrimaryTableName + "_Mungo";
        IList values = select(mungo, "SELECT * FROM " + mungo + " WHERE cs_ownerid=? ORDER BY cs_attrid, cs_ordinal",
                new String[] {"cs_ownerid"}, new Object[] {Long.valueOf(asset.getAssetID())});
        asset.clearAttributes();
        try
        {
            if (values != null && values.hasData())
                asset.setNativeAttributes(csHandle, values, BlobServiceFactory.make(csHandle), true);
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException("Bad attribute row of " + asset.getAssetID() + " in " + mungo, e);
        }
        asset.clearParentAssetIDs();
        String parents = groupType();
        if (parents == null)
            return;
        String group = parents + "_Group";
        IList rows = select(group, "SELECT parentid FROM " + group + " WHERE childid=? AND childtype=? AND primarycount>0",
                new String[] {"childid", "childtype"}, new Object[] {Long.valueOf(asset.getAssetID()),
                        assetPrimaryTableName});
        try
        {
            for (int i = 1; rows != null && rows.moveTo(i); i++)
                asset.addParentAssetID(rows.getValue("parentid"));
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException("Bad row of " + group, e);
        }
    }

    public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
    {
        runFilters((BaseFlexInstance) asset);
        super.saveNoLocks(asset, bForceUpdate, accum);
        writeFlexData((BaseFlexInstance) asset);
    }

    /**
     * Runs the filters of the asset's definition in their order; the values of the attributes
     * they derive (those kept from an earlier save included) give way to what they derive now.
     */
    protected void runFilters(BaseFlexInstance asset) throws AssetException
    {
        String templateID = asset.getTemplateAssetID();
        if (templateID == null || templateID.length() == 0)
            return;
        BaseFlexDefInstance def = (BaseFlexDefInstance) ((AssetManager) assetTypeManager
                .locateAssetManager(getTemplateType())).load(templateID, 0);
        asset.attributes.clearDerived();
        List<String> filterIDs = def == null ? new ArrayList<String>() : FlexRows.column(def.getFilters(), "assetid");
        if (filterIDs.isEmpty())
            return;
        String filterType = FlexRows.column(new FlexTypeTables(csHandle, FlexTypeTables.FLEX_FILTER_TYPES)
                .getAllOfAttrType(getAttributeAssetType()), "assettype").stream().findFirst().orElse(null);
        AssetManager filters = (AssetManager) assetTypeManager.locateAssetManager(filterType);
        for (String filterID : filterIDs)
        {
            FlexFilterInstance filter = (FlexFilterInstance) filters.load(filterID, 0);
            if (filter == null)
                throw new AssetException("No filter " + filterID + " of " + filterType);
            filter.describeDerivedAttributes(csHandle, def.GetObjectType(), null,
                    (filterIdentifier, attributeIdentifier, required, multiple) -> asset.attributes.delete(null,
                            attributeIdentifier));
            filter.filterAsset(csHandle, asset);
        }
    }

    /** Replaces the asset's own attribute rows, attribute map and parent rows. */
    protected void writeFlexData(BaseFlexInstance asset) throws AssetException
    {
        Long id = Long.valueOf(asset.getAssetID());
        String mungo = assetPrimaryTableName + "_Mungo";
        String amap = assetPrimaryTableName + "_AMap";
        IBlobService blobs = BlobServiceFactory.make(csHandle);
        // the new rows first, so that files kept from the old rows are referenced before those
        // rows let go of them
        List<FTValList> rows = new ArrayList<FTValList>();
        Map<String, String> types = new HashMap<String, String>();
        IList attributes = asset.getAllAttributes();
        try
        {
            for (int a = 1; attributes.moveTo(a); a++)
            {
                String attrid = attributes.getValue("assetid");
                String type = attributeValueType(attrid, types);
                IList values = asset.getMergedAttribute(attrid);
                for (int v = 1; values != null && values.moveTo(v); v++)
                {
                    FTValList row = addRow(mungo);
                    FlexRows.setValue(row, id.toString(), attrid, type, values, blobs);
                    rows.add(row);
                }
                FTValList map = addRow(amap);
                map.setValString("ownerid", id.toString());
                map.setValString("attributeid", attrid);
                rows.add(map);
            }
            IList stored = select(mungo, "SELECT blobvalue FROM " + mungo
                    + " WHERE cs_ownerid=? AND cs_assetgroupid IS NULL AND blobvalue IS NOT NULL",
                    new String[] {"cs_ownerid"}, new Object[] {id});
            for (int i = 1; stored != null && stored.moveTo(i); i++)
                blobs.releaseBinaryData(stored.getValue("blobvalue"));
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException("Bad attribute values of " + asset.getAssetID(), e);
        }
        select(mungo, "DELETE FROM " + mungo + " WHERE cs_ownerid=? AND cs_assetgroupid IS NULL",
                new String[] {"cs_ownerid"}, new Object[] {id});
        select(amap, "DELETE FROM " + amap + " WHERE ownerid=? AND inherited IS NULL", new String[] {"ownerid"},
                new Object[] {id});
        for (FTValList row : rows)
            catalog(row);
        writeParents(asset, id);
    }

    /** The asset's rows in the parent type's _Group table: a primary row per parent, a row per ancestor. */
    private void writeParents(BaseFlexInstance asset, Long id) throws AssetException
    {
        String parents = groupType();
        if (parents == null)
            return;
        String group = parents + "_Group";
        select(group, "DELETE FROM " + group + " WHERE childid=? AND childtype=?", new String[] {"childid", "childtype"},
                new Object[] {id, assetPrimaryTableName});
        Set<String> primary = new LinkedHashSet<String>();
        Set<String> ancestors = new LinkedHashSet<String>();
        IList ids = asset.getParentAssetIDs();
        try
        {
            for (int i = 1; ids.moveTo(i); i++)
                primary.add(ids.getValue("assetid"));
            for (String parent : primary)
            {
                IList up = select(group, "SELECT parentid FROM " + group + " WHERE childid=? AND childtype=?",
                        new String[] {"childid", "childtype"}, new Object[] {Long.valueOf(parent), parents});
                for (int i = 1; up != null && up.moveTo(i); i++)
                    ancestors.add(up.getValue("parentid"));
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException("Bad row of " + group, e);
        }
        ancestors.removeAll(primary);
        for (String parent : primary)
            groupRow(group, parent, id, "1");
        for (String ancestor : ancestors)
            groupRow(group, ancestor, id, "0");
    }

    private void groupRow(String group, String parentid, Long childid, String primarycount) throws AssetException
    {
        FTValList row = addRow(group);
        row.setValString("parentid", parentid);
        row.setValString("childtype", assetPrimaryTableName);
        row.setValString("childid", childid.toString());
        row.setValString("refcount", "1");
        row.setValString("primarycount", primarycount);
        catalog(row);
    }

    /** Adds the row; the catalog manager's arguments, left as variables, must not reach the next row. */
    protected void catalog(FTValList row) throws AssetException
    {
        csHandle.PushVars();
        try
        {
            super.catalog(row);
        }
        finally
        {
            csHandle.PopVars();
        }
    }

    /** The value type of the attribute (its attribute type's _Extension row), kept in types. */
    private String attributeValueType(String attrid, Map<String, String> types) throws AssetException,
            NoSuchFieldException
    {
        String type = types.get(attrid);
        if (type != null)
            return type;
        String ext = getAttributeAssetType() + "_Extension";
        IList row = select(ext, "SELECT type FROM " + ext + " WHERE ownerid=?", new String[] {"ownerid"},
                new Object[] {Long.valueOf(attrid)});
        if (row == null || !row.hasData() || !row.moveTo(1))
            throw new AssetException("No attribute " + attrid + " in " + getAttributeAssetType());
        type = row.getValue("type").toLowerCase();
        types.put(attrid, type);
        return type;
    }

    /** The parent ids (column parentid) of the assets (column assetid): all, or the immediate ones. */
    private Set<String> parentIds(IList assets, boolean immediateOnly) throws AssetException
    {
        Set<String> ids = new LinkedHashSet<String>();
        String parents = groupType();
        if (parents == null || assets == null)
            return ids;
        String group = parents + "_Group";
        String sql = "SELECT parentid FROM " + group + " WHERE childid=? AND childtype=?"
                + (immediateOnly ? " AND primarycount>0" : "");
        try
        {
            for (int i = 1; assets.moveTo(i); i++)
            {
                IList rows = select(group, sql, new String[] {"childid", "childtype"},
                        new Object[] {Long.valueOf(assets.getValue("assetid")), assetPrimaryTableName});
                for (int r = 1; rows != null && rows.moveTo(r); r++)
                    ids.add(rows.getValue("parentid"));
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException("Bad asset list or row of " + group, e);
        }
        return ids;
    }

    private static IList listOf(String column, Set<String> values)
    {
        ListObject list = new ListObject();
        list.setColumns(column);
        for (String value : values)
        {
            list.startNewRow();
            list.setColumnValue(0, value);
        }
        return list.getList();
    }

    /** The parents and further ancestors of the assets, column assetid. */
    public IList getParentIdentifiers(IList assets) throws AssetException
    {
        return listOf("assetid", parentIds(assets, false));
    }

    /** The immediate parents of the assets, column parentid. */
    public IList getImmediateParentIdentifiers(IList assets) throws AssetException
    {
        return listOf("parentid", parentIds(assets, true));
    }

    /** The ancestors of the assets, as assets of the parent type. */
    public ITypedQueryList getAncestors(IQueryList assets) throws AssetException
    {
        IQueryListHash hash = TypedQueryListFactory.makeQueryListHash();
        String parents = groupType();
        if (parents != null)
            hash.add(parents, QueryListFactory.makeList(listOf("assetid", parentIds(assets.getResults(), false))));
        return TypedQueryListFactory.makeTyped("assettype", hash);
    }

    /**
     * The assets of the type that have no parent, those shared to the site (an id) when one is
     * given and those whose field has the value when a field is given; column assetid.
     */
    public IList getRootAssets(String site, String field, String value) throws AssetException
    {
        String parents = groupType();
        String group = parents + "_Group";
        boolean bySite = site != null && site.length() > 0;
        boolean byField = field != null && field.length() > 0;
        List<String> tables = new ArrayList<String>();
        tables.add(assetPrimaryTableName);
        StringBuilder sql = new StringBuilder("SELECT t.id AS assetid FROM " + assetPrimaryTableName + " t WHERE 1=1");
        if (parents != null)
        {
            sql.append(" AND NOT EXISTS (SELECT 1 FROM " + group
                    + " g WHERE g.childid=t.id AND g.childtype=? AND g.primarycount>0)");
            tables.add(group);
        }
        if (bySite)
        {
            sql.append(" AND t.id IN (SELECT p.assetid FROM AssetPublication p WHERE p.pubid=?)");
            tables.add("AssetPublication");
        }
        if (byField)
            sql.append(" AND t." + field + "=?");
        PreparedStmt stmt = new PreparedStmt(sql.toString(), tables);
        int n = 0;
        if (parents != null)
            stmt.setElement(n++, group, "childtype");
        if (bySite)
            stmt.setElement(n++, "AssetPublication", "pubid");
        if (byField)
            stmt.setElement(n++, assetPrimaryTableName, field);
        StatementParam param = stmt.newParam();
        n = 0;
        if (parents != null)
            param.setString(n++, assetPrimaryTableName);
        if (bySite)
            param.setLong(n++, Long.parseLong(site));
        if (byField)
            param.setString(n++, value);
        csHandle.ClearErrno();
        IList list = csHandle.SQL(stmt, param, true);
        csHandle.ClearErrno();
        return list;
    }

    public int countRootAssets(String site, String field, String value) throws AssetException
    {
        IList roots = getRootAssets(site, field, value);
        return roots == null || !roots.hasData() ? 0 : roots.numRows();
    }
}

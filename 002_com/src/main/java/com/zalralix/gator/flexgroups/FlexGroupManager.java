/*
 * The manager of a flex parent type: its assets are flex instances whose children (flex assets
 * and other flex parents) are the rows of the type's _Group table that name them as parent, the
 * immediate ones with a primary count above 0; the other rows are its children further down.
 */
package com.zalralix.gator.flexgroups;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.assetframework.interfaces.TypedQueryListFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.common.BaseFlexManager;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.IParentAssetManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class FlexGroupManager extends BaseFlexManager implements IFlexGroupManager, IParentAssetManager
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
        return getImmediateChildren(siteId, assetId, null);
    }

    /**
     * The immediate children of the parent, limited to those of the type and to those shared to
     * the site when these are given.
     *
     * @return rows of assettype and assetid
     */
    public IList getImmediateChildren(String siteId, String assetId, String type)
    {
        String group = assetPrimaryTableName + "_Group";
        boolean bySite = siteId != null && siteId.length() > 0;
        boolean byType = type != null && type.length() > 0;
        PreparedStmt stmt = new PreparedStmt("SELECT g.childtype AS assettype, g.childid AS assetid FROM " + group
                + " g WHERE g.parentid=? AND g.primarycount>0"
                + (byType ? " AND g.childtype=?" : "")
                + (bySite ? " AND g.childid IN (SELECT p.assetid FROM " + PUBLICATION_TABLE + " p WHERE p.pubid=?)" : ""),
                Arrays.asList(group, PUBLICATION_TABLE));
        int n = 0;
        stmt.setElement(n++, group, "parentid");
        if (byType)
            stmt.setElement(n++, group, "childtype");
        if (bySite)
            stmt.setElement(n++, PUBLICATION_TABLE, "pubid");
        StatementParam param = stmt.newParam();
        n = 0;
        param.setLong(n++, Long.parseLong(assetId));
        if (byType)
            param.setString(n++, type);
        if (bySite)
            param.setLong(n++, Long.parseLong(siteId));
        csHandle.ClearErrno();
        IList list = csHandle.SQL(stmt, param, true);
        csHandle.ClearErrno();
        return list;
    }

    public int countImmediateChildren(String siteId, String assetId, String type)
    {
        IList children = getImmediateChildren(siteId, assetId, type);
        return children == null || !children.hasData() ? 0 : children.numRows();
    }

    /**
     * The children at any depth of the parents (column assetid), only those of the types in the
     * comma-separated filter when one is given.
     *
     * @return rows of assettype and assetid
     */
    public IList getChildAssets(IList parents, String filters) throws AssetException
    {
        Set<String> types = new HashSet<String>();
        if (filters != null)
            for (String type : filters.split(","))
                if (type.trim().length() > 0)
                    types.add(type.trim());
        Set<String> children = new LinkedHashSet<String>();
        String group = assetPrimaryTableName + "_Group";
        try
        {
            for (int i = 1; parents != null && parents.moveTo(i); i++)
            {
                IList rows = select(group, "SELECT childtype, childid FROM " + group + " WHERE parentid=?",
                        new String[] {"parentid"}, new Object[] {Long.valueOf(parents.getValue("assetid"))});
                for (int r = 1; rows != null && rows.moveTo(r); r++)
                    if (types.isEmpty() || types.contains(rows.getValue("childtype")))
                        children.add(rows.getValue("childtype") + "," + rows.getValue("childid"));
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException("Bad asset list or row of " + group, e);
        }
        ListObject list = new ListObject();
        list.setColumns("assettype,assetid");
        for (String child : children)
        {
            String[] pair = child.split(",");
            list.startNewRow();
            list.setColumnValue(0, pair[0]);
            list.setColumnValue(1, pair[1]);
        }
        return list.getList();
    }

    /** The children at any depth of the parents that are not parents themselves, by their type. */
    public ITypedQueryList getLeafChildren(IQueryList parents) throws AssetException
    {
        IList children = getChildAssets(parents.getResults(), null);
        Map<String, ListObject> leaves = new LinkedHashMap<String, ListObject>();
        try
        {
            for (int i = 1; children.moveTo(i); i++)
            {
                String type = children.getValue("assettype");
                if (type.equals(assetPrimaryTableName))
                    continue;
                ListObject list = leaves.get(type);
                if (list == null)
                {
                    list = new ListObject();
                    list.setColumns("assetid");
                    leaves.put(type, list);
                }
                list.startNewRow();
                list.setColumnValue(0, children.getValue("assetid"));
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        IQueryListHash hash = TypedQueryListFactory.makeQueryListHash();
        for (Map.Entry<String, ListObject> e : leaves.entrySet())
            hash.add(e.getKey(), QueryListFactory.makeList(e.getValue().getList()));
        return TypedQueryListFactory.makeTyped("assettype", hash);
    }
}

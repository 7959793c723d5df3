/*
 * Reads the flex family tables: FlexAssetTypes (flex asset types with their attribute, parent and
 * definition types), FlexGroupTypes (flex parent types) and FlexFilterTypes (filter types and
 * their attribute types). One instance reads one of them.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;
import com.zalralix.gator.interfaces.IFlexFilterTypeManager;
import com.zalralix.gator.interfaces.IFlexGroupTypeManager;

import java.util.Collections;

public class FlexTypeTables implements IFlexAssetTypeManager, IFlexGroupTypeManager, IFlexFilterTypeManager
{
    public static final String FLEX_ASSET_TYPES = "FlexAssetTypes";
    public static final String FLEX_GROUP_TYPES = "FlexGroupTypes";
    public static final String FLEX_FILTER_TYPES = "FlexFilterTypes";

    private final ICS ics;
    private final String table;

    public FlexTypeTables(ICS ics, String table)
    {
        this.ics = ics;
        this.table = table;
    }

    private IList select(String columns, String key, String value) throws AssetException
    {
        PreparedStmt stmt = new PreparedStmt("SELECT " + columns + " FROM " + table + " WHERE " + key + "=?",
                Collections.singletonList(table));
        stmt.setElement(0, table, key);
        StatementParam param = stmt.newParam();
        param.setString(0, value);
        ics.ClearErrno();
        IList list = ics.SQL(stmt, param, true);
        int errno = ics.GetErrno();
        if (errno != 0 && errno != -101)
            throw new AssetException("Can't read " + table + ": errno " + errno);
        ics.ClearErrno();
        return list;
    }

    /** The types of the table whose attribute type is the given one; flex asset types also name their parent type (grouptype), filter types no definition type. */
    public IList getAllOfAttrType(String attributeType) throws AssetException
    {
        String columns = FLEX_ASSET_TYPES.equals(table) ? "assettype,assetattr,assetgroup AS grouptype,assettemplate"
                : FLEX_FILTER_TYPES.equals(table) ? "assettype,assetattr" : "assettype,assetattr,assettemplate";
        return select(columns, "assetattr", attributeType);
    }

    /** The attribute type a filter type works on, or null for an unknown filter type. */
    public String getAttributeType(String filterType) throws AssetException
    {
        IList list = select("assetattr", "assettype", filterType);
        try
        {
            return list != null && list.hasData() && list.moveTo(1) ? list.getValue("assetattr") : null;
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }
}

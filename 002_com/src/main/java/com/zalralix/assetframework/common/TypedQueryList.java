/*
 * Assets of several types, held either as one list with a type column or as one list per type;
 * each form is made from the other when first asked for. Splitting groups the rows by the type
 * column; joining adds the type column to every list's rows.
 */
package com.zalralix.assetframework.common;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.IQueryListHash;
import com.zalralix.assetframework.interfaces.ITypedQueryList;
import com.zalralix.basic.common.GeneralListWrapper;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.basic.listobject.ListObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the form it was built with and makes the other on the first call, storing it so later
 * calls return the same object; after that the two forms are not kept in step. getQueryList walks
 * the hash's types in order, widens a shared column list and copies each row under its type name.
 * getQueryListHash walks the single list once and groups its rows by the value in the type column.
 * Cache keys go with the rows: joining merges the keys of all typed lists, and splitting gives the
 * whole list's keys to every per-type list.
 */
public class TypedQueryList implements ITypedQueryList
{
    private final String typeColumn;
    private IQueryList list;
    private IQueryListHash hash;

    public TypedQueryList(String typeColumn, IQueryList list)
    {
        this.typeColumn = typeColumn;
        this.list = list;
    }

    public TypedQueryList(String typeColumn, IQueryListHash hash)
    {
        this.typeColumn = typeColumn;
        this.hash = hash;
    }

    /**
     * Column names in result order, used both to build the union of columns and to copy rows cell
     * by cell.
     */
    private static String[] columnsOf(IList rows)
    {
        String[] columns = new String[rows.numColumns()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = rows.getColumnName(i);
        return columns;
    }

    public IQueryList getQueryList() throws AssetException
    {
        if (list == null)
        {
            // The type column always comes first, so r[0] below holds the type name and value
            // copying starts at index 1.
            List<String> columns = new ArrayList<String>();
            columns.add(typeColumn);
            List<String[]> rows = new ArrayList<String[]>();
            ICacheKeys keys = QueryListFactory.makeCacheKey();
            try
            {
                for (Enumeration e = hash.getTypes(); e.hasMoreElements();)
                {
                    String type = (String) e.nextElement();
                    IQueryList typed = hash.getList(type);
                    // Merged before the null check, so a type with no results still adds its cache
                    // keys.
                    keys.merge(typed.getCacheKeys());
                    IListBasic results = typed.getResults();
                    if (results == null)
                        continue;
                    List<String> own = Arrays.asList(columnsOf(results));
                    // New columns are appended in the order first seen; e.g. type A with id,name
                    // then type B with id,size gives type,id,name,size.
                    for (String c : own)
                        if (!columns.contains(c))
                            columns.add(c);
                    // Rows are counted from 1, and the loop stops at the first row moveToRow
                    // cannot reach, so an empty result adds nothing.
                    for (int row = 1; results.moveToRow(IList.gotorow, row); row++)
                    {
                        String[] r = new String[columns.size()];
                        r[0] = type;
                        for (int i = 1; i < columns.size(); i++)
                            r[i] = own.contains(columns.get(i)) ? results.getValue(columns.get(i)) : null;
                        rows.add(r);
                    }
                }
            }
            catch (NoSuchFieldException e)
            {
                throw new AssetException(e.getMessage(), e);
            }
            ListObject lo = new ListObject();
            // The joined header is the comma-separated column list, so column indexes match the
            // positions in each row array.
            lo.setColumns(String.join(",", columns));
            for (String[] r : rows)
            {
                lo.startNewRow();
                for (int i = 0; i < r.length; i++)
                    lo.setColumnValue(i, r[i]);
            }
            list = QueryListFactory.makeQueryList(null, keys, new GeneralListWrapper(lo.getList()));
        }
        return list;
    }

    public IQueryListHash getQueryListHash() throws AssetException
    {
        if (hash == null)
        {
            hash = new QueryListHash();
            // With no results the hash stays empty but is still stored, so the split is not tried
            // again.
            IListBasic results = list.getResults();
            if (results != null)
            {
                String[] columns = columnsOf(results);
                // The linked map keeps the types in the order in which their first row appears.
                Map<String, ListObject> byType = new LinkedHashMap<String, ListObject>();
                try
                {
                    for (int row = 1; results.moveToRow(IList.gotorow, row); row++)
                    {
                        String type = results.getValue(typeColumn);
                        ListObject lo = byType.get(type);
                        if (lo == null)
                        {
                            lo = new ListObject();
                            // Every per-type list keeps all columns of the source, the type column
                            // included.
                            lo.setColumns(String.join(",", columns));
                            byType.put(type, lo);
                        }
                        lo.startNewRow();
                        for (int i = 0; i < columns.length; i++)
                            lo.setColumnValue(i, results.getValue(columns[i]));
                    }
                }
                catch (NoSuchFieldException e)
                {
                    throw new AssetException(e.getMessage(), e);
                }
                // Each per-type list carries the whole list's cache keys, not keys limited to its
                // own rows.
                for (Map.Entry<String, ListObject> e : byType.entrySet())
                    hash.add(e.getKey(), QueryListFactory.makeQueryList(null, list.getCacheKeys(),
                            new GeneralListWrapper(e.getValue().getList())));
            }
        }
        return hash;
    }
}

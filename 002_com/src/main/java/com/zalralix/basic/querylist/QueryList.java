/*
 * A list of results that comes either from rows already at hand or from a query run through the
 * ICS when first asked for. The query's result is cached by ICS against the tables of the cache
 * keys (or the url table when there are none), ordered by the order criteria when given. merge
 * joins the rows of two lists; mergeMax also joins them but keeps, of rows with the same first
 * column, the one with the larger second column.
 */
package com.zalralix.basic.querylist;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.GeneralListWrapper;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.listobject.ListObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A QueryList holds either rows given to it or an ICS, query and cache keys to run later;
 * getResults runs the SQL at most once with a non-null result and keeps it in values, so
 * getResultCount and later calls reuse it. getResults with include and exclude, and join, read
 * rows through getResults and copy them into a ListObject wrapped as a GeneralListWrapper. The
 * lists merge and mergeMax return have no ICS or query, only the merged cache keys and table, and
 * carry their rows in values.
 */
public class QueryList implements IQueryList
{
    /**
     * ICS registers the SQL result under this name; getResults registers null under it straight
     * after the call.
     */
    private static final String RESULT_LIST = "QueryListResults";

    private final ICS ics;
    private final IQuery query;
    private final String orderCriteria;
    private final ICacheKeys cacheKeys;
    private final String urlTable;
    /**
     * Null until getResults succeeds or a constructor supplies rows.
     */
    private IListBasic values;

    private QueryList(ICS ics, IQuery query, String orderCriteria, ICacheKeys cacheKeys, String urlTable,
            IListBasic values)
    {
        this.ics = ics;
        this.query = query;
        this.orderCriteria = orderCriteria;
        this.cacheKeys = cacheKeys;
        this.urlTable = urlTable;
        this.values = values;
    }

    public QueryList(ICS ics, IQuery query, String orderCriteria, ICacheKeys cacheKeys, String urlTable)
    {
        this(ics, query, orderCriteria, cacheKeys, urlTable, null);
    }

    public QueryList(ICS ics, IQuery query, ICacheKeys cacheKeys, String urlTable)
    {
        this(ics, query, null, cacheKeys, urlTable);
    }

    /** Without cache keys the result is cached against the url table. */
    public QueryList(ICS ics, IQuery query, String urlTable)
    {
        // A null url table gives empty keys, and getResults then passes the null table on.
        this(ics, query, null, keysOf(urlTable), urlTable);
    }

    public QueryList(IQuery query, ICacheKeys cacheKeys, IListBasic values)
    {
        this(null, query, null, cacheKeys, null, values);
    }

    public QueryList(IListBasic values)
    {
        this(null, new CacheKeys(), values);
    }

    private static ICacheKeys keysOf(String table)
    {
        CacheKeys keys = new CacheKeys();
        if (table != null)
            keys.addKey(table);
        return keys;
    }

    public IListBasic getResults() throws AssetException
    {
        if (values == null)
        {
            // The query string is asked for with a null argument.
            String sql = query.getQueryString((String) null);
            if (orderCriteria != null)
                sql += " ORDER BY " + orderCriteria;
            // Keys "A" and "B" give "A,B"; null or empty keys fall back to urlTable.
            String tables = cacheKeys != null && cacheKeys.getCount() > 0 ? cacheKeys.getKeyString() : urlTable;
            StringBuffer error = new StringBuffer();
            // Cleared first so the errno read next reports only this call.
            ics.ClearErrno();
            IList list = ics.SQL(tables, sql, RESULT_LIST, -1, true, error);
            int errno = ics.GetErrno();
            // Done before the errno check, so it happens whether or not the call failed.
            ics.RegisterList(RESULT_LIST, null);
            // Both 0 and -101 pass; any other errno throws with the SQL text and the error buffer.
            if (errno != 0 && errno != -101)
                throw new AssetException("SQL statement -> " + sql + " <- failed with errno= " + errno + ":" + error);
            ics.ClearErrno();
            // A null list leaves values null, so the next call runs the SQL again.
            values = list == null ? null : new GeneralListWrapper(list);
        }
        return values;
    }

    /** The results with only the columns of include (all when null) that are not in exclude. */
    public IListBasic getResults(String include[], String exclude[]) throws AssetException
    {
        IListBasic all = getResults();
        if (all == null)
            return null;
        List<String> keep = new ArrayList<String>();
        for (int i = 0; i < all.numColumns(); i++)
        {
            String c = all.getColumnName(i);
            // Names match exactly; columns a, b, c with include {a, b} and exclude {b} keep only
            // a.
            if ((include == null || Arrays.asList(include).contains(c)) && (exclude == null || !Arrays.asList(exclude).contains(c)))
                keep.add(c);
        }
        ListObject lo = new ListObject();
        // Keeping no columns gives "", which ListObject turns into zero columns.
        lo.setColumns(String.join(",", keep));
        try
        {
            // Rows are numbered from 1; the loop ends when moveToRow reports no such row.
            for (int row = 1; all.moveToRow(IList.gotorow, row); row++)
            {
                lo.startNewRow();
                for (int i = 0; i < keep.size(); i++)
                    lo.setColumnValue(i, all.getValue(keep.get(i)));
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        return new GeneralListWrapper(lo.getList());
    }

    public int getResultCount() throws AssetException
    {
        IListBasic results = getResults();
        return results == null ? 0 : results.numRows();
    }

    public IQuery getQuery()
    {
        return query;
    }

    public ICacheKeys getCacheKeys()
    {
        // A copy, so join can merge into it without changing this list's keys.
        return cacheKeys == null ? new CacheKeys() : cacheKeys.duplicate();
    }

    public String getUrlTable()
    {
        return urlTable;
    }

    public String getOrderCriteria()
    {
        return orderCriteria;
    }

    public IQueryList merge(IQueryList inList) throws AssetException
    {
        // The merged list keeps this list's url table.
        return join(inList, urlTable, false);
    }

    public IQueryList mergeMax(IQueryList inList, String outTable) throws AssetException
    {
        return join(inList, outTable, true);
    }

    /** The rows of this list followed by those of the other, in the columns of this list. */
    private IQueryList join(IQueryList inList, String table, boolean keepMax) throws AssetException
    {
        IListBasic mine = getResults();
        IListBasic theirs = inList.getResults();
        // The columns come from this list, or from the other when this one has no results.
        IListBasic first = mine != null ? mine : theirs;
        ICacheKeys keys = getCacheKeys();
        // The result's keys are the union of both lists' keys, this list's first.
        keys.merge(inList.getCacheKeys());
        if (first == null)
        {
            ListObject none = new ListObject();
            none.setColumns("");
            // With no results on either side the result has no columns and no rows.
            return new QueryList(null, null, null, keys, table, new GeneralListWrapper(none.getList()));
        }
        String[] columns = new String[first.numColumns()];
        for (int i = 0; i < columns.length; i++)
            columns[i] = first.getColumnName(i);
        Map<String, String[]> rows = new LinkedHashMap<String, String[]>();
        try
        {
            int n = 0;
            for (IListBasic list : new IListBasic[] {mine, theirs})
            {
                if (list == null)
                    continue;
                for (int row = 1; list.moveToRow(IList.gotorow, row); row++)
                {
                    String[] r = new String[columns.length];
                    for (int i = 0; i < columns.length; i++)
                        r[i] = list.getValue(columns[i]);
                    // Without keepMax every row gets its own counter key, so all rows stay, in
                    // order; with keepMax rows sharing a first-column value compete for one key.
                    String key = keepMax ? r[0] : String.valueOf(n++);
                    String[] old = rows.get(key);
                    // Rows ("x","3") then ("x","5") keep ("x","5") at the first row's place, since
                    // LinkedHashMap keeps a key's position on put; on a tie the earlier row stays.
                    // A second column that is not a number throws NumberFormatException, but only
                    // when a key repeats.
                    if (old == null || Double.parseDouble(r[1]) > Double.parseDouble(old[1]))
                        rows.put(key, r);
                }
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        ListObject lo = new ListObject();
        lo.setColumns(String.join(",", columns));
        for (String[] r : rows.values())
        {
            lo.startNewRow();
            for (int i = 0; i < r.length; i++)
                lo.setColumnValue(i, r[i]);
        }
        return new QueryList(null, null, null, keys, table, new GeneralListWrapper(lo.getList()));
    }
}

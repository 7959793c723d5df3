/*
 * The pages of the site catalog (table SiteCatalog, one row a page keyed by pagename), read and
 * written through the ICS. The default arguments are kept as "name=value&..." in resargs1 and,
 * past 255 characters, resargs2; page criteria as a comma list; pageletonly as T or F. add and
 * remove return 0 or the (negative) errno.
 */
package com.zalralix.framework.objects;

import COM.AldeNo.ContentServer.CacheInfo;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SiteCatalog
{
    private static final String TABLE = "SiteCatalog";
    /**
     * Longest text stored in resargs1; a longer argument string is split at its last '&' at or
     * before index 255.
     */
    private static final int ARGS_WIDTH = 255;

    private SiteCatalog()
    {
    }

    /** The pages of the catalog among those named; pages it does not hold are left out. */
    public static PageData[] get(ICS ics, String[] pagenames)
    {
        List<PageData> pages = new ArrayList<PageData>();
        for (String pagename : pagenames)
        {
            // lookup returns null both when no row matches and when the query fails, so either way
            // the name is skipped and the remaining names are still tried.
            IList row = lookup(ics, pagename);
            if (row == null)
                continue;
            try
            {
                pages.add(pageData(ics, row));
            }
            catch (NoSuchFieldException e)
            {
                // A row whose columns can't be read is skipped with errno -13003; the loop goes on
                // with the next name.
                ics.SetErrno(-13003);
            }
            finally
            {
                // Runs after success or failure, so no lookup list stays registered on the ICS.
                ics.RegisterList(row.getName(), null);
            }
        }
        // Results follow the order of pagenames; a name given twice yields two entries.
        return pages.toArray(new PageData[pages.size()]);
    }

    public static boolean exists(ICS ics, String pagename)
    {
        IList row = lookup(ics, pagename);
        if (row == null)
            return false;
        // Only the row's presence matters, so its list is unregistered at once.
        ics.RegisterList(row.getName(), null);
        return true;
    }

    /** Adds a row for each page; stops at the first failure. */
    public static int add(ICS ics, PageData[] pages)
    {
        for (PageData page : pages)
        {
            FTValList args = new FTValList();
            args.setValString("ftcmd", "addrow");
            args.setValString("tablename", TABLE);
            args.setValString("pagename", page.getPagename());
            args.setValString("rootelement", page.getRootElement());
            String resargs = ftUtil.stringFromMap(page.getDefaultArguments(), false);
            // lastIndexOf searches backward from index 255. Example: a 300-character string whose
            // last '&' in that range is at index 240 gives resargs1 the first 240 characters and
            // resargs2 everything from index 241; the '&' itself is dropped. With no '&' in range,
            // split is -1 and the whole string goes to resargs1.
            int split = resargs.length() > ARGS_WIDTH ? resargs.lastIndexOf('&', ARGS_WIDTH) : -1;
            args.setValString("resargs1", split < 0 ? resargs : resargs.substring(0, split));
            if (split >= 0)
                args.setValString("resargs2", resargs.substring(split + 1));
            args.setValString("cscacheinfo", String.valueOf(page.getCSCacheInfo()));
            args.setValString("sscacheinfo", String.valueOf(page.getSSCacheInfo()));
            args.setValString("acl", page.getAcl());
            args.setValString("csstatus", page.getStatus());
            // pageData splits this on commas and drops blank entries.
            args.setValString("pagecriteria", String.join(",", page.getPageCriteria()));
            args.setValString("pageletonly", page.isPageletOnly() ? "T" : "F");
            int status = run(ics, args);
            // Pages added before a failure stay in the table.
            if (status != 0)
                return status;
        }
        return 0;
    }

    /** Removes the rows of the named pages; stops at the first failure. */
    public static int remove(ICS ics, String[] pagenames)
    {
        for (String pagename : pagenames)
        {
            FTValList args = new FTValList();
            args.setValString("ftcmd", "deleterow");
            args.setValString("tablename", TABLE);
            args.setValString("tablekey", "pagename");
            args.setValString("tablekeyvalue", pagename);
            int status = run(ics, args);
            if (status != 0)
                return status;
        }
        return 0;
    }

    private static int run(ICS ics, FTValList args)
    {
        // Clearing first keeps an errno left by an earlier call from being reported for this one.
        ics.ClearErrno();
        boolean ok = ics.CatalogManager(args);
        int errno = ics.GetErrno();
        // A nonzero errno wins even when CatalogManager returned true; a failure that set no errno
        // gives -1.
        return errno != 0 ? errno : ok ? 0 : -1;
    }

    /** The page's row, or null (errno -101 when there is none). */
    private static IList lookup(ICS ics, String pagename)
    {
        FTValList where = new FTValList();
        where.setValString("pagename", pagename);
        IList row = ContentCatalog.Lookup(ics, TABLE, where, null);
        // moveTo(1) leaves the list on its first row, so callers read that row's values directly.
        if (row != null && row.hasData() && row.moveTo(1))
            return row;
        // An empty list is unregistered here, so callers only clean up the non-null lists they
        // get.
        if (row != null)
            ics.RegisterList(row.getName(), null);
        return null;
    }

    private static PageData pageData(ICS ics, IList row) throws NoSuchFieldException
    {
        Map<String, String> args = new LinkedHashMap<String, String>();
        // Both halves go into one insertion-ordered map, joining what add split across resargs1
        // and resargs2.
        ftUtil.seedTo(value(row, "resargs1"), args, false);
        ftUtil.seedTo(value(row, "resargs2"), args, false);
        List<String> criteria = new ArrayList<String>();
        for (String c : value(row, "pagecriteria").split(","))
            if (c.trim().length() > 0)
                criteria.add(c.trim());
        // Accepts T or true in any case; any other value, empty included, means false.
        String pagelet = value(row, "pageletonly");
        return new PageData(row.getValue("pagename"), row.getValue("rootelement"), row.getValue("acl"),
                row.getValue("csstatus"), CacheInfo.getCacheInfo(value(row, "cscacheinfo"), ics),
                CacheInfo.getCacheInfo(value(row, "sscacheinfo"), ics), criteria, args,
                "T".equalsIgnoreCase(pagelet) || "true".equalsIgnoreCase(pagelet));
    }

    private static String value(IList row, String column) throws NoSuchFieldException
    {
        String value = row.getValue(column);
        // Gives trimmed text, never null, for splitting and parsing; pagename, rootelement, acl
        // and csstatus are read raw instead.
        return value == null ? "" : value.trim();
    }
}

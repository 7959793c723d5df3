/*
 * Records what the page now being rendered depends on and removes cached pages. Dependencies go
 * to the page's item list (CacheManager.RecordItem) under the ids the flushers use: "asset-<id>:
 * <type>" for an asset, "tag-<name>" for a tag, "unknowndeps" and "unknowndeps:<type>" for pages
 * that show assets they cannot name. deleteCache removes from the system page table the cached
 * pages whose key matches a filter with '*' wildcards. filterAsset and filterAssets apply the
 * publishing filter: while a publishing session runs (the ICS object "pubsess"), only the assets
 * approved for its target pass; outside publishing every asset passes.
 */
package com.zalralix.xcelerate.publish;

import java.util.regex.Pattern;

import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.ISysPage;
import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;

/**
 * Page dependencies and page cache of the rendering tags.
 */
public final class Render {

    private static final String ITEMLIST = "COM.AldeNo.Interfaces.IItemList";

    private Render() {
    }

    /**
     * Records that the page depends on the asset. A depType of
     * ApprovedAssetDependencies.DEP_NONE records nothing; in an export or deps render mode the
     * dependency is logged as an export dependency. The updated date, when given, is recorded as
     * the item's time. Callers pass -1 or null for the version, which only export logging carries.
     */
    public static void TrackDependencies(ICS ics, int depType, String type, Long id, Integer version,
            String updatedDate, String status) {
        if (depType == ApprovedAssetDependencies.DEP_NONE)
            return;
        String rm = ics.GetVar("rendermode");
        if (rm != null && (rm.startsWith("export") || rm.startsWith("deps"))) {
            LogExportDependencies(ics, rm, type, id, version, depType);
            return;
        }
        IItemList items = itemList(ics);
        if (items == null)
            return;
        if (updatedDate != null)
            items.recordItem(ics, assetItem(type, id), updatedDate);
        else
            items.recordItem(ics, assetItem(type, id));
    }

    /**
     * Records that the page depends on the tag, so that flushing "tag-<name>" removes it.
     */
    public static void TrackTagDependencies(ICS ics, String tagName) {
        CacheManager.RecordItem(ics, "tag-" + tagName);
    }

    /**
     * Logs, while a page is exported, that it depends on the asset: the item carries the one-letter
     * dependency code (ApprovedAssetDependencies.depTypeToString) as its time, so the export knows
     * whether the asset must exist, be newer or be the same version. DEP_NONE logs nothing.
     */
    public static void LogExportDependencies(ICS ics, String rm, String type, Long id, Integer version,
            int depType) {
        if (depType == ApprovedAssetDependencies.DEP_NONE)
            return;
        IItemList items = itemList(ics);
        if (items != null)
            items.recordItem(ics, assetItem(type, id), ApprovedAssetDependencies.depTypeToString(depType));
    }

    /**
     * Drops every dependency recorded so far on the page: the recording is ended without commit and
     * started again.
     */
    public static void removeAllDeps(ICS ics) {
        IItemList items = itemList(ics);
        if (items != null) {
            items.requestEnd(ics, false);
            items.requestStart(ics);
        }
    }

    /** Records that the page shows assets it cannot name; any saved asset flushes it. */
    public static void UnknownDeps(ICS ics) {
        CacheManager.RecordItem(ics, "unknowndeps");
    }

    /** Records that the page shows assets of the type it cannot name. */
    public static void UnknownDeps(ICS ics, String type) {
        CacheManager.RecordItem(ics, "unknowndeps:" + type);
    }

    /**
     * Removes from the system page table every cached page whose key matches the filter, in which
     * '*' stands for any run of characters.
     */
    public static void deleteCache(ICS ics, String filter) {
        String[] parts = filter.split("\\*", -1);
        StringBuilder regex = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                regex.append(".*");
            regex.append(Pattern.quote(parts[i]));
        }
        Pattern pattern = Pattern.compile(regex.toString());
        CacheManager cm = new CacheManager(ics);
        cm.setByCachedDate(ics, false, CacheManager.ANY_DATE);
        ISysPage spage = AbstractSysPage.getSysPage(((CS) ics).getManager());
        spage.grab();
        try {
            for (String key : cm.getSelectedPages()) {
                if (pattern.matcher(key).matches())
                    spage.deletePage(key);
            }
        } finally {
            spage.destroy();
        }
    }

    /**
     * Whether the asset passes the publishing filter; null when the approval cannot be read.
     */
    public static Boolean filterAsset(ICS ics, String type, Long id) {
        Long target = publishTarget(ics);
        if (target == null)
            return Boolean.TRUE;
        try {
            return Boolean.valueOf(new ApprovedAssets(ics).isApproved(type, id, target));
        } catch (AssetException e) {
            ics.LogMsg("Render.filterAsset: " + e.getMessage());
            return null;
        }
    }

    /**
     * The rows of the list whose asset (type and id columns) passes the publishing filter, with
     * all the list's columns; null when the list cannot be read.
     */
    public static IList filterAssets(ICS ics, IList list, String typeCol, String idCol) {
        IListObject out = ListObjectFactory.newListObject();
        StringBuilder cols = new StringBuilder();
        for (int c = 0; c < list.numColumns(); c++)
            cols.append(c > 0 ? "," : "").append(list.getColumnName(c));
        out.setColumns(cols.toString());
        try {
            for (int row = 1; list.moveToRow(IList.gotorow, row); row++) {
                Boolean pass = filterAsset(ics, list.getValue(typeCol), Long.valueOf(list.getValue(idCol)));
                if (pass == null)
                    return null;
                if (!pass.booleanValue())
                    continue;
                out.startNewRow();
                for (int c = 0; c < list.numColumns(); c++)
                    out.setColumnValue(c, list.getValue(list.getColumnName(c)));
            }
        } catch (NoSuchFieldException e) {
            ics.LogMsg("Render.filterAssets: " + e.getMessage());
            return null;
        }
        return out.getList();
    }

    /** The target of the publishing session running on this ICS, or null. */
    private static Long publishTarget(ICS ics) {
        Object o = ics.GetObj("pubsess");
        if (!(o instanceof PubSession))
            return null;
        PubContext context = PubContext.Load(ics, ((PubSession) o).Get("id"));
        return context == null || context.getTarget() == null ? null : Long.valueOf(context.getTarget());
    }

    private static String assetItem(String type, Long id) {
        return "asset-" + id + ":" + type;
    }

    private static IItemList itemList(ICS ics) {
        Object o = ics.GetObj(ITEMLIST);
        return o instanceof IItemList ? (IItemList) o : null;
    }
}

/*
 * Records what the page now being rendered depends on and removes cached pages. Dependencies go
 * to the page's item list (CacheManager.RecordItem) under the ids the flushers use: "asset-<id>:
 * <type>" for an asset, "tag-<name>" for a tag, "unknowndeps" and "unknowndeps:<type>" for pages
 * that show assets they cannot name. deleteCache removes from the system page table the cached
 * pages whose key matches a filter with '*' wildcards.
 */
package com.zalralix.xcelerate.publish;

import java.util.regex.Pattern;

import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.ISysPage;
import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItemList;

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

    private static String assetItem(String type, Long id) {
        return "asset-" + id + ":" + type;
    }

    private static IItemList itemList(ICS ics) {
        Object o = ics.GetObj(ITEMLIST);
        return o instanceof IItemList ? (IItemList) o : null;
    }
}

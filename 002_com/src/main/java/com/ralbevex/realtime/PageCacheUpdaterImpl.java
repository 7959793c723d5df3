/*
 * Invalidates and regenerates cached pages after a publish, working from the collection of
 * resources that were saved. execute wraps the whole job in Messenger start and stop calls and
 * turns any failure into a DataException. _updatePageCache builds dependency keys from assets,
 * their dimension parents, asset types and tags, then drops the do-not-regenerate keys to get the
 * regeneration keys. It then drives CacheManager instances through a fixed sequence: Content
 * Server flush, refresh of regenerable pages, Satellite Server flush, and asset publish list
 * cleanup. Progress and status are reported through the shared Messenger, and four empty protected
 * hooks let subclasses see the keys and selected pages at each stage.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftStatusCode;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.PageCacheUpdater;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Flusher for the Real Time package.
 */
public class PageCacheUpdaterImpl extends RTWorkerBase implements PageCacheUpdater {
    /**
     * Shared by all instances; the category is a fixed name rather than one derived from the
     * class, so output goes to the publish log category.
     */
    protected static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

    /**
     * Any Throwable from the update, including runtime errors, is logged, recorded on the
     * Messenger with status 'F' and rethrown as DataException. The finally block stops the
     * Messenger on both paths, so start and stop always pair up.
     */
    @Override
    public void execute(final ResourceGroupCollection rgc, final Date importStartDate,
            final double completedSavesFraction) throws DataException {
        final ICS ics = Util.getICS(getContext());
        getMessenger().start();
        getMessenger().setLastAction("Started Flusher " + getClass().getCanonicalName());
        try {
            _updatePageCache(ics, rgc, importStartDate, completedSavesFraction);
        } catch (final Throwable e) {
            log.error("Exception occurred while flushing caches ", e);
            getMessenger().setLastAction(e.getMessage());
            getMessenger().setStatus('F');
            throw new DataException("Exception occurred while flushing caches ", e);
        } finally {
            getMessenger().stop();
        }
    }

    /**
     * Only reports "Nothing to flush" when rgc is null or empty. Progress is scaled from
     * completedSavesFraction at fixed milestones 2, 30, 60 and 100, truncated by the int cast:
     * with 0.5 the job reports 1, 15, 30 and finally 50.
     */
    private void _updatePageCache(ICS myICS, final ResourceGroupCollection rgc, final Date startPubDate,
            final double completedSavesFraction) throws AssetException, AssetAccessException {
        if (null != rgc && rgc.size() > 0) {
            getMessenger().setProgress((int) (completedSavesFraction * 2));
            log.debug("Starting post-publish page cache management.");

            // invalKeys stays null when no asset resource produced keys. Later steps create it
            // lazily, and the flush checks for null before selecting pages.
            List<String> invalKeys = null;
            List<String> regenKeys = null;
            final List<AssetId> assets = _getAssetIds(rgc);
            final List<String> tagnames = _getTagNames(rgc);
            if (!assets.isEmpty()) {
                final Set<String> assettypes = new HashSet<String>();
                invalKeys = new ArrayList<String>();
                DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(myICS);
                for (final AssetId assetid : assets) {
                    // Key format is asset-<id>:<type>, so asset id 12 of type Article yields
                    // "asset-12:Article".
                    final String entry = new StringBuffer("asset-").append(assetid.getId()).append(":")
                            .append(assetid.getType()).toString();
                    invalKeys.add(entry);
                    // get asset's parents and flush/regen them
                    // if this is not a proxy asset
                    if (!AssetUtil.isProxyAssetType(myICS, assetid.getType())) {
                        // Dimension parents of the asset are flushed too, so pages built from a
                        // parent also drop their cached copies; proxy asset types never reach this
                        // lookup.
                        Collection<DimensionableAssetInstance.DimensionParentRelationship> parents = dsmf
                                .getDimGroupManager(assetid.getType())
                                .getDimGroupValues(assetid.getId()).getDimParents();
                        if (null != parents && parents.size() > 0) {
                            for (DimensionableAssetInstance.DimensionParentRelationship parent : parents) {
                                // A parent with the same id as the asset itself is skipped, since
                                // the asset's own key was already added.
                                if (parent.getParent().getId() != assetid.getId()) {
                                    invalKeys.add("asset-" + parent.getParent().getId() + ":"
                                            + parent.getParent().getType());
                                }
                            }
                        }
                    }
                    assettypes.add(assetid.getType());
                }
                // One key per distinct type: two Article assets and one Media asset add only
                // "unknowndeps:Article" and "unknowndeps:Media", followed by the plain
                // "unknowndeps" key.
                for (final String assettype : assettypes) {
                    final String entry = new StringBuffer("unknowndeps").append(":").append(assettype).toString();
                    invalKeys.add(entry);
                }
                // adding the global bucket
                invalKeys.add("unknowndeps");
            }

            // True unless the property is exactly the string "false", so a missing property or any
            // other value enables the step below.
            final boolean rsCacheOverInache = !"false".equals(myICS.GetProperty(ftMessage.rsCacheOverInCache));

            // Only asset-derived keys exist at this point, so tag keys added afterwards never
            // reach this cache.
            if (rsCacheOverInache && null != invalKeys) {
                final CacheRegionConfig config = new CacheRegionConfigImpl(1000, false, 300L, 300L, false, false, 0L);
                final LinkedCache requestCache = LinkedCacheProvider.INSTANCE.createIfAbsent("BlobServer", config);
                requestCache.invalidateDependencies(invalKeys);
            }

            // Keys from getTagsToFlush are added as returned, while tag names from the resources
            // get the "tag-" prefix below.
            Set<String> tagsToFlush = AssetUtil.getTagsToFlush(myICS, true);
            if (!tagsToFlush.isEmpty()) {
                if (null == invalKeys)
                    invalKeys = new ArrayList<String>();
                invalKeys.addAll(tagsToFlush);
            }

            if (!tagnames.isEmpty()) {
                if (null == invalKeys)
                    invalKeys = new ArrayList<String>();
                for (String tagName : tagnames) {
                    invalKeys.add("tag-" + tagName);
                }
            }

            // The property is a semicolon-separated list, so "Article;unknowndeps" gives two
            // directives. CSElement, Template and SiteEntry are always added, so keys ending in
            // those names are never regenerated.
            final String dnr = XcelProperties.getProperty(myICS, "xcelerate.donotregenerate");
            final Collection dnrVals = new HashSet();
            if (dnr != null) {
                final StringTokenizer st = new StringTokenizer(dnr, ";");
                while (st.hasMoreTokens()) {
                    dnrVals.add(st.nextToken());
                }
            }
            dnrVals.add("CSElement");
            dnrVals.add("Template");
            dnrVals.add("SiteEntry");

            // Built after all keys, including tag keys, are in place. A null invalKeys yields an
            // empty list, so regenKeys is never null below.
            regenKeys = _getRegenerateList(invalKeys, dnrVals);

            // Called before any CacheManager selects pages, so a subclass sees the final key
            // lists; the assets are passed wrapped read-only.
            beforeSelect(myICS, invalKeys, regenKeys, Collections.unmodifiableCollection(assets));

            // cmFlusher selects pages by the invalidation keys. cmRefresher is created only when
            // there are keys to regenerate; while it stays null, regeneration is skipped and
            // afterAllDone gets null.
            final CacheManager cmFlusher = new CacheManager(myICS);
            CacheManager cmRefresher = null;
            cmFlusher.streamResults(true);
            if (null != invalKeys && invalKeys.size() > 0) {
                cmFlusher.setPagesByID(myICS, _toStrAr(invalKeys));
            } else {
                log.debug("invalidKeys is null or empty");
            }
            if (regenKeys.size() > 0) {
                cmRefresher = new CacheManager(myICS);
                cmRefresher.streamResults(true);
                cmRefresher.setPagesByID(myICS, _toStrAr(regenKeys));
            }

            // Sees only the pages selected by cmFlusher, not those of the date-based flusher
            // created below.
            this.beforeFlush(myICS, cmFlusher.getSelectedPages());
            if (log.isDebugEnabled()) {
                _logSelectedPages(getMessenger(), cmFlusher.getSelectedPages(), "FLUSHING ");
            }
            getMessenger().setLastAction(
                    "Flushing " + cmFlusher.getSelectedPages().size() + " pages for "
                            + ((null != invalKeys) ? invalKeys.size() : "0") + " items from CS Cache");

            getMessenger().setLastAction("Flushing following items: " + invalKeys);
            // the flush by cached date is only done when EhCache is not in use
            CacheManager[] cmFlushers = null;
            // Without EhCache, a second manager selects pages by cached date relative to the
            // publish start. It is placed first in the array, so it runs before the key-based
            // flusher in both flush loops.
            if (!CacheHelper.USEEHCACHE) {
                CacheManager cmFlusherByDate = new CacheManager(myICS);
                cmFlusherByDate.setByCachedDate(myICS, false,
                        com.ralbevex.cs.core.db.Util.formatJdbcDate(startPubDate));
                cmFlushers = new CacheManager[] { cmFlusherByDate, cmFlusher };
            } else {
                cmFlushers = new CacheManager[] { cmFlusher };
            }
            // Shared across all flushers and only ever changed from true to false; once false, the
            // regeneration step is skipped.
            boolean hasPages = true;
            for (CacheManager cm : cmFlushers) {
                if (cm != null) {
                    log.debug("Flushing CS Engine after publish.");

                    // Execute cache manager flush using CacheManager
                    ftStatusCode cmResult = cm.flushCSEngine(myICS, 2);
                    log.debug("Finished flushing CS engine after publish.");

                    if (cmResult != null) {
                        // The loop walks the chain of results in cmResult until setNextError
                        // returns false, so every entry is examined.
                        do {
                            // A -16 or -30 result is only logged as a warning, and any such reason
                            // other than "No blobs found matching criteria" clears hasPages. Other
                            // negative ids are logged as errors without stopping the job.
                            if (cmResult.getErrorID() == -16 || cmResult.getErrorID() == -30) {
                                log.warn(cmResult.getReason());
                                if (!"No blobs found matching criteria".equalsIgnoreCase(cmResult.getReason())) {
                                    hasPages = false;
                                }
                            } else if (cmResult.getErrorID() < 0) {
                                log.error("Error from " + cmResult.getCommand()
                                        + " of content server and satellite server. Error: " + cmResult.getErrorID()
                                        + "," + cmResult.getReason() + "," + cmResult.getParams() + " for session "
                                        + getMessenger().getJobId());
                            }
                        } while (cmResult.setNextError());
                    }
                }

            }

            getMessenger().setProgress((int) (completedSavesFraction * 30));

            // Regeneration runs after the Content Server flush and before the Satellite Server
            // flush, and only if the flush results left hasPages true.
            if (null != cmRefresher && hasPages) {

                beforeRegen(myICS, cmRefresher.getSelectedPages());
                if (log.isDebugEnabled()) {
                    _logSelectedPages(getMessenger(), cmRefresher.getSelectedPages(), "REGEN ");
                }
                log.debug("Refreshing CS engine for pages that had been built for Satelite Server");

                int refresherMode = 3;
                getMessenger().setLastAction(
                        "Refreshing " + cmRefresher.getSelectedPages().size() + " pages for " + regenKeys.size()
                                + " items for CS Cache");
                ftStatusCode cmResult = cmRefresher.refreshCSEngine(myICS, refresherMode);

                log.debug("Finished refreshing CS engine after publish.");
                // Results are walked as in the flush loop, except that nothing here changes
                // hasPages.
                if (cmResult != null) {
                    do {
                        if (cmResult.getErrorID() == -16 || cmResult.getErrorID() == -30) {
                            log.warn(cmResult.getReason());
                        } else if (cmResult.getErrorID() < 0) {
                            // log it
                            log.error("Error from " + cmResult.getCommand()
                                    + " of content server and satellite server. Error: " + cmResult.getErrorID() + ","
                                    + cmResult.getReason() + "," + cmResult.getParams() + " for session "
                                    + getMessenger().getJobId());
                        }
                    } while (cmResult.setNextError());
                }
            }

            getMessenger().setProgress((int) (completedSavesFraction * 60));

            // Second pass over the same managers and their selections, now flushing Satellite
            // Server engines. Its results are only logged and do not affect later steps.
            for (CacheManager cm : cmFlushers) {
                if (cm != null) {
                    log.debug("Flushing Satellite Server(s) after publish.");
                    // Execute cache manager flush using the cache manager.
                    ftStatusCode cmResult = cm.flushSSEngines(myICS);
                    log.debug("Finished flushing Satellite Server(s) after publish.");

                    if (cmResult != null) {
                        do {
                            if (cmResult.getErrorID() == -16 || cmResult.getErrorID() == -30) {
                                log.warn(cmResult.getReason());
                            } else if (cmResult.getErrorID() < 0) {
                                log.error("Error from " + cmResult.getCommand()
                                        + " of content server and satellite server. Error: " + cmResult.getErrorID()
                                        + "," + cmResult.getReason() + "," + cmResult.getParams() + " for session "
                                        + getMessenger().getJobId());
                            }
                        } while (cmResult.setNextError());
                    }
                }
            }
            // Receives the original asset list, not the read-only view given to beforeSelect, and
            // null for regenPages when no refresher was created.
            afterAllDone(myICS, assets, invalKeys, regenKeys, cmFlusher.getSelectedPages(), cmRefresher != null ? cmRefresher
                    .getSelectedPages() : null);
            getMessenger().setLastAction("Cleaning up AssetPublishList");
            // Cleaned only on the path that flushed; the "Nothing to flush" branch skips it.
            AssetUtil.cleanUpAPL(myICS, getMessenger().getJobId());
        } else {
            getMessenger().setLastAction("Nothing to flush");
        }
        // Reached on both branches. A fraction below 1.0 ends with 'C' when cancelled or 'F'
        // otherwise, while a full fraction ends with 'D'.
        getMessenger().setProgress((int) (completedSavesFraction * 100));
        if (completedSavesFraction < 1.0) {
            getMessenger().setLastAction("Done flushing pages for those assets that were saved");
            if (getMessenger().isCancelled()) {
                getMessenger().setStatus('C');
            } else {
                getMessenger().setStatus('F');
            }
        } else {
            getMessenger().setLastAction("Done");
            getMessenger().setStatus('D');
        }
        log.debug("Post-publish page cache management complete.");
    }

    /**
     * Each page becomes its own last-action entry prefixed by action, e.g. "FLUSHING " plus the
     * page; called only when debug logging is on.
     */
    private static void _logSelectedPages(Messenger messenger, final Collection<String> pages, final String action) {
        for (String page : pages) {
            messenger.setLastAction(action + page);
        }
    }

    /**
     * Both ASSET and TAGS resources are cast to AssetId. The LinkedHashSet drops duplicates while
     * keeping first-seen order.
     */
    private static List<AssetId> _getAssetIds(final ResourceGroupCollection rgc) {
        final Set<AssetId> assets = new LinkedHashSet<AssetId>();
        for (final ResourceGroup rg : rgc.getGroups()) {
            for (final ResourceId res : rg.getResources()) {
                if (ResourceType.ASSET.equals(res.getType()) || ResourceType.TAGS.equals(res.getType()))
                    assets.add((AssetId) res.getResourceId());
            }
        }
        return new ArrayList<AssetId>(assets);
    }

    /**
     * Each TAGS resource is cast to ResourceData whose data is a list of Tag. Names are
     * deduplicated in first-seen order, so a tag on two resources yields one "tag-" key.
     */
    private static List<String> _getTagNames(final ResourceGroupCollection rgc) {
        final Set<String> names = new LinkedHashSet<String>();
        for (final ResourceGroup rg : rgc.getGroups()) {
            for (final ResourceId res : rg.getResources()) {
                if (ResourceType.TAGS.equals(res.getType())) {
                    final ResourceData resD = (ResourceData) res;
                    for (Tag t : (List<Tag>) (List) resD.getData()) {
                        names.add(t.getName());
                    }
                }
            }
        }
        return new ArrayList<String>(names);
    }

    /**
     * The keys listed in here will be excluded from the regenerate Key list.
     * You can disable regeneration for any side-effects keys of an asset publish
     * through the xcelerate.donotregenerate property.
     * 
     * @param flushList
     *            - The flushList or the full list of flushable keys.
     * @param doNotRegenerateVals
     *            - the list of skip directives; "*" disables regeneration
     *            completely, directives starting with "unknowndeps" remove that
     *            exact key, otherwise keys ending with a directive are skipped
     * @return as filtered list of keys which will get regenerated
     */
    @SuppressWarnings("unchecked")
    private static List _getRegenerateList(final Collection flushList, final Collection doNotRegenerateVals) {
        if (doNotRegenerateVals.contains("*")) {
            // no need to do further processing
            log.debug("Page re-generation completely disabled by " + "xcelerate.donotregenerate" + " property.");
            // The "*" check comes first, so no other directive matters once it is present.
            return Collections.EMPTY_LIST;
        }
        // Filtering a copy leaves the caller's flush list with all its keys for the flush step.
        final ArrayList result = new ArrayList();
        if (null != flushList) {
            result.addAll(flushList);
        }
        StringBuffer debugMsg = null;
        if (log.isDebugEnabled()) {
            debugMsg = new StringBuffer("Page regeneration disabled by ");
            debugMsg.append("xcelerate.donotregenerate").append(" property for the following keys: ");
        }

        // Example: keys ["asset-12:Article","unknowndeps:Article","unknowndeps","tag-news"] with
        // directives {"Article","unknowndeps"}. "Article" removes the first two by suffix, and
        // "unknowndeps" removes only the exact plain key, leaving ["tag-news"].
        for (final Iterator i = doNotRegenerateVals.iterator(); i.hasNext();) {
            final String skipDirective = (String) i.next();
            if (debugMsg != null) {
                debugMsg.append(skipDirective).append(", ");
            }
            // Exact-match removal, so a directive "unknowndeps:Article" removes that key but not
            // "asset-12:Article".
            if (skipDirective.startsWith("unknowndeps")) {
                // remove this literal
                result.remove(skipDirective);
            } else {
                // Removal goes through the iterator so the list can be changed while it is being
                // traversed.
                for (final Iterator j = result.iterator(); j.hasNext();) {
                    final String id = (String) j.next();
                    if (id.endsWith(skipDirective)) {
                        j.remove();
                    }
                }
            }
        }
        if (debugMsg != null) {
            log.debug(debugMsg.toString());
        }
        return result;
    }

    /**
     * A null list gives null. Otherwise toArray fills the presized array in list order.
     */
    private static String[] _toStrAr(final List in) {
        if (null == in)
            return null;
        final String[] ret = new String[in.size()];
        in.toArray(ret);
        return ret;
    }

    /**
     * Default does nothing. invalKeys may be null here when no keys were produced.
     */
    protected void beforeSelect(ICS ics, Collection<String> invalKeys, Collection<String> regenKeys,
            Collection<AssetId> assetIds) {

    }

    /**
     * Default does nothing. It runs before either flush pass.
     */
    protected void beforeFlush(ICS ics, Collection<String> pagesToFlush) {

    }

    /**
     * Runs only when a refresher exists and hasPages stayed true.
     */
    protected void beforeRegen(ICS ics, Collection<String> pagesToRegen) {

    }

    /**
     * Runs after the Satellite Server flush and before the asset publish list cleanup, and never
     * on the "Nothing to flush" path.
     */
    protected void afterAllDone(ICS ics, List<AssetId> assetIds, Collection<String> invalKeys,
            Collection<String> regenKeys, Collection<String> flushedPages, Collection<String> regenPages) {

    }
}

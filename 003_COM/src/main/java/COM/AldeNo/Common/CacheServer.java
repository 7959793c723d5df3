/*
 * Runs one cache-cleanup pass. execute first handles a frozen cache by managing an event through
 * the event engine and stopping. Otherwise it decides whether a forced full flush is allowed, then
 * flushes pages and blobs in that order inside a VM-wide lock. Page flushing uses either the
 * ehcache PageCache or the classic system-page table, chosen by CacheHelper.USEEHCACHE, and always
 * ends by purging old invalidation-memory records. The spage, sitem and site helpers are created
 * on demand during the run and released by closeConnections, which the finally block always
 * reaches.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Cache.AbstractSysPage;
import COM.AldeNo.Cache.CacheHelper;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Cache.ISysPage;
import COM.AldeNo.Cache.SysItem;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.PageCache;
import com.ralbevex.cache.ehcache.PageCacheProvider;
import com.ralbevex.cs.core.db.Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CacheServer extends ftAppLogic {
    /**
     * lock serializing CacheServer runs within the VM
     */
    private static final Integer lock = new Integer(0);
    /**
     * Created only on the classic page-flush path; destroyed in closeConnections when non-null.
     */
    private ISysPage spage = null;
    /**
     * Created on first use in flushBlobs and reused if this instance flushes blobs again.
     */
    private SysItem sitem = null;
    /**
     * Set only when the "all" parameter triggers the privilege check.
     */
    private SiteCatalog site = null;
    private CacheManager cm = null;
    private static final String sBlobKeyCol = "blobkey";
    /**
     * Default for bs.bCacheTimeout; any value of -1 or below makes a non-forced blob flush return
     * before touching the inventory.
     */
    private static final String BCACHE_TIMEOUT_DEFAULT = "-1";

    /**
     * Constructor
     * 
     * @param rqo the request object to use
     */
    public CacheServer(IFTRequest rqo) {
        super(rqo);
    }

    /**
     * Constructor
     * 
     * @param app the ftAppLogic to copy
     */
    public CacheServer(ftAppLogic app) {
        super(app);
    }

    @Override
    public final String alias() {
        return "CacheServer";
    }

    @Override
    public void execute() {
        init();
        try {
            if (getGenericLog().isDebugEnabled()) {
                logInput();
            }

            // A frozen cache flushes nothing: only the event is managed and the shutdown is
            // reported.
            if (freezeCache()) {
                IFEventEngine ee = iRequestObject.CreateEventEngine(this);
                ee.ManageEvent(5, "CacheServer", null);
                dump("Cache frozen, CacheServer shutdown.");
            } else {
                // Decided before entering the lock, so the login and privilege check never run
                // while the lock is held.
                boolean bFlushAll = doUserOverride();

                synchronized (lock) { // make sure there is only one CacheServer
                    // per vm
                    flushPages(bFlushAll);
                    flushBlobs(bFlushAll);
                }
            }
        } finally {
            // Runs even if flushing throws, so every helper created during the run is destroyed.
            closeConnections();
        }
    }

    /**
     * Returns true only when the request has an "all" parameter and accEngine.hasprivs grants the
     * checked privilege on the site catalog. A missing parameter yields false silently; a missing
     * privilege yields false with an info log and a dumped message.
     */
    private boolean doUserOverride() {
        boolean bOverride = false;
        if (param("all") != null) {
            // force-flushing everything requires the matching site privilege
            overrideContainerBackedSessions(false);
            // Login failures are swallowed; the privilege check below decides with whatever
            // identity is then in place.
            try {
                checkLogin();
            } catch (Exception ignore) {
            }
            site = new SiteCatalog(this);
            if (accEngine.hasprivs(8, site)) {
                bOverride = true;
            } else {
                String msg = "CacheServer : No access allowed for requested action. (Force-flush all pages.)";
                getPageCacheLog().info(msg);
                dump(msg);
            }
        }

        return bOverride;
    }

    private void flush(boolean all) {
        try {
            String date;

            if (all) {
                date = "$$any$$";
            } else {
                date = Util.formatJdbcDate(new java.util.Date());
                dump("CacheServer flushing expired pages as of " + date);
            }
            cm.setByCachedDate(getICS(), true, date);
            cm.flushCSEngine(getICS(), 2);
        } catch (Exception e) {
            getPageCacheLog().error("CacheServer exception flushing cache ", e);
        }
    }

    /**
     * Deletes all pages or only those expired as of now from SystemPageCache, which the content
     * server serves them from; on the ehcache path a forced run also clears the PageCache, when
     * there is one.
     */
    private void flushPages(boolean all) {
        PageCache cache = CacheHelper.USEEHCACHE && all ? PageCacheProvider.getCache() : null;
        if (cache != null) {
            cache.clear();
        }
        flushPages_classic(all);
        // always invoke invalidation memory cleaning at the end.
        _purgeInvalidationmemory();
    }

    /**
     * Records in invalidation memory older than cs.invalMemWindow seconds (72 hours by default) are cleaned.
     */
    private void _purgeInvalidationmemory() {
        // 259200 seconds is the 72-hour default; it stays in force when the property is missing,
        // since parsing null also throws NumberFormatException, or when the value is not a number.
        long imWindow = 259200;
        try {
            imWindow = Long.parseLong(getProperty("cs.invalMemWindow"));
        } catch (NumberFormatException ignore) {
            // use the default
        }
        // The window is converted to milliseconds: with the default, the cutoff is 259,200,000 ms
        // before now.
        long before = System.currentTimeMillis() - (imWindow * 1000);

        EHCacheInvalidationMemory invalMem = new EHCacheInvalidationMemory(this);
        invalMem.deleteInvalidationsBefore(new Date(before));
    }

    private void flushPages_classic(boolean all) {
        try {
            spage = AbstractSysPage.getSysPage(this);
            String date;

            // "$$any$$" asks deleteOldPages for every page; otherwise the current time in JDBC
            // date form is the cutoff.
            if (all) {
                date = "$$any$$";
                dump("CacheServer flushing all pages.");
            } else {
                date = Util.formatJdbcDate(new java.util.Date());
                dump("CacheServer flushing expired pages as of " + date);
            }
            spage.deleteOldPages(date);
        } catch (Exception e) {
            getPageCacheLog().error("Exception in cacheserver.", e);
        }
    }

    private void flushBlobs(boolean all) {
        String since = " ";

        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        if (all) {
            since = "$$any$$";
            dump("CacheServer flushing all blobs.");
        } else {
            // The timeout is read only on non-forced runs; with the default "-1" no blob inventory
            // is cleaned.
            int bTimeOut = kvStore.getValue("bs.bCacheTimeout", BCACHE_TIMEOUT_DEFAULT).toInteger();
            if (bTimeOut <= -1) {
                return; // not to flush blobs
            }
            // else, bs.bCacheTimeout specifies age of blob(s) to be flushed
            Date date = new java.util.Date(System.currentTimeMillis() - 60L
                    * bTimeOut);

            // The cutoff is now minus 60L * bTimeOut milliseconds, computed in long; for a value
            // of 30 it is 1800 ms before now.
            since = Util.formatJdbcDate(date);

        }

        if (null == sitem) {
            // won't have to recreate sitem if it is already
            // instantiated
            sitem = new SysItem(this);
        }

        // Honored only on the non-forced path; a forced flush deletes inventory rows regardless.
        boolean bRetainInventory = "true".equals(
                kvStore.getValue("cs.manage.expired.blob.inventory", "false").toString());

        if (all) {
            // the blob request cache, whose blobs need no inventory record, is emptied first
            if (iRequestObject.GetBlobRequestCacher() != null)
                iRequestObject.GetBlobRequestCacher().ClearCache(this);
            /*
             * flush each blob in the inventory through BlobServer, then remove its inventory record
             */
            FResultSet frs = sitem.lookupBlobsByAge(since, true);
            // The "$$any$$" lookup supplies every blob key to flush; a null result ends the forced
            // flush without doing anything.
            if (frs == null) {
                return;
            }

            try {
                Map blobArgs = new HashMap();
                FTValList ftval = new FTValList();
                ICS ics = getICS();
                int rowcount = frs.getRowCount();

                // Result-set rows are 1-based, so the loop runs from 1 through rowcount.
                for (int row = 1; row <= rowcount; row++) {
                    frs.setRow(row);
                    String sBlobKey = frs.getStringValue(sBlobKeyCol);
                    // The argument list, map and ICS error number are reset for each row, so one
                    // blob's arguments or error code never carry into the next.
                    ftval.clear();
                    blobArgs.clear();
                    ics.ClearErrno();
                    ftUtil.seedTo(sBlobKey, blobArgs, true);
                    // Whatever seedTo stored under blobtable is moved to flushblobtable before the
                    // arguments go to BlobServer.
                    String blobtable = (String) blobArgs.remove("blobtable");
                    blobArgs.put("flushblobtable", blobtable);
                    ftval.putAll(blobArgs);
                    // call BlobServer, passing in the args seeded from the blob key
                    if (!ics.BlobServer(ftval, null, null)) {
                        getBlobLog().error(
                                "\n Error flushing blob (" + sBlobKey + ") error no :"
                                        + ics.GetErrno());
                    } else {
                        getBlobLog().debug("Blobs were flushed from cache and inventory is now being flushed");
                        // The inventory row is deleted only after BlobServer reports success; a
                        // failed flush leaves the row for a later run.
                        if (!sitem.deleteByBlobKey(sBlobKey, null)) {
                            getBlobLog().error("Exception deleting blob " + sBlobKey + " from table "
                                    + sitem.getName());
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception ends the loop, and rows not yet processed are left for a later
                // run.
                getBlobLog().error("Exception reading blobkeys into BlobCache", exception);
            }
        } else {
            try {
                // Non-forced runs touch the inventory table only when cs.recordBlobInventory is
                // true, which is the default, and then pass the cutoff computed above to
                // deleteOldBlobs.
                if ((kvStore.getValue("cs.recordBlobInventory", "true").toBoolean())) {
                    if (bRetainInventory) {
                        getBlobLog().debug("Blobs were flushed from cache but inventory is being retained");

                    } else {
                        getBlobLog().debug("Blobs were flushed from cache and inventory is now being flushed");
                        if (!sitem.deleteOldBlobs(since)) {
                            getBlobLog().error("Exception deleting old blobs from table " + sitem.getName());
                        }
                    }
                }
            } catch (Exception e) {
                getBlobLog().error("Exception", e);
            }
        }
    }

    /**
     * Calls the parent first, then destroys each helper this run created; helpers still null were
     * never created.
     */
    @Override
    public void closeConnections() {
        super.closeConnections();
        if (spage != null) {
            spage.destroy();
        }
        if (sitem != null) {
            sitem.destroy();
        }
        if (site != null) {
            site.destroy();
        }
    }
}

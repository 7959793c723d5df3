/*
 * Flushes and regenerates cached pages on this server (the CS engine) and on the Satellite
 * Servers. A manager first selects what to act on, either by the ids of the items the pages depend
 * on (setPagesByID) or by the cached date of the pages (setByCachedDate), then flushes or
 * refreshes the CS engine and flushes the SS engines. The pages are looked up in and removed from
 * the system page table, which the content server serves them from; with ehcache the ids are also
 * invalidated through the invalidation memory. Each action answers an ftStatusCode, which is also
 * streamed to the response when streamResults(true) is set. The static Record methods record an
 * item or blob on the page now being built.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftStatusCode;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.ehcache.PageCacheProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheManager
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.cache.page");

	/** the date given to setByCachedDate that selects every page */
	public static final String ANY_DATE = "$$any$$";

	private static final String ITEMLIST = "COM.AldeNo.Interfaces.IItemList";

	private final Satellite[] satellites;
	private boolean stream = false;
	private String[] ids = null;
	private String date = null;
	private Collection<String> selected = Collections.emptyList();

	/**
	 * A manager for the Satellite Servers of the SystemSatellite table of this ContentServer.
	 */
	public CacheManager(ICS ics)
	{
		this(Satellite.getAll(ics));
	}

	public CacheManager(ICS ics, SystemSatellite sysSat)
	{
		this(sysSat.get());
	}

	private CacheManager(Set all)
	{
		satellites = all == null ? new Satellite[0] : (Satellite[]) all.toArray(new Satellite[all.size()]);
	}

	/**
	 * Records that the page now being built depends on the item.
	 */
	public static void RecordItem(ICS ics, String id)
	{
		Object o = ics.GetObj(ITEMLIST);
		if (o instanceof IItemList)
			((IItemList) o).recordItem(ics, id);
	}

	/**
	 * Records that the page now being built streams the blob, which depends on the item.
	 */
	public static void RecordBlobItem(ICS ics, String id, String blobKey)
	{
		Object o = ics.GetObj(ITEMLIST);
		if (o instanceof IItemList)
			((IItemList) o).recordBlob(ics, id, blobKey);
	}

	/**
	 * @return true when a Satellite Server made the request
	 */
	public static boolean clientIsSS(ICS ics)
	{
		return ((CS) ics).getManager().clientIsSS();
	}

	/**
	 * When true each status is streamed to the response as well as returned.
	 */
	public void streamResults(boolean b)
	{
		stream = b;
	}

	/**
	 * Selects the pages that depend on one of the items.
	 */
	public void setPagesByID(ICS ics, String[] itemIds)
	{
		ids = itemIds;
		date = null;
		ISysPage spage = sysPage(ics);
		try {
			selected = spage.getPagesByItems(itemIds);
		} finally {
			spage.destroy();
		}
	}

	/**
	 * Selects the pages by date: with bExpired those expired as of the JDBC date, else those
	 * cached since it; ANY_DATE selects every page.
	 */
	public void setByCachedDate(ICS ics, boolean bExpired, String jdbcDate)
	{
		ids = null;
		date = jdbcDate;
		ISysPage spage = sysPage(ics);
		try {
			selected = spage.getPagesByDate(bExpired, jdbcDate);
		} finally {
			spage.destroy();
		}
	}

	/**
	 * @return the cache keys of the selected pages of the system page table
	 */
	public Collection<String> getSelectedPages()
	{
		return selected;
	}

	/**
	 * Removes the selected pages from this server's cache. The mode is one of CacheHelper._cs
	 * (pages built for browsers), _ss (pages built for Satellite Servers), _both or _existing.
	 */
	public ftStatusCode flushCSEngine(ICS ics, int mode)
	{
		ftStatusCode status = new ftStatusCode();
		status.setCommand(CacheHelper.sFlushCSEngine);
		if (CacheHelper.USEEHCACHE) {
			if (ids != null && ids.length > 0) {
				new PageCacheInvalidationMemory(new EHCacheInvalidationMemory(ics))
						.addInvalidations(new InvalidationData(Arrays.asList(ids), System.currentTimeMillis()));
			} else if (ANY_DATE.equals(date) && PageCacheProvider.getCache() != null) {
				PageCacheProvider.getCache().clear();
			}
		}
		int n = 0;
		ISysPage spage = sysPage(ics);
		try {
			for (String key : selected) {
				if (wanted(key, mode) && spage.deletePage(key))
					n++;
			}
		} finally {
			spage.destroy();
		}
		if (n == 0) {
			status.setError(-16);
			status.setResult("failure");
			status.setReason(CacheHelper.noPages);
		} else {
			success(status, "Flushed " + n + " pages");
		}
		return result(ics, status);
	}

	/**
	 * Flushes the selected pages and builds them again on this server, as the mode asks: for
	 * browsers (_cs), for Satellite Servers (_ss), both, or as each cache key says (_existing).
	 */
	public ftStatusCode refreshCSEngine(ICS ics, int mode)
	{
		ftStatusCode flushed = flushCSEngine(ics, CacheHelper._existing);
		if (flushed.getErrorID() < 0)
			return flushed;
		ftStatusCode status = new ftStatusCode();
		status.setCommand(CacheHelper.sRefreshCSEngine);
		int n = 0;
		for (String key : selected) {
			FTValList args = Utilities.getParams(key);
			String pagename = (String) args.remove("pagename");
			if (pagename == null)
				continue;
			if (mode == CacheHelper._existing) {
				n += regen(ics, pagename, args);
				continue;
			}
			if (mode == CacheHelper._cs || mode == CacheHelper._both) {
				args.remove(CacheHelper.SS_CLIENT_INDICATOR);
				n += regen(ics, pagename, args);
			}
			if (mode == CacheHelper._ss || mode == CacheHelper._both) {
				args.setValString(CacheHelper.SS_CLIENT_INDICATOR, "true");
				n += regen(ics, pagename, args);
			}
		}
		success(status, "Refreshed " + n + " pages");
		return result(ics, status);
	}

	/**
	 * Flushes the selected pages, or the pages that depend on the selected items, on every
	 * Satellite Server.
	 */
	public ftStatusCode flushSSEngines(ICS ics)
	{
		if (satellites.length == 0) {
			ftStatusCode status = new ftStatusCode();
			status.setCommand(CacheHelper.sFlushSSEngines);
			status.setError(-30);
			status.setResult("failure");
			status.setReason(CacheHelper.noSSEngines);
			return result(ics, status);
		}
		String tags = selected.isEmpty() ? null : CacheHelper.genPageTags(ics, selected.toArray(new String[selected.size()]));
		String deps = ids == null ? "" : CacheHelper.depsToString(Arrays.asList(ids));
		return CacheHelper.postRefresh(satellites, tags, deps, stream ? ics : null);
	}

	private int regen(ICS ics, String pagename, FTValList args)
	{
		if (ics.ReadPage(pagename, args) != null)
			return 1;
		log.warn("Unable to regenerate page " + pagename + " " + args);
		return 0;
	}

	/**
	 * @return whether the page of the cache key is one the mode acts on
	 */
	private static boolean wanted(String key, int mode)
	{
		if (mode != CacheHelper._cs && mode != CacheHelper._ss)
			return true;
		boolean ss = "true".equals(Utilities.getParams(key).get(CacheHelper.SS_CLIENT_INDICATOR));
		return ss == (mode == CacheHelper._ss);
	}

	private static ISysPage sysPage(ICS ics)
	{
		ftAppLogic app = ((CS) ics).getManager();
		ISysPage spage = AbstractSysPage.getSysPage(app);
		spage.grab();
		return spage;
	}

	private static void success(ftStatusCode status, String reason)
	{
		status.setError(1);
		status.setResult("success");
		status.setReason(reason);
	}

	private ftStatusCode result(ICS ics, ftStatusCode status)
	{
		if (stream)
			ics.StreamEvalBytes(status.getString());
		ftStatusCode result = new ftStatusCode();
		result.setFromData(status.getString());
		return result;
	}
}

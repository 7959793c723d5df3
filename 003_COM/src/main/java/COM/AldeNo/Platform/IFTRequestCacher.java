/*
 * Declares what a request cache offers the engine: setting cache criteria, serving a request from
 * cache, adding, fetching and removing single entries keyed by an FTValList, deleting or clearing
 * the cache, and error handling. PlatformFactory.getRequestCacher returns implementations of it.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;

import java.util.List;

public interface IFTRequestCacher {

	public boolean SetCacheCriteria (final ftAppLogic appLogic, final String cacheName, final int timeOut, final int flags);
	
	public boolean ServeFromCache(final ftAppLogic appLogic, final FTValList ftValList, final List httpHeaders, final List smartGuidList);
	
	public void DeleteCache(final ftAppLogic appLogic);
	
	public String AddToCache(final ftAppLogic appLogic, final FTValList ftValList, final FTCachedResponse cachedResponse);

	public void RemoveFromCache(final ftAppLogic appLogic, final FTValList ftValList);
	
	public void ClearCache(final ftAppLogic appLogic);
	
	public void ErrorHandler(final ftAppLogic appLogic);

	public FTCachedResponse getFromCache(final ftAppLogic appLogic, final FTValList ftValList);
}

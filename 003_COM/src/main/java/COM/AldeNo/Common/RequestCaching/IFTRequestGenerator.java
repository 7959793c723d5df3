/*
 * An application logic whose responses the request cache manager keeps: it names its request
 * cacher, command, criteria and cache settings, checks the flush and serve privileges, and
 * generates a response (to the request, or in memory for the cache).
 */
package COM.AldeNo.Common.RequestCaching;

import COM.AldeNo.Errors.RequestCacheError;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Platform.IFTRequestCacher;

import java.util.List;

public interface IFTRequestGenerator
{
	public void loadProperties();

	public void requestInit();

	public void requestExit();

	public IFTRequestCacher getRequestCacher() throws RequestCacheError;

	public FTRequestCacheCommand getRequestCacheCommand() throws RequestCacheError;

	public boolean useSecurity();

	public boolean useCache();

	public int getCacheSize();

	public int getCacheTimeout();

	public String getCacheCriteria();

	public String getCriteriaKey();

	public FTValList getCriteria() throws RequestCacheError;

	/**
	 * The header lists are live: headers added to them go with the response.
	 */
	public List getHeaderNames();

	public List getHeaderValues();

	public boolean hasFlushPrivs();

	public boolean hasServePrivs();

	public FTCachedResponse generateResponse(IFTRequest iRequest, boolean bGetResponse) throws RequestCacheError;

	public FTCachedResponse generateResponseInMemory() throws RequestCacheError;
}

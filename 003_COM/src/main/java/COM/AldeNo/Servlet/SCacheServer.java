/*
 * The servlet of the cache server (page cache commands): each request is served by a new
 * CacheServer.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.CacheServer;
import COM.AldeNo.Common.ftAppLogic;

public class SCacheServer extends FTServlet
{
	protected ftAppLogic newAppLogic(FRequestObj rqo)
	{
		return new CacheServer(rqo);
	}
}

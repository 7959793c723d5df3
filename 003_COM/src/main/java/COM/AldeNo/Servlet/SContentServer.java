/*
 * The servlet of the content server (pages): each request is served by a new ContentServer.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;

public class SContentServer extends FTServlet
{
	protected ftAppLogic newAppLogic(FRequestObj rqo)
	{
		return new ContentServer(rqo);
	}
}

/*
 * The servlet of the blob server (binary column values): each request is served by a new
 * BlobServer.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.BlobServer;
import COM.AldeNo.Common.ftAppLogic;

public class SBlobServer extends FTServlet
{
	protected ftAppLogic newAppLogic(FRequestObj rqo)
	{
		return new BlobServer(rqo);
	}
}

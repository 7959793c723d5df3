/*
 * The servlet at /Satellite, where satellite links point (the resolved URLs of web references, the
 * pages and blobs of the satellite tags): a request naming a blob table (blobtable, blobkey,
 * blobwhere, blobcol and the blob headers, as BlobServer takes them) is served by the blob server,
 * any other (pagename and its arguments) by the content server.
 */
package com.ralbevex.satellite;

import COM.AldeNo.Common.BlobServer;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Servlet.FRequestObj;
import COM.AldeNo.Servlet.FTServlet;

public class SatelliteServer extends FTServlet
{
	protected ftAppLogic newAppLogic(FRequestObj rqo)
	{
		return rqo.getParameterMap().containsKey("blobtable") ? new BlobServer(rqo) : new ContentServer(rqo);
	}
}

/*
 * The servlet of the catalog manager (catalog and session commands): each request is served by
 * a new CatalogManager.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.CatalogManager;
import COM.AldeNo.Common.ftAppLogic;

public class SCatalogManager extends FTServlet
{
	protected ftAppLogic newAppLogic(FRequestObj rqo)
	{
		return new CatalogManager(rqo);
	}
}

/*
 * The servlet of the debug server (pages run under the element debugger): each request is
 * served by a new DebugServer.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.DebugServer;
import COM.AldeNo.Common.ftAppLogic;

public class SDebugServer extends FTServlet
{
	protected ftAppLogic newAppLogic(FRequestObj rqo)
	{
		return new DebugServer(rqo, false);
	}
}

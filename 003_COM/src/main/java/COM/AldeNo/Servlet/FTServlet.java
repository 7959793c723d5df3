/*
 * Base class of the content server's servlets. Each request is wrapped in an FRequestObj, handed
 * to the application logic the subclass names (the content server, the catalog manager, the blob
 * server, ...), executed, its collected results sent, and closed again. The first servlet to
 * start records the web application's root folder, which getPath returns to code that must find
 * the installation without a request.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.ContentServerException;
import COM.AldeNo.Common.ContentServerException.ErrorCode;
import COM.AldeNo.Common.ftAppLogic;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class FTServlet extends HttpServlet
{
	private static final Log log = LogFactory.getLog("oracle.wcsites");

	/**
	 * Root folder of the web application, set by the first servlet initialized; null until then.
	 */
	private static String s_sPath = null;

	/**
	 * @return the servlet path recorded at start up, or null when no servlet has started
	 */
	public static String getPath()
	{
		return s_sPath;
	}

	public void init(ServletConfig config) throws ServletException
	{
		super.init(config);
		synchronized (FTServlet.class) {
			if (s_sPath == null) {
				s_sPath = config.getServletContext().getRealPath("/");
			}
		}
	}

	/**
	 * Builds the application logic that serves one request.
	 * @param rqo the request object of this request
	 * @return the application logic to execute
	 */
	protected abstract ftAppLogic newAppLogic(FRequestObj rqo);

	protected void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		FRequestObj rqo = FRequestObj.newInstance(this, req, res, getPath(), getServletContext());
		try {
			ftAppLogic app = newAppLogic(rqo);
			rqo.Share(app);
			app.execute();
			// text the application logic collected rather than streamed (catalog manager pages)
			rqo.StreamResult(app.getResults());
			rqo.FlushPipe();
		} catch (Exception exception) {
			log.error("Exception executing " + getClass().getName(), exception);
			if (!res.isCommitted()) {
				res.sendError(status(exception));
			}
		} finally {
			rqo.close();
		}
	}

	/**
	 * @return the HTTP status of a failure: 404 for a page or blob that is not found, 405 for a
	 *         method not allowed, 500 for anything else
	 */
	private static int status(Exception e)
	{
		ErrorCode code = e instanceof ContentServerException ? ((ContentServerException) e).getErrorCode() : null;
		if (code == ErrorCode.PAGE_NOT_FOUND || code == ErrorCode.BLOB_NOT_FOUND)
			return HttpServletResponse.SC_NOT_FOUND;
		if (code == ErrorCode.METHOD_NOT_ALLOWED)
			return HttpServletResponse.SC_METHOD_NOT_ALLOWED;
		return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
	}
}

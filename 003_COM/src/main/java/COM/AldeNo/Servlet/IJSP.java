/*
 * A deployed JSP page as the JSP manager holds it: it counts the requests running it, so that a
 * rewrite or release that arrives meanwhile waits for the last of them.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Interfaces.IJSPObject;

public interface IJSP extends IJSPObject {

	/**
	 * A request starts running the page.
	 */
	public void use();

	/**
	 * A request finished running the page.
	 */
	public void done();

	/**
	 * Removes the deployed page.
	 */
	public void release();
}

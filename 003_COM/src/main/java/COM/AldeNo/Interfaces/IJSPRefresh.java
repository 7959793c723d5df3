/*
 * Hook, named by the cs.jsprefresh property, that the JSP manager calls after it wrote a page so
 * that the servlet container reloads it.
 */
package COM.AldeNo.Interfaces;

public interface IJSPRefresh {

	/**
	 * @param sPage URI of the page that was written
	 */
	public void refresh(String sPage);
}

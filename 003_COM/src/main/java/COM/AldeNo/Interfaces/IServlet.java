/*
 * Exposes the servlet container's request, response and servlet objects, so code that holds only
 * an ICS can reach the raw servlet API through getIServlet.
 */
package COM.AldeNo.Interfaces;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.javatools.annotations.Exported;

/**
 * a generic interface utilized by ics for getting some of the servlet containers
 * base interfaces - HttpServletRequest + HttpServletResponse, and
 * HttpServlet - for the main servlet.
 *
 */

@Exported
public interface IServlet {

	public HttpServletRequest getServletRequest();
	public HttpServletResponse getServletResponse();
	public HttpServlet getServlet();

}

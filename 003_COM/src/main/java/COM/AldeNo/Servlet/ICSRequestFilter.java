/*
 * Gives a request that no content server servlet serves (the REST API) its content server
 * context: a request object registered with IPSRegistry for the thread while the request runs,
 * whose ICS the services reach through IPSRegistry (made and logged in on first use), closed again
 * when the request ends.
 */
package COM.AldeNo.Servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ICSRequestFilter implements Filter
{
	private ServletContext context;

	public void init(FilterConfig config) throws ServletException
	{
		context = config.getServletContext();
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
		throws IOException, ServletException
	{
		FRequestObj rqo = FRequestObj.newInstance(null, (HttpServletRequest) req, (HttpServletResponse) res,
				context.getRealPath("/"), context);
		try {
			chain.doFilter(req, res);
		} finally {
			rqo.close();
		}
	}

	public void destroy()
	{
	}
}

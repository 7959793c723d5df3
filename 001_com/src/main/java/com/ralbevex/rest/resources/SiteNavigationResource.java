/*
 * Returns the navigation tree of a site.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.NavigationBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Whole-site counterpart of PageNavigationResource; both obtain a NavigationBean from the same
 * navigation service.
 */
@Path("/sites/{sitename}/navigation")
public class SiteNavigationResource extends BaseResource<NavigationBean> {

	/**
	 * Calls getSiteNavigation without a page identifier, e.g. GET /sites/Home/navigation passes
	 * only "Home".
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSiteNavigation(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<NavigationBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getNavigationService().getSiteNavigation(getContext(), sitename);
		} catch (ServiceException e) {
			// Logs the end time on failure as well.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

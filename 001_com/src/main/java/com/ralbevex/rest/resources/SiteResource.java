/*
 * Returns one site with its enabled asset types and users.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SiteBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Matches /sites/{sitename} exactly; deeper paths such as /sites/{sitename}/types are routed to
 * their own resource classes.
 */
@Path("/sites/{sitename}")
public class SiteResource extends BaseResource<SiteBean> {

	/**
	 * Delegates to the site service's getSite; the same service also backs SiteTypesResource,
	 * SiteUserResource and SiteUsersResource.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSite(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<SiteBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getSiteService().getSite(getContext(), sitename);
		} catch (ServiceException e) {
			// Ends the timing, then rethrows unchanged.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

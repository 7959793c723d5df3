/*
 * Lists the sites.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SitesBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Root of the /sites tree; the method binds no parameters.
 */
@Path("/sites")
public class SitesResource extends BaseResource<SitesBean> {

	/**
	 * Only the request context is passed to getSites; no path or query value is read here.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSites() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<SitesBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getSitesService().getSites(getContext());
		} catch (ServiceException e) {
			// Logs the end time on failure, then rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

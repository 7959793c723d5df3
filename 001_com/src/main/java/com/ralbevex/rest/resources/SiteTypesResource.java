/*
 * Lists the asset types enabled on a site.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.EnabledTypesBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Types for one site, at /sites/{sitename}/types, as opposed to TypesResource at /types, which
 * takes no site.
 */
@Path("/sites/{sitename}/types")
public class SiteTypesResource extends BaseResource<EnabledTypesBean> {

	/**
	 * Served by the site service's getEnabledTypes, not by the type service, and returns an
	 * EnabledTypesBean.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getEnabledTypes(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<EnabledTypesBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getSiteService().getEnabledTypes(getContext(), sitename);
		} catch (ServiceException e) {
			// Ends the timing on failure and rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

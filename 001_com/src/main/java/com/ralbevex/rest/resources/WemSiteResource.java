/*
 * Returns the applications of a site with the roles that reach each of them.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.WemSiteBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Distinct from SiteResource: this is /wem/sites/{sitename}, served by the WEM site service and
 * returning a WemSiteBean.
 */
@Path("/wem/sites/{sitename}")
public class WemSiteResource extends BaseResource<WemSiteBean> {

	/**
	 * Shares the method name getSite with SiteResource, but the two are separate classes on
	 * different paths.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSite(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<WemSiteBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getWemSiteService().getSite(getContext(), sitename);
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

/*
 * Searches the assets of all types within one site; the query parameters carry the search.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Site-wide search; unlike SiteAssetsResource, no type segment is bound, so the call is not
 * limited to one asset type.
 */
@Path("/sites/{sitename}/search")
public class SiteGlobalAssetsResource extends BaseResource<AssetsBean> {

	/**
	 * Calls searchSiteGlobalAssets with only the context and sitename, and the resulting
	 * AssetsBean goes through generateResponse.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response searchSiteGlobalAssets(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetsSearchService().searchSiteGlobalAssets(getContext(), sitename);
		} catch (ServiceException e) {
			// Closes the timing, then rethrows to the exception mapping.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

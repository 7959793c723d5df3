/*
 * Searches the assets of all types across all sites; the query parameters carry the search.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Unlike AssetsResource, this path names no asset type, so searchGlobalAssets gets nothing but the
 * call's context.
 */
@Path("/search")
public class GlobalAssetsResource extends BaseResource<AssetsBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response searchGlobalAssets() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetsSearchService().searchGlobalAssets(getContext());
		} catch (ServiceException e) {
			// Logging the end time on this path too keeps each started timing paired with an end
			// entry when the service fails with a ServiceException.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

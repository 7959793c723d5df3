/*
 * Searches the assets of one type across all sites; the query parameters carry the search.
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
 * The assettype segment is taken from the URL, so GET /types/Product/search calls searchAssets
 * with assettype "Product"; query parameters are not bound here, and only the asset type and the
 * call's context are passed on.
 */
@Path("/types/{assettype}/search")
public class AssetsResource extends BaseResource<AssetsBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response searchAssets(@PathParam("assettype") String assettype) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetsSearchService().searchAssets(getContext(), assettype);
		} catch (ServiceException e) {
			// A ServiceException is logged as ended and rethrown unchanged, so a
			// BadRequestException from the search still becomes a 400.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

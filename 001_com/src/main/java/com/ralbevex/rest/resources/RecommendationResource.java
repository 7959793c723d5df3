/*
 * Returns the assets a recommendation of a site gives for the current visitor.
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
 * Root resource under the engage branch: GET /engage/site/S/recommendations/R binds sitename "S"
 * and recommendation "R", which reach the recommendation service unchanged.
 */
@Path("/engage/site/{sitename}/recommendations/{recommendation}")
public class RecommendationResource extends BaseResource<AssetsBean> {

	/**
	 * The logStartTime/logEndTime pair brackets both the service call and the building of the
	 * Response.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getRecommendedAssets(@PathParam("sitename") String sitename, @PathParam("recommendation") String recommendation) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getRecommendationService().getRecommendedAssets(getContext(), sitename, recommendation);
		} catch (ServiceException e) {
			// Closes the timing on failure too, then rethrows the same exception so a JAX-RS
			// exception mapper such as ServiceExceptionMapper sets the status from its HTTP error
			// code.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

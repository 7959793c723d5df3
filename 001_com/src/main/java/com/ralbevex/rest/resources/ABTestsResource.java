/*
 * JAX-RS resource that lists the A/B tests of one site by passing the site name to the A/B test
 * service and turning the result into a response. It uses the same timing pattern as the
 * single-test resource.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ABTestsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * @uri.path sites/{sitename}/abtests/
 */
@Path("/resources/v1/sites/{sitename}/abtests")
public class ABTestsResource extends BaseResource<ABTestsBean> {
	/**
	 * @http.method get
	 */
	@GET
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response getABTests(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<ABTestsBean> resp = null;
		try {
			// A ServiceException is rethrown after the timing is closed, so an exception mapper
			// decides the HTTP status.
			resp = BeanLookup.getInstance().getABTestService().getABTests(getContext(), sitename);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

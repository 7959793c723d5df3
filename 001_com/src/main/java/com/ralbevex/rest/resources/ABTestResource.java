/*
 * JAX-RS resource that reads or updates one A/B test of a site. Each handler asks the A/B test
 * service, obtained from the Spring lookup, for a result and turns it into an HTTP response with
 * generateResponse. Timing starts before the service call and ends on both the success path and
 * the failure path.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ABTest;
import com.ralbevex.rest.beans.AssetBean;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * @uri.path sites/{sitename}/abtests/{abtestid}/
 */
@Path("/resources/v1/sites/{sitename}/abtests/{abtestid}")
public class ABTestResource extends BaseResource<AssetBean> {
	/**
	 * @http.method get
	 */
	@GET
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response getABTest(@PathParam("sitename") String sitename,
			@PathParam("abtestid") String abtestid) throws ServiceException {
		// The start value is passed to logEndTime on every exit, including when the service
		// throws, so each request has a matching end.
		long t0 = logStartTime();
		RESTResponse<AssetBean> resp = null;
		try {
			// Both path values are passed to the service unchanged, and the returned bean is
			// rendered as XML or JSON.
			resp = BeanLookup.getInstance().getABTestService().getABTestAsset(getContext(), sitename, abtestid);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}

	/**
	 * Only the site name and the request body reach the service. The {abtestid} path value is not
	 * read by this handler.
	 */
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response updateABTestState(@PathParam("sitename") String sitename,
									  ABTest abTest) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getABTestService().updateABTestState(getContext(), sitename, abTest);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

/*
 * Returns the segments of a site the current visitor belongs to.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ListKeyValuePairs;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * The single template value, e.g. "Home" for /engage/site/Home/segments, goes to the segment
 * service along with the request context.
 */
@Path("/engage/site/{sitename}/segments")
public class SegmentResource extends BaseResource<ListKeyValuePairs> {

	/**
	 * Produces a ListKeyValuePairs bean, the same type VisitorHistoryResource returns, rendered in
	 * the format the Accept header asks for.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSegments(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<ListKeyValuePairs> resp = null;
		try {
			resp = BeanLookup.getInstance().getSegmentService().getSegments(getContext(), sitename);
		} catch (ServiceException e) {
			// Ends the timing on failure as well, then rethrows the same exception object.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

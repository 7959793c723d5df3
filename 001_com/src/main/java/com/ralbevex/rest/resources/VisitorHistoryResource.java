/*
 * Returns the recorded history of the current visitor.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ListKeyValuePairs;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Engage endpoint without any template values; the visitor is not identified in the path.
 */
@Path("/engage/visitor/history")
public class VisitorHistoryResource extends BaseResource<ListKeyValuePairs> {

	/**
	 * The visitor history service gets only the request context and yields a ListKeyValuePairs,
	 * the same bean type SegmentResource uses.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getVisitorHistory() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<ListKeyValuePairs> resp = null;
		try {
			resp = BeanLookup.getInstance().getVisitorHistoryService().getVisitorHistory(getContext());
		} catch (ServiceException e) {
			// Closes the timing on failure and rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

/*
 * Lists the configurations of the search indexes.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.IndexConfigsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/indexes")
public class IndexesResource extends BaseResource<IndexConfigsBean> {

	/**
	 * Same service-call pattern as the single-index resource, but through a separate indexes
	 * service that returns the whole list.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getIndexes() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<IndexConfigsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getIndexesService().getIndexes(getContext());
		} catch (ServiceException e) {
			// The end time is logged before the rethrow, so the exception's mapper, not this
			// method, builds the error response while the timing stays complete.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

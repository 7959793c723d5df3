/*
 * Returns the configuration of one search index.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.IndexConfigBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * indexname is the last path segment, so GET /indexes/main passes "main" to the index service; the
 * bare /indexes is served by IndexesResource.
 */
@Path("/indexes/{indexname}")
public class IndexResource extends BaseResource<IndexConfigBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getIndex(@PathParam("indexname") String indexname) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<IndexConfigBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getIndexService().getIndex(getContext(), indexname);
		} catch (ServiceException e) {
			// Rethrowing after logging keeps the ServiceException's own type, which decides the
			// status: NotFoundException maps to 404, BadRequestException to 400.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

/*
 * Lists the names of the ACLs defined on the system.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AclsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * GET /acls lands here and is passed whole to the ACLs service with the call's context.
 */
@Path("/acls")
public class ACLResource extends BaseResource<AclsBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getACLs() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AclsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getACLsService().getACLs(getContext());
		} catch (ServiceException e) {
			// Timing is logged before the rethrow so failed calls are timed too; the exception
			// then goes to the JAX-RS mapper for its type.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

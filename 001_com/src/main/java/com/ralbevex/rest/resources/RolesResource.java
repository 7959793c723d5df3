/*
 * Lists the roles defined on the system.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.RolesBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Collection resource at /roles that binds no path values, so the roles service receives only the
 * request context.
 */
@Path("/roles")
public class RolesResource extends BaseResource<RolesBean> {

	/**
	 * The RolesBean comes back wrapped in a RESTResponse, which generateResponse converts to XML
	 * or JSON.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getRoles() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<RolesBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getRolesService().getRoles(getContext());
		} catch (ServiceException e) {
			// Closes the timing before the exception leaves through JAX-RS exception mapping.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

/*
 * Lists, for each role, the sites on which users hold it (what depends on the role).
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.WemRoleDependenciesBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Parameterless endpoint under /wem; nothing in the URL narrows the result to particular roles.
 */
@Path("/wem/roledependencies")
public class WemRoleDependenciesResource extends BaseResource<WemRoleDependenciesBean> {

	/**
	 * Returns the WemRoleDependenciesBean built by getRoleDependencies from the request context
	 * alone, converted to XML or JSON.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getRoleDependencies() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<WemRoleDependenciesBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getWemRoleDependenciesService().getRoleDependencies(getContext());
		} catch (ServiceException e) {
			// The error path ends the timing before rethrowing.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

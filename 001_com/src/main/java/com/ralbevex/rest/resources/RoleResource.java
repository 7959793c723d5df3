/*
 * Returns one role.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.RoleBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Serves a single role named by the last path segment, e.g. GET /roles/admin passes "admin" as
 * rolename.
 */
@Path("/roles/{rolename}")
public class RoleResource extends BaseResource<RoleBean> {

	/**
	 * Fetches the RoleBean through the role service with the request context, then lets
	 * generateResponse turn the RESTResponse into the HTTP response.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getRole(@PathParam("rolename") String rolename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<RoleBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getRoleService().getRole(getContext(), rolename);
		} catch (ServiceException e) {
			// Logged before rethrowing so failed lookups also record an end time.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

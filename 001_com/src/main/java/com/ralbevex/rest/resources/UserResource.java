/*
 * Returns one user with the user's sites, ACLs and groups.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Single user by name, e.g. /users/u1 passes "u1"; unlike SiteUserResource, no site is bound.
 */
@Path("/users/{username}")
public class UserResource extends BaseResource<UserBean> {

	/**
	 * Looks the user up through the user service, the same service that UserDefResource uses.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getUser(@PathParam("username") String username) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<UserBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getUserService().getUser(getContext(), username);
		} catch (ServiceException e) {
			// Ends the timing on failure, then rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

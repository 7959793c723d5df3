/*
 * Lists the users.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UsersBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Collection resource at /users; WemUsersResource serves a separate list at /wem/users.
 */
@Path("/users")
public class UsersResource extends BaseResource<UsersBean> {

	/**
	 * Passes only the context to the users service and returns the UsersBean it produces.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getUsers() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<UsersBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getUsersService().getUsers(getContext());
		} catch (ServiceException e) {
			// Logs the end time, then rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

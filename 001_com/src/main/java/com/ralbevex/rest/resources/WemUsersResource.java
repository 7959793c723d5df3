/*
 * Lists the users with their groups.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.WemUsersBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * List at /wem/users, separate from UsersResource at /users, with its own service and
 * WemUsersBean.
 */
@Path("/wem/users")
public class WemUsersResource extends BaseResource<WemUsersBean> {

	/**
	 * Only the request context reaches getUsers on the WEM users service.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getUsers() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<WemUsersBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getWemUsersService().getUsers(getContext());
		} catch (ServiceException e) {
			// Closes the timing, then rethrows unchanged.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

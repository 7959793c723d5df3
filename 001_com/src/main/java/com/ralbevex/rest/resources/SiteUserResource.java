/*
 * Returns one user of a site with the user's roles there.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SiteUserBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Two template values: /sites/Home/users/u1 binds sitename "Home" and username "u1".
 */
@Path("/sites/{sitename}/users/{username}")
public class SiteUserResource extends BaseResource<SiteUserBean> {

	/**
	 * Looks the user up through the site service scoped to that site; UserResource at
	 * /users/{username} goes through the user service instead.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSiteUser(@PathParam("sitename") String sitename, @PathParam("username") String username) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<SiteUserBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getSiteService().getSiteUser(getContext(), sitename, username);
		} catch (ServiceException e) {
			// The error path logs the end time before rethrowing.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

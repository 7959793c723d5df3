/*
 * Lists the users of a site with their roles there.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SiteUsersBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Collection counterpart of SiteUserResource; a trailing username segment routes the request there
 * instead.
 */
@Path("/sites/{sitename}/users")
public class SiteUsersResource extends BaseResource<SiteUsersBean> {

	/**
	 * Calls getSiteUsers on the site service with the context and sitename and returns the
	 * resulting SiteUsersBean.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSiteUsers(@PathParam("sitename") String sitename) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<SiteUsersBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getSiteService().getSiteUsers(getContext(), sitename);
		} catch (ServiceException e) {
			// Closes the timing started on entry, then rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

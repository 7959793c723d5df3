/*
 * Lists the user groups.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.GroupsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/groups")
public class GroupsResource extends BaseResource<GroupsBean> {

	/**
	 * Query parameters are not bound here; only the context is passed to the groups service.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getGroups() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<GroupsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getGroupsService().getGroups(getContext());
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		// The RESTResponse is converted only after the service returns, and the end time is logged
		// after that, so the timing includes building the response.
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

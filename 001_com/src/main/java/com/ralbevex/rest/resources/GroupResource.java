/*
 * Returns one user group with its members.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.GroupBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * The literal /groups belongs to GroupsResource; any single further segment, such as
 * /groups/editors, matches this template and sets groupname to "editors".
 */
@Path("/groups/{groupname}")
public class GroupResource extends BaseResource<GroupBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getGroup(@PathParam("groupname") String groupname) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<GroupBean> resp = null;
		try {
			// If the service throws NotFoundException, it is rethrown below and
			// NotFoundExceptionMapper turns it into a 404 with an error bean.
			resp = BeanLookup.getInstance().getGroupsService().getGroup(getContext(), groupname);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

/*
 * Returns the definition of the user attributes.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserDefBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Parameterless endpoint at /userdef backed by the user service.
 */
@Path("/userdef")
public class UserDefResource extends BaseResource<UserDefBean> {

	/**
	 * The same user service also serves UserResource; here only the context is passed, to
	 * getUserDef.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getUserDef() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<UserDefBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getUserService().getUserDef(getContext());
		} catch (ServiceException e) {
			// Closes the timing on failure and rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

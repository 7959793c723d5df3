/*
 * Lists the locales the current user prefers on each site.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserLocalesBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Bound to /userlocales with no template values, so the user in question is not named in the URL.
 */
@Path("/userlocales")
public class UserLocalesResource extends BaseResource<UserLocalesBean> {

	/**
	 * The locales service receives only the request context and returns a UserLocalesBean.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getUserLocales() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<UserLocalesBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getUserLocalesService().getUserLocales(getContext());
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

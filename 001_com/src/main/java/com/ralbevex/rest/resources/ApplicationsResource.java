/*
 * Lists the applications registered with the system.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ApplicationsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/applications")
public class ApplicationsResource extends BaseResource<ApplicationsBean> {

	/**
	 * JAX-RS picks XML or JSON from the Accept header; a client accepting neither gets a 406
	 * before this method runs.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getApplications() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<ApplicationsBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getApplicationsService().getApplications(getContext());
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		// Only a call whose service returned without throwing reaches here; generateResponse turns
		// the RESTResponse into the JAX-RS Response before the end time is logged.
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

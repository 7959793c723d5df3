/*
 * Returns the time zones the system offers.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.TimezoneBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Parameterless endpoint at /timezone, served by the system service.
 */
@Path("/timezone")
public class TimezoneResource extends BaseResource<TimezoneBean> {

	/**
	 * Returns the TimezoneBean that getTimezone builds from the request context, as XML or JSON
	 * depending on the Accept header.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getTimezone() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<TimezoneBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getSystemService().getTimezone(getContext());
		} catch (ServiceException e) {
			// The error path ends the timing and rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

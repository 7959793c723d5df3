/*
 * Reads a named counter (GET), or adds an increment to it and returns the latest total (POST).
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.CounterBean;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * One class serves both methods on /counters/{name}; each looks up the counter service anew
 * through BeanLookup and logs start and end times around the call.
 */
@Path("/counters/{name}")
public class CounterResource extends BaseResource<CounterBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getCounter(@PathParam("name") String name) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<CounterBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getCounterService().getCounter(getContext(), name);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}

	/**
	 * The body is unmarshalled from XML or JSON, according to Content-Type, into the counter
	 * parameter; any other content type gets a 415 from JAX-RS before this runs.
	 */
	@POST
	@Consumes({ "application/xml", "application/json" })
	@Produces({ "application/xml", "application/json" })
	public Response updateCounter(@PathParam("name") String name, CounterBean counter) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<CounterBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getCounterService().updateCounter(getContext(), name, counter);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		// The service's result goes out through generateResponse just as for GET, so both methods
		// answer with the same bean type.
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

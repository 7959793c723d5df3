/*
 * Returns one mobile device with its capabilities and device groups.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.DeviceBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * JAX-RS URL-decodes the name path segment before it reaches getDevice, so a request for
 * /devices/a%20b looks up the device "a b".
 */
@Path("/devices/{name}")
public class DeviceResource extends BaseResource<DeviceBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getDevice(@PathParam("name") String name) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<DeviceBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getDeviceService().getDevice(getContext(), name);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		// logEndTime runs after the response is built, so the logged time covers generating it as
		// well as the service call.
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

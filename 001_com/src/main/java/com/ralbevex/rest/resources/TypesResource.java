/*
 * Lists the asset types with their subtypes.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetTypesBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Top of the /types tree; binds no path values.
 */
@Path("/types")
public class TypesResource extends BaseResource<AssetTypesBean> {

	/**
	 * Gets the type list from getTypeServices() with only the request context and wraps it via
	 * generateResponse.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getTypes() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetTypesBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getTypeServices().getTypes(getContext());
		} catch (ServiceException e) {
			// Ends the timing, then lets the exception propagate.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

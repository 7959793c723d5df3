/*
 * Returns the definition of one subtype of an asset type.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetTypeBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * A request to /types/T/subtypes/S binds assettype "T" and subtype "S", passed in that order to
 * getSubtype.
 */
@Path("/types/{assettype}/subtypes/{subtype}")
public class TypeSubtypeResource extends BaseResource<AssetTypeBean> {

	/**
	 * Returns an AssetTypeBean, the same bean TypeResource returns, so a subtype comes back in the
	 * same shape as a type.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSubtype(@PathParam("assettype") String assettype, @PathParam("subtype") String subtype) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetTypeBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getTypeService().getSubtype(getContext(), assettype, subtype);
		} catch (ServiceException e) {
			// Logs the end time, then rethrows.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

/*
 * Returns one named association of an asset of a site.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssociationBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Deepest asset path here: /sites/S/types/T/assets/7/associations/A yields sitename "S", assettype
 * "T", id "7" and associationname "A".
 */
@Path("/sites/{sitename}/types/{assettype}/assets/{id}/associations/{associationname}")
public class SiteAssetAssociationResource extends BaseResource<AssociationBean> {

	/**
	 * Passes all four values, in URL order, to the asset service's getAssociation; the id is
	 * handed over as a String without any parsing in this method.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getAssociation(@PathParam("sitename") String sitename, @PathParam("assettype") String assettype, @PathParam("id") String id, @PathParam("associationname") String associationname) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssociationBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetService().getAssociation(getContext(), sitename, assettype, id, associationname);
		} catch (ServiceException e) {
			// The timing is closed before the rethrow so the error path still logs an end time.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

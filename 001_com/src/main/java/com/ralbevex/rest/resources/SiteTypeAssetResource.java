/*
 * Returns, updates (PUT or POST of the bean) and deletes one asset of a site.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetBean;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Single-asset resource with GET, PUT, POST and DELETE handlers on one template, e.g.
 * /sites/S/types/T/assets/7.
 */
@Path("/sites/{sitename}/types/{assettype}/assets/{id}")
public class SiteTypeAssetResource extends BaseResource<AssetBean> {

	/**
	 * Reads the asset through the asset service; all three path values arrive as Strings.
	 */
	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getAsset(@PathParam("sitename") String sitename, @PathParam("assettype") String assettype, @PathParam("id") String id) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetService().getAsset(getContext(), sitename, assettype, id);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}

	/**
	 * JAX-RS unmarshals the request body, JSON or XML according to Content-Type, into the
	 * AssetBean before this method runs.
	 */
	@PUT
	@Consumes({ "application/json", "application/xml" })
	@Produces({ "application/xml", "application/json" })
	public Response putAsset(@PathParam("sitename") String sitename, @PathParam("assettype") String assettype, @PathParam("id") String id, AssetBean asset) throws ServiceException {
		// PUT reuses the POST handler as a plain Java call, so both verbs reach the same service
		// method and the timing is logged only once.
		return updateAsset(sitename, assettype, id, asset);
	}

	/**
	 * Sends the path values and the bean to the asset service's updateAsset; the id from the URL
	 * is passed separately from anything the bean itself carries.
	 */
	@POST
	@Consumes({ "application/json", "application/xml" })
	@Produces({ "application/xml", "application/json" })
	public Response updateAsset(@PathParam("sitename") String sitename, @PathParam("assettype") String assettype, @PathParam("id") String id, AssetBean asset) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetService().updateAsset(getContext(), sitename, assettype, id, asset);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}

	/**
	 * Deletes through the asset service; the result is still typed as an AssetBean response and
	 * goes through generateResponse like the other handlers.
	 */
	@DELETE
	@Produces({ "application/xml", "application/json" })
	public Response deleteAsset(@PathParam("sitename") String sitename, @PathParam("assettype") String assettype, @PathParam("id") String id) throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<AssetBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetService().deleteAsset(getContext(), sitename, assettype, id);
		} catch (ServiceException e) {
			// Each handler closes its own timing before rethrowing.
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

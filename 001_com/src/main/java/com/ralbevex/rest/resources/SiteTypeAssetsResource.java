/*
 * Creates an asset of the path's type in the path's site from a posted JSON or XML bean. The
 * bean's id is overwritten, the bean goes to the asset service, and the reply is 201 with the
 * created bean as body. Its Location is the request URL plus the last segment of the returned id.
 * Elapsed time is logged on success and before a service failure is rethrown.
 */
package com.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetBean;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

@Path("/sites/{sitename}/types/{assettype}/assets")
public class SiteTypeAssetsResource extends BaseResource<AssetBean> {

	public SiteTypeAssetsResource() {
		super();
	}

	@POST
	@Consumes({ "application/json", "application/xml" })
	public Response createAsset(@PathParam("sitename") String sitename, @PathParam("assettype") String assettype,
			AssetBean asset) throws ServiceException {
		long t0 = this.logStartTime();
		// Any client-sent id is replaced, so the id the service sees always begins with the asset
		// type from the path.
		asset.setId(assettype + ":0");
		RESTResponse<AssetBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getAssetService().createAsset(this.getContext(), sitename, asset);
		} catch (ServiceException e) {
			this.logEndTime(t0);
			throw e;
		}
		Response.ResponseBuilder result = null;
		AssetBean assetBean = resp.getBean();
		String longAssetId = assetBean.getId();
		// Example: a returned id "Article:1234" splits into ["Article", "1234"], giving "1234"; an
		// id with no colon is used whole.
		String[] assetIdArr = longAssetId.split(":");
		String assetId = assetIdArr[assetIdArr.length - 1];
		String servletRequestURL = Utilities.getRequestUrl(servletRequest).toString();
		// Without the slash, ".../assets" + "1234" would fuse into ".../assets1234" instead of
		// ".../assets/1234".
		if (!servletRequestURL.endsWith("/")) {
			servletRequestURL += "/";
		}
		try {
			result = Response.created(new URI(servletRequestURL + assetId));
		} catch (URISyntaxException e) {
			if (logger.isWarnEnabled())
				logger.warn("Unexpected exception: ", e);
		}

		result.entity(assetBean);

		Response r = result.build();
		this.logEndTime(t0);
		return r;
	}

}

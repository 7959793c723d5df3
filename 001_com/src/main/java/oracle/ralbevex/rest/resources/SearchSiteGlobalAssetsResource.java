/*
 * Handles GET and OPTIONS requests on the asset search path for one site. GET hands the request
 * context and the site name to the injected PublicAssetsSearchService, passing null as the third
 * argument. It turns the returned RESTResponse into an HTTP response with generateResponse. Every
 * exit path, normal or exceptional, closes the timing started by logStartTime with logEndTime
 * before it returns or throws. OPTIONS returns no body, only a describedby Link header that points
 * at the metadata-catalog counterpart of the request URL.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;

import oracle.ralbevex.rest.service.PublicAssetsSearchService;
import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

@Path("/resources/v1/search/sites/{siteName}/assets")
public class SearchSiteGlobalAssetsResource extends BaseResource<CollectionResourceMap> {

	private final PublicAssetsSearchService publicAssetsSearchService;

	@Inject
	public SearchSiteGlobalAssetsResource(final PublicAssetsSearchService publicAssetsSearchService) {
		this.publicAssetsSearchService = publicAssetsSearchService;
	}

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getAssets(@PathParam("siteName") final String siteName) throws Exception {
		long t0 = logStartTime();
		RESTResponse<CollectionResourceMap> resp = null;
		try {
			resp = publicAssetsSearchService.getAssets(getContext(), siteName, null);
		} catch (RESTException e) {
			logEndTime(t0);
			// The service's own RESTException keeps its status and detail and only gains the full
			// request URL as its problem instance before it is rethrown.
			e.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
			throw e;
		} catch (Exception e) {
			logEndTime(t0);
			// Any other failure is turned into a 500 RESTException that carries the cause's
			// localized message as detail, so callers always see one error type.
			throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
					"Internal Server Error").setDetail(e.getLocalizedMessage())
							.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode())
							.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
		}
		// This is reached only when the service returned without throwing, so resp has been
		// assigned here.
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}

	@OPTIONS
	public Response getMetadataCatalogLink() {
		long t0 = logStartTime();
		ResponseBuilder responseBuilder = Response.ok();
		// split only at the first "search" so a site name containing it stays intact
		String[] requestURLParts = Utilities.getRequestUrl(getContext().getServletRequest()).toString().split("search", 2);
		// Example: with ".../resources/v1/search/sites/S/assets" the two parts are
		// ".../resources/v1/" and "/sites/S/assets", which gives
		// ".../resources/v1/metadata-catalog/search/sites/S/assets"; the class path puts "search"
		// in every matched URL, so the split always returns two parts.
		String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/search").concat(requestURLParts[1]);
		responseBuilder.link(metaDataCatalogLink, "describedby");
		Response response = responseBuilder.build();
		logEndTime(t0);
		return response;
	}

}

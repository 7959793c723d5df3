/*
 * Handles asset search limited to one asset type. GET passes the assetType path value, with null
 * for the site, to PublicAssetsSearchService and returns the resulting collection. OPTIONS answers
 * with a Link header pointing to the matching metadata-catalog URL. Errors follow the same
 * RESTException handling as the other resources, and both methods log elapsed time.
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

import oracle.ralbevex.rest.service.PublicAssetsSearchService;
import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

@Path("/resources/v1/search/types/{assetType}/assets")
public class SearchAssetsResource extends BaseResource<CollectionResourceMap> {
    private final PublicAssetsSearchService publicAssetsSearchService;

    @Inject
    public SearchAssetsResource(final PublicAssetsSearchService publicAssetsSearchService) {
        this.publicAssetsSearchService = publicAssetsSearchService;
    }
	
    @GET
    @Produces( {"application/xml", "application/json" })
	public Response getAssets(@PathParam("assetType") final String assetType) throws Exception {
        final long t0 = logStartTime();
        RESTResponse<CollectionResourceMap> resp = null;
        try {
        	// The null site argument is what separates this type-only search from
        	// SearchSiteAssetsResource, which passes both values.
        	resp = publicAssetsSearchService.getAssets(getContext(), null, assetType);
        } catch (RESTException e) {
            logEndTime(t0);
            e.setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
            throw e;
        } catch ( final Exception e ) {
            logEndTime(t0);
            throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1", "Internal Server Error")
                .setDetail(e.getLocalizedMessage()).setHttpStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                .setProblemInstance(Utilities.getRequestUrl(getContext().getServletRequest()).toString());
        }
        final Response r = generateResponse(resp);
        logEndTime(t0);
        return r;
    }
    
	@OPTIONS
	public Response getMetadataCatalogLink() {
		final long t0 = logStartTime();
		Response.ResponseBuilder responseBuilder = Response.ok();
		// Splitting on search turns .../resources/v1/search/types/Article/assets into
		// .../resources/v1/ and /types/Article/assets. These are rejoined around
		// metadata-catalog/search to give
		// .../resources/v1/metadata-catalog/search/types/Article/assets.
		String[] requestURLParts = Utilities.getRequestUrl(getContext().getServletRequest()).toString().split("search");
		String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/search").concat(requestURLParts[1]);
		// rel describedby tells the client where the description of this resource is served.
		responseBuilder.link(metaDataCatalogLink, "describedby");
		Response response = responseBuilder.build();    
		logEndTime(t0);
		return response;
	}
}

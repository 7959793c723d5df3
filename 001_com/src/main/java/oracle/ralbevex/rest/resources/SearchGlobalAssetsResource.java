/*
 * Handles the unrestricted asset search. GET calls PublicAssetsSearchService with null for both
 * site and asset type and returns the collection. OPTIONS returns a Link header with rel
 * describedby to the metadata-catalog counterpart of the request URL. Exceptions become
 * RESTException with the request URL as problem instance, and timing is logged on each exit.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.service.PublicAssetsSearchService;
import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

@Path("/resources/v1/search/assets")
public class SearchGlobalAssetsResource extends BaseResource<CollectionResourceMap> {
    private final PublicAssetsSearchService publicAssetsSearchService;

    @Inject
    public SearchGlobalAssetsResource(final PublicAssetsSearchService publicAssetsSearchService) {
        this.publicAssetsSearchService = publicAssetsSearchService;
    }
	
    @GET
    @Produces( {"application/xml", "application/json" })
	public Response getAssets() throws Exception {
        final long t0 = logStartTime();
        RESTResponse<CollectionResourceMap> resp = null;
        try {
        	// Passing null for both site and type is the only difference from the type-specific
        	// and site-specific variants of this resource.
        	resp = publicAssetsSearchService.getAssets(getContext(), null, null);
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
		// For .../resources/v1/search/assets the split yields .../resources/v1/ and /assets. The
		// result is .../resources/v1/metadata-catalog/search/assets, the URL that
		// DescriptionCatalogResource and MetadataCatalogResource map for global search.
		String[] requestURLParts = Utilities.getRequestUrl(getContext().getServletRequest()).toString().split("search");
		String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/search").concat(requestURLParts[1]);
		responseBuilder.link(metaDataCatalogLink, "describedby");
		Response response = responseBuilder.build();    
		logEndTime(t0);
		return response;
	}
}

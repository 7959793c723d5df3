/*
 * Handles asset search within one site and one asset type. GET passes both path values to
 * PublicAssetsSearchService and returns the resulting collection. OPTIONS returns a describedby
 * Link header built from the request URL. Exceptions from the search become RESTException carrying
 * the request URL, with a generic 500 for anything that is not already a RESTException.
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

@Path("/resources/v1/search/sites/{siteName}/types/{assetType}/assets")
public class SearchSiteAssetsResource extends BaseResource<CollectionResourceMap> {
    private final PublicAssetsSearchService publicAssetsSearchService;

    @Inject
    public SearchSiteAssetsResource(final PublicAssetsSearchService publicAssetsSearchService) {
        this.publicAssetsSearchService = publicAssetsSearchService;
    }
	
    @GET
    @Produces( {"application/xml", "application/json" })
	public Response getAssets(@PathParam("siteName") final String siteName, @PathParam("assetType") final String assetType) throws Exception {
        final long t0 = logStartTime();
        RESTResponse<CollectionResourceMap> resp = null;
        try {
        	// Unlike the sibling search resources, neither argument is null here. Both come from
        	// URL path segments, which JAX-RS only matches when they hold at least one character.
        	resp = publicAssetsSearchService.getAssets(getContext(), siteName, assetType);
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
		// For .../resources/v1/search/sites/mysite/types/Article/assets the parts are
		// .../resources/v1/ and /sites/mysite/types/Article/assets. The link then becomes
		// .../resources/v1/metadata-catalog/search/sites/mysite/types/Article/assets.
		String[] requestURLParts = Utilities.getRequestUrl(getContext().getServletRequest()).toString().split("search");
		String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/search").concat(requestURLParts[1]);
		responseBuilder.link(metaDataCatalogLink, "describedby");
		Response response = responseBuilder.build();    
		logEndTime(t0);
		return response;
	}
}

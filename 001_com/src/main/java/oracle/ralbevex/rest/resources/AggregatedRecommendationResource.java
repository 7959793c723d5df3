/*
 * Serves the items of a named recommendation for a site under /aggregates. GET turns totalResults
 * into a boolean, forwards it with the path and query values to AggregatedRecommendationService,
 * and wraps the returned CollectionResourceMap with generateResponse. OPTIONS returns a
 * describedby Link to the matching metadata-catalog URL. Service failures are rethrown as
 * RESTException tagged with the request URL.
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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.service.AggregatedRecommendationService;
import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

/**
 * A fat resource for recommendations
 */
@Path("/resources/v1/aggregates/{siteName}/engage/recommendation/{recommendationName}/items")
public class AggregatedRecommendationResource extends BaseResource<CollectionResourceMap>
{
    /**
     * Set once by the injecting constructor and used only by the GET method.
     */
    private final AggregatedRecommendationService aggregatedRecommendationService;

    @Inject
    public AggregatedRecommendationResource(AggregatedRecommendationService aggregatedRecommendationService)
    {
        this.aggregatedRecommendationService = aggregatedRecommendationService;
    }

    /**
     * The visitorid query parameter is bound to visitorAlias; offset and limit stay strings and
     * are passed through unparsed.
     */
    @GET
    @Produces({"application/json"})
    public Response getRecommendationAsset(@PathParam("siteName") String siteName,
                                           @PathParam("recommendationName") String recommendationName,
                                           @QueryParam("assetDepth") String assetDepth,
                                           @QueryParam("fields") String fields,
                                           @QueryParam("expand") String expand,
                                           @QueryParam("offset") String offset,
                                           @QueryParam("limit") String limit,
                                           @QueryParam("segments") String segments,
                                           @QueryParam("links") String links,
                                           @QueryParam("visitorid") String visitorAlias,
                                           @QueryParam("totalResults") String totalResults,
                                           @QueryParam("profileName") String profileName) throws RESTException
    {
        long t0 = logStartTime();
        // Stays null only if the service call throws, and in that case the method exits through a
        // catch block.
        RESTResponse<CollectionResourceMap> resp = null;
        try
        {
            // Boolean.parseBoolean yields true only for true in any letter case, so an absent
            // totalResults, yes or 1 all become false.
            resp = aggregatedRecommendationService.getRecommendationAsset(this.getContext(),
                                                                          siteName,
                                                                          recommendationName,
                                                                          assetDepth,
                                                                          fields,
                                                                          expand,
                                                                          offset,
                                                                          limit,
                                                                          segments,
                                                                          links,
                                                                          visitorAlias,
                                                                          Boolean.parseBoolean(totalResults),
                                                                          profileName);
        }
        catch (RESTException e)
        {
            logEndTime(t0);
            // The service's own RESTException keeps its status and detail; only the request URL is
            // added as the problem instance before rethrowing.
            e.setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
            throw e;
        }
        catch (Exception e)
        {
            // Any other exception is wrapped as a 500 RESTException that carries the cause's
            // localized message and the request URL.
            throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
                    "Internal Server Error").setDetail(e.getLocalizedMessage())
                    .setHttpStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                    .setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
        }
        // Timing ends after the response is built, so the time spent in generateResponse is
        // included in the log.
        Response r = generateResponse(resp);
        logEndTime(t0);
        return r;
    }

    @OPTIONS
    public Response getMetadataCatalogLink()
    {
        // Builds a 200 response with no entity, so only the Link header carries information.
        Response.ResponseBuilder responseBuilder = Response.ok();
        //Appending the metadata catalog link to the header
        //Fetch Request URI that is invoked --> chop it -->  append metadata-catalog resource url --> append it to the link as a link parameter
        String requestURLParts[] = Utilities.getRequestUrl(this.getContext().getServletRequest()).toString().split("aggregates"); //Split on the resource URL name
        // Example: .../v1/aggregates/s/engage/recommendation/r/items splits into .../v1/ and
        // /s/engage/recommendation/r/items, so the link becomes
        // .../v1/metadata-catalog/aggregates/s/engage/recommendation/r/items.
        String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/aggregates").concat(requestURLParts[1]); //Prepend and append the metadata-catalog URL part
        // describedby is the link relation that marks the target as a description of this
        // resource.
        responseBuilder.link(metaDataCatalogLink, "describedby"); //Add the link as a metadata-catalog
        Response response = responseBuilder.build();
        return response;
    }
}

/*
 * Serves one asset under /aggregates, addressed by site, asset type and id. GET forwards the path
 * and query values to AggregatedAssetService and turns the returned RESTResponse into an HTTP
 * response with generateResponse. OPTIONS returns an empty 200 with a describedby Link to the
 * matching metadata-catalog URL. Both methods time themselves with logStartTime and logEndTime.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;

import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.service.AggregatedAssetService;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

/**
 * Fat resource that represents an aggregate asset
 */

@Path("/resources/v1/aggregates/{siteName}/{assetType}/{id}")
public class AggregatedAssetResource extends BaseResource<Map>
{
    /**
     * Set once by the injecting constructor; the resource holds no other state of its own.
     */
    private final AggregatedAssetService aggregatedAssetService;

    @Inject
    public AggregatedAssetResource(AggregatedAssetService aggregatedAssetService)
    {
        this.aggregatedAssetService = aggregatedAssetService;
    }

    @GET
    @Produces({"application/json"})
    public Response getAssetInfo(@PathParam("siteName") String siteName,
                                 @PathParam("assetType") String assetType,
                                 @PathParam("id") String id,
                                 @QueryParam("assetDepth") String assetDepth,
                                 @QueryParam("fields") String fields,
                                 @QueryParam("expand") String expand,
                                 @QueryParam("segments") String segments,
                                 @QueryParam("links") String links,
                                 @QueryParam("profileName") String profileName) throws RESTException
    {
        // Handed to logEndTime on every exit, including both catch blocks.
        long t0 = logStartTime();
        RESTResponse<Map> resp = null;
        try
        {
            // Query values arrive as raw strings and are null when absent; nothing is parsed or
            // defaulted here.
            resp = aggregatedAssetService.getAsset(this.getContext(),
                                                   siteName,
                                                   assetType,
                                                   id,
                                                   assetDepth,
                                                   fields,
                                                   expand,
                                                   segments,
                                                   links,
                                                   profileName);
        }
        catch (RESTException e)
        {
            logEndTime(t0);
            // Adds the request URL as the problem instance and rethrows the same exception,
            // keeping its status and detail.
            e.setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
            throw e;
        }
        catch (Exception e)
        {
            logEndTime(t0);
            // Any other exception becomes a RESTException with status 500, the cause's localized
            // message as detail and the request URL as instance; the cause itself is not attached.
            throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
                    "Internal Server Error").setDetail(e.getLocalizedMessage())
                    .setHttpStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                    .setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
        }
        // Runs after the try, so an exception from generateResponse is not wrapped by the handlers
        // above.
        Response r = generateResponse(resp);
        logEndTime(t0);
        return r;
    }

    @OPTIONS
    public Response getMetadataCatalogLink()
    {
        long t0 = logStartTime();
        Response.ResponseBuilder responseBuilder = Response.ok();
        //Appending the metadata catalog link to the header
        //Fetch Request URI that is invoked --> chop it -->  append metadata-catalog resource url --> append it to the link as a link parameter
        String requestURLParts[] = Utilities.getRequestUrl(this.getContext().getServletRequest()).toString().split("aggregates"); //Split on the resource URL name
        // Example: .../resources/v1/aggregates/s/t/1 splits into .../resources/v1/ and /s/t/1,
        // which rejoin as .../resources/v1/metadata-catalog/aggregates/s/t/1.
        String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/aggregates").concat(requestURLParts[1]); //Prepend and append the metadata-catalog URL part
        responseBuilder.link(metaDataCatalogLink, "describedby"); //Add the link as a metadata-catalog
        Response response = responseBuilder.build();
        logEndTime(t0);
        return response;
    }
}

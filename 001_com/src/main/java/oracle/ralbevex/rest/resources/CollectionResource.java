/*
 * Serves the items of an asset set under /aggregates, addressed by site, asset type and id. GET
 * turns totalResults into a boolean, forwards it with the path and query values to
 * CollectionService, and wraps the returned CollectionResourceMap with generateResponse. OPTIONS
 * returns a describedby Link to the matching metadata-catalog URL.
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

import oracle.ralbevex.rest.service.CollectionService;
import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

/**
 *  Fat resource for an asset set
 */
@Path("/resources/v1/aggregates/{siteName}/{assetType}/{id}/items")
public class CollectionResource extends BaseResource<CollectionResourceMap>
{
    
    /**
     * Set once by the injecting constructor; it is the only collaborator this resource uses.
     */
    private final CollectionService collectionService;
    
    @Inject
    public CollectionResource(CollectionService collectionService) {
        this.collectionService = collectionService;
    }
    
    /**
     * offset and limit are taken as strings and passed on unparsed, and they are null when absent.
     */
    @GET
    @Produces({"application/json"})
    public Response getCollectionAsset(@PathParam("siteName") String siteName,
                                       @PathParam("assetType") String assetType,
                                       @PathParam("id") String id,
                                       @QueryParam("assetDepth") String assetDepth,
                                       @QueryParam("fields") String fields,
                                       @QueryParam("expand") String expand,
                                       @QueryParam("segments") String segments,
                                       @QueryParam("links") String links,
                                       @QueryParam("offset") String offset,
                                       @QueryParam("limit") String limit,
                                       @QueryParam("totalResults") String totalResults,
                                       @QueryParam("profileName") String profileName) throws RESTException
    {
        long t0 = logStartTime();
        RESTResponse<CollectionResourceMap> resp = null;
        try
        {
            // Boolean.parseBoolean makes totalResults true only for the text true in any letter
            // case; absent or other values become false.
            resp = collectionService.getCollectionAsset(this.getContext(), siteName, assetType, id, assetDepth, fields, expand, segments, links, offset, limit, Boolean.parseBoolean(totalResults), profileName);
        } 
        catch (RESTException e)
        {
            logEndTime(t0);
            // Adds the request URL as the problem instance, then rethrows with the service's
            // status and detail intact.
            e.setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
            throw e;
        }
        catch (Exception e)
        {
            // Any other exception becomes a 500 RESTException whose detail is the cause's
            // localized message and whose instance is the request URL.
            throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1", "Internal Server Error").setDetail(e.getLocalizedMessage()).setHttpStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode()).setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
        }
        // Outside the try, so an exception from generateResponse is not turned into a
        // RESTException here.
        Response r = generateResponse(resp);
        logEndTime(t0);
        return r;
    }
    
    @OPTIONS
    public Response getMetadataCatalogLink()
    {
        // A 200 response without a body, to which only the Link header is added.
        Response.ResponseBuilder responseBuilder = Response.ok();
        //Appending the metadata catalog link to the header
        //Fetch Request URI that is invoked --> chop it -->  append metadata-catalog resource url --> append it to the link as a link parameter
        String requestURLParts[] = Utilities.getRequestUrl(this.getContext().getServletRequest()).toString().split("aggregates"); //Split on the resource URL name
        // Example: .../v1/aggregates/s/t/7/items splits into .../v1/ and /s/t/7/items, giving
        // .../v1/metadata-catalog/aggregates/s/t/7/items.
        String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/aggregates").concat(requestURLParts[1]); //Prepend and append the metadata-catalog URL part
        responseBuilder.link(metaDataCatalogLink, "describedby"); //Add the link as a metadata-catalog
        Response response = responseBuilder.build();
        return response;
    }
     
     
}

/*
 * Serves the site navigation tree under /aggregates, either from the top of a site or from a given
 * site node. Both GET methods call NavigationService.getSiteNavigation with the same arguments
 * except the node id, which is null for the site-level path, and wrap the result with
 * generateResponse. The two OPTIONS methods build the same describedby Link to the
 * metadata-catalog counterpart of whatever URL was requested.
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

import oracle.ralbevex.rest.service.NavigationService;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

/**
 * Fat resource for site navigation
 */

@Path("/resources/v1/aggregates/{siteName}/navigation")
public class AggregatedSiteNavigationResource extends BaseResource<Map>
{
    /**
     * Set once by the injecting constructor and read by both GET methods.
     */
    private NavigationService navigationService;

    @Inject
    public AggregatedSiteNavigationResource(NavigationService navigationService)
    {
        this.navigationService = navigationService;
    }

    /**
     * Site-level navigation: it takes the same query parameters as the node variant, with no
     * siteNodeId path segment.
     */
    @GET
    @Produces({"application/json"})
    public Response getSitePlanTree(@PathParam("siteName") String siteName,
                                    @QueryParam("navigationDepth") String navigationDepth,
                                    @QueryParam("assetDepth") String assetDepth,
                                    @QueryParam("fields") String fields,
                                    @QueryParam("expand") String expand,
                                    @QueryParam("segments") String segments,
                                    @QueryParam("links") String links,
                                    @QueryParam("code") String code,
                                    @QueryParam("profileName") String profileName) throws RESTException
    {
        long t0 = logStartTime();
        // Left null only when the service throws, and in that case a catch block exits the method.
        RESTResponse<Map> response = null;
        try
        {
            // Passing null as the node id is what distinguishes this call from the siteNodeId
            // variant.
            response = navigationService.getSiteNavigation(this.getContext(),
                                                           siteName,
                                                           null,
                                                           navigationDepth,
                                                           assetDepth,
                                                           fields,
                                                           expand,
                                                           segments,
                                                           links,
                                                           code,
                                                           profileName);
        }
        catch (RESTException e)
        {
            logEndTime(t0);
            // Rethrown after adding the request URL as the problem instance, so the status and
            // detail set by the service are kept.
            e.setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
            throw e;
        }
        catch (Exception e)
        {
            // Other exceptions become a 500 RESTException with the cause's localized message as
            // detail and the request URL as instance.
            throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
                    "Internal Server Error").setDetail(e.getLocalizedMessage())
                    .setHttpStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                    .setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
        }
        // generateResponse runs outside the try, so its failures are not wrapped by these
        // handlers.
        Response r = generateResponse(response);
        logEndTime(t0);
        return r;
    }

    /**
     * Navigation starting at one node: siteNodeId comes from the extra path segment after
     * /navigation and is passed as the third argument.
     */
    @GET
    @Produces({"application/json"})
    @Path("{siteNodeId}")
    public Response getSitePlanTree(@PathParam("siteName") String siteName,
                                    @PathParam("siteNodeId") String siteNodeId,
                                    @QueryParam("navigationDepth") String navigationDepth,
                                    @QueryParam("assetDepth") String assetDepth,
                                    @QueryParam("fields") String fields,
                                    @QueryParam("expand") String expand,
                                    @QueryParam("segments") String segments,
                                    @QueryParam("links") String links,
                                    @QueryParam("code") String code,
                                    @QueryParam("profileName") String profileName) throws RESTException
    {
        long t0 = logStartTime();
        // Holds the service result for the tree rooted at the given node.
        RESTResponse<Map> response = null;
        try
        {
            // navigationDepth and assetDepth stay raw strings here and are null when not given in
            // the query.
            response = navigationService.getSiteNavigation(this.getContext(),
                                                           siteName,
                                                           siteNodeId,
                                                           navigationDepth,
                                                           assetDepth,
                                                           fields,
                                                           expand,
                                                           segments,
                                                           links,
                                                           code,
                                                           profileName);
        }
        catch (RESTException e)
        {
            // Same handling as the site-level method: the URL is recorded before the exception
            // propagates.
            logEndTime(t0);
            e.setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
            throw e;
        }
        catch (Exception e)
        {
            // Wraps any other exception as a 500 RESTException with the localized message and the
            // request URL.
            throw new RESTException("http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1",
                    "Internal Server Error").setDetail(e.getLocalizedMessage())
                    .setHttpStatus(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode())
                    .setProblemInstance(Utilities.getRequestUrl(this.getContext().getServletRequest()).toString());
        }
        // Timing stops after the response is built, so the logged time includes generateResponse.
        Response r = generateResponse(response);
        logEndTime(t0);
        return r;
    }

    @OPTIONS
    public Response getMetadataCatalogLink()
    {
        // A 200 response with no entity, whose only content is the Link header.
        Response.ResponseBuilder responseBuilder = Response.ok();
        //Appending the metadata catalog link to the header
        //Fetch Request URI that is invoked --> chop it -->  append metadata-catalog resource url --> append it to the link as a link parameter
        String requestURLParts[] = Utilities.getRequestUrl(this.getContext().getServletRequest()).toString().split("aggregates"); //Split on the resource URL name
        // Example: .../v1/aggregates/s/navigation splits into .../v1/ and /s/navigation, giving
        // .../v1/metadata-catalog/aggregates/s/navigation.
        String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/aggregates").concat(requestURLParts[1]); //Prepend and append the metadata-catalog URL part
        responseBuilder.link(metaDataCatalogLink, "describedby"); //Add the link as a metadata-catalog
        Response response = responseBuilder.build();
        return response;
    }

    @OPTIONS
    @Path("{siteNodeId}")
    public Response getMetadataCatalogLinkForSiteNode()
    {
        Response.ResponseBuilder responseBuilder = Response.ok();
        //Appending the metadata catalog link to the header
        //Fetch Request URI that is invoked --> chop it -->  append metadata-catalog resource url --> append it to the link as a link parameter
        String requestURLParts[] = Utilities.getRequestUrl(this.getContext().getServletRequest()).toString().split("aggregates"); //Split on the resource URL name
        // Example: .../v1/aggregates/s/navigation/42 becomes
        // .../v1/metadata-catalog/aggregates/s/navigation/42, so the node id is kept in the link.
        String metaDataCatalogLink = requestURLParts[0].concat("metadata-catalog/aggregates").concat(requestURLParts[1]); //Prepend and append the metadata-catalog URL part
        responseBuilder.link(metaDataCatalogLink, "describedby"); //Add the link as a metadata-catalog
        Response response = responseBuilder.build();
        return response;
    }
}

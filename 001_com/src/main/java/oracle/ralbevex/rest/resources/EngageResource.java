/*
 * Exposes one GET endpoint that returns segments for a visitor, passing the visitorid and
 * profileName query parameters unchanged to EngageService and turning its result into a Response.
 * Errors are normalised into RESTException carrying the request URL as problem instance, and
 * elapsed time is logged on every exit path.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;

import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import oracle.ralbevex.rest.service.EngageService;
import oracle.ralbevex.rest.standard.exceptions.RESTException;

@Path("/resources/v1/engage/")
public class EngageResource extends BaseResource<List> {
    private final EngageService engageService;
    
    @Inject
    public EngageResource(final EngageService engageService) {
        this.engageService = engageService;
    }
    
    @GET
    @Produces({ "application/xml", "application/json" })
    @Path("segments")
    public Response getSegments(@QueryParam("visitorid") final String visitorAlias , @QueryParam("profileName") final String profileName ) throws RESTException {
        final long t0 = logStartTime();
        RESTResponse<List> resp = null;
        // A missing query parameter arrives as null and is forwarded as null.
        try {
            resp = engageService.getSegments(getContext(), visitorAlias, profileName);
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
}

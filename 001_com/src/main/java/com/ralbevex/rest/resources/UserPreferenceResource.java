/*
 * Exposes read, add, update and delete of user preferences under /users/preferences. Each handler
 * times itself, calls the preference service obtained from BeanLookup with the runtime context,
 * and turns the result into a Response. Read and delete pick preferences by path username plus
 * optional site and name query parameters. Add and update take a bean body and reject a bean
 * without a name with ConflictException before the service is called. Service exceptions are
 * rethrown after the end time is logged.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.ConflictException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserPreferenceBean;
import com.ralbevex.rest.beans.UserPreferencesBeans;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Produces({ "application/xml", "application/json" })
@Path("/users/preferences")
public class UserPreferenceResource extends BaseResource<UserPreferencesBeans> {

    public UserPreferenceResource() {
        super();
    }

    @GET
    @Path("{username}")
    public Response getPreferences(@PathParam("username") String username, @QueryParam("site") String siteName, @QueryParam("name") String preferenceName) throws ServiceException {
        long t0 = this.logStartTime();
        RESTResponse<UserPreferencesBeans> resp = null;
        try {
            // Site and name come from optional query parameters, so either may be null; they are
            // passed on unchanged and the service decides how to filter.
            resp = BeanLookup.getInstance().getUserPreferenceService().getPreferences(this.getContext(), username, siteName, preferenceName);
        } catch (ServiceException e) {
            this.logEndTime(t0);
            throw e;
        }
        Response r = generateResponse(resp);
        this.logEndTime(t0);
        return r;
    }

    @POST
    @Consumes({ "application/xml", "application/json" })
    public Response addPreferences(UserPreferenceBean userPreferenceBean) throws ServiceException {
        long t0 = this.logStartTime();
        RESTResponse<UserPreferencesBeans> resp = null;
        Response r = null;
        // The name check comes before the service call, so a nameless bean never reaches the
        // service.
        if (userPreferenceBean.getName() == null) {
            throw new ConflictException("Preference name can not be null while adding preference.");
        }
        try {
            resp = BeanLookup.getInstance().getUserPreferenceService().addPreferences(this.getContext(), userPreferenceBean);
            // The service result is only tested for null; when present, the reply carries no body,
            // and a null result makes the handler return null.
            r = (resp != null) ? buildCreateResponse(this.getContext(), userPreferenceBean) : null;
        } catch (ServiceException e) {
            this.logEndTime(t0);
            throw e;
        }
        this.logEndTime(t0);
        return r;
    }

    // Builds an empty 201, then copies it with fromResponse to add a Content-Location equal to the
    // request URI; the bean does not shape the reply.
    private Response buildCreateResponse(RuntimeContext context, UserPreferenceBean userPreferenceBean) {
        UriInfo uriInfo = context.getUriInfo();
        Response r = Response.status(201).build();
        r = Response.fromResponse(r).contentLocation(uriInfo.getRequestUri()).build();
        return r;
    }

    @PUT
    @Consumes({ "application/xml", "application/json" })
    public Response updatePreferences(UserPreferenceBean userPreferenceBean) throws ServiceException {
        long t0 = this.logStartTime();
        RESTResponse<UserPreferencesBeans> resp = null;
        Response r = null;

        if (userPreferenceBean.getName() == null) {
            throw new ConflictException("Preference name can not be null while updating preference.");
        }

        try {
            resp = BeanLookup.getInstance().getUserPreferenceService().updatePreferences(this.getContext(), userPreferenceBean);
        } catch (ServiceException e) {
            this.logEndTime(t0);
            throw e;
        }
        // A null service result yields a null return; otherwise the inherited generateResponse
        // builds the reply from it.
        r = (resp == null) ? null : generateResponse(resp);
        this.logEndTime(t0);
        return r;
    }

    @DELETE
    @Path("{username}")
    public Response deletePreferences(@PathParam("username") String username, @QueryParam("site") String siteName, @QueryParam("name") String preferenceName) throws ServiceException {
        long t0 = this.logStartTime();
        RESTResponse<UserPreferencesBeans> resp = null;
        Response r = null;
        try {
            // Takes the same selectors as getPreferences, so a missing site or name arrives at the
            // service as null.
            resp = BeanLookup.getInstance().getUserPreferenceService().deletePreferences(this.getContext(), username, siteName, preferenceName);
        } catch (ServiceException e) {
            this.logEndTime(t0);
            throw e;
        }
        r = (resp == null) ? null : generateResponse(resp);
        this.logEndTime(t0);
        return r;
    }
}

/*
 * JAX-RS resource that reads, creates, updates and deletes one application. Every handler fetches
 * the application service from the Spring lookup, passes it the request context and either the
 * path id or the body bean, and then converts the returned RESTResponse with generateResponse.
 * Timing is opened at entry and closed on every exit. Only the read handler also logs errors, and
 * only it builds the response inside the try block, so failures during rendering are logged too.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ApplicationBean;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The {applicationid} path value is read by the GET and DELETE handlers only. PUT and POST take
 * everything from the body bean.
 */
@Path("/applications/{applicationid}")
public class ApplicationResource extends BaseResource<ApplicationBean> {
	/**
	 * Read a specific existing application and return it.
	 * 
	 * @uri.example http://localhost/servlet/applications/
	 * @http.method get
	 * 
	 * @return a Response representing the application
	 * @throws ServiceException
	 */
	@GET
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	public Response getApplication(
			@PathParam("applicationid") String applicationid)
			throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<ApplicationBean> resp = null;
		Response r = null;

		// generateResponse sits inside the try block, so an exception raised while building the
		// response is also logged and timed before it propagates.
		try {
			resp = BeanLookup.getInstance().getApplicationService()
					.getApplication(getContext(), applicationid);
			r = generateResponse(resp);
		} catch (ServiceException e) {
			logEndTime(t0);
			logger.error("ERROR: Could not load application", e);
			throw e;

		} catch (Exception e) {
			// The only checked exception the try body declares is ServiceException, so this branch
			// sees runtime exceptions. They are logged and rethrown unchanged, and the method
			// signature still compiles through the precise rethrow.
			logEndTime(t0);
			logger.error("ERROR: Could not load application", e);
			throw e;
		}

		logEndTime(t0);

		return r;
	}

	/**
	 * Create a new application and return it. The JSON object input is for
	 * the application data.
	 * 
	 * @http.example applicationBeanXML *
	 *               <ApplicationDefinition name="TestApplication" >
	 *               <dimensions>
	 *               <dimension dimensionDefinition="Segment"></dimension>
	 *               <dimension dimensionDefinition="User"></dimension>
	 *               </dimensions>
	 *               <componentDefs>
	 *               <componentDef name="Groupby"></componentDef>
	 *               <componentDef name="Exclude"></componentDef>
	 *               <componentDef name="Content"></componentDef>
	 *               <componentDef name="Promotion"></componentDef>
	 *               </componentDefs>
	 *               </ApplicationDefinition>
	 *      
	 *               *
	 * @uri.example http://localhost/servlet/applications/123
	 * 
	 * @http.method put
	 * @http.input application/xml(applicationBean), application
	 *             /json(applicationBean)
	 * 
	 * @http.output-entity application/json(applicationBean)
	 * @return a Response representing the created application
	 * @throws ServiceException
	 */
	@PUT
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response createApplication(ApplicationBean applicationBean)
			throws ServiceException {
		long t0 = logStartTime();
		// Any id the client sent is overwritten with 0 before the service sees it, so a PUT always
		// goes to creation and cannot target an existing id.
		applicationBean.setId(0L);
		RESTResponse<ApplicationBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getApplicationService()
					.createApplication(getContext(), applicationBean);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}

	/**
	 * Update an application and return it. The JSON object input is for the
	 * application data.
	 * 
	 * @http.example applicationBeanXML *
	 *               <ApplicationDefinition name="TestApplication" >
	 *               <dimensions>
	 *               <dimension dimensionDefinition="Visitor"></dimension>
	 *               <dimension dimensionDefinition="User"></dimension>
	 *               </dimensions>
	 *               <componentDefs>
	 *               <componentDef name="Groupby"></componentDef>
	 *               <componentDef name="Exclude"></componentDef>
	 *               </componentDefs>
	 *               </ApplicationDefinition>
	 * 
	 * @uri.example http://localhost/servlet/applications/
	 * 
	 * @http.method post
	 * @http.input application/xml(applicationBean), application
	 *             /json(applicationBean)
	 * @http.output-entity application/json(applicationBean)
	 * @return a Response representing the updated application
	 * @throws ServiceException
	 */
	@POST
	@Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
	public Response updateAsset(ApplicationBean applicationBean)
			throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<ApplicationBean> resp = null;
		try {
			// The body bean goes to the service as received. Which application is updated depends
			// on the data inside the bean, not on the URL.
			resp = BeanLookup.getInstance().getApplicationService()
					.updateApplication(getContext(), applicationBean);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}

	/**
	 * This method allows you to delete an application.
	 * 
	 * @uri.example http://localhost/servlet/applications/
	 * 
	 * @http.method delete
	 */
	@DELETE
	public Response deleteAsset(@PathParam("applicationid") String applicationid)
			throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<ApplicationBean> resp = null;
		try {
			// The path id is passed through as a string, and any parsing or existence check is
			// left to the service, whose ServiceException is rethrown after timing.
			resp = BeanLookup.getInstance().getApplicationService()
					.deleteApplication(getContext(), applicationid);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

/*
 * Create, read, update and delete endpoints for a single system satellite under the
 * systemsatellites/{id} path. Each method gets the system satellite service from the BeanLookup
 * singleton, passes it the request context and either the path id or the request bean, and turns
 * the result into an HTTP response with generateResponse. A ServiceException from the service is
 * rethrown unchanged after logEndTime closes the timing. PUT creates, POST updates and DELETE
 * removes.
 */
package oracle.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SystemSatelliteBean;
import com.ralbevex.rest.resources.BeanLookup;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/resources/v1/systemsatellites/{id}")
public class SystemSatelliteResource extends BaseResource<SystemSatelliteBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSystemSatellite(@PathParam("id") String id) throws ServiceException {
		long t0 = logStartTime(); 
		RESTResponse<SystemSatelliteBean> resp = null;
		try {
			// The id comes straight from the path and is not checked here, so the service alone
			// decides what a missing or unknown id returns.
			resp = BeanLookup.getInstance().getSystemSatelliteService().getSystemSatellite(getContext(), id);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		} 
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
	
	@PUT
	@Consumes({"application/json", "application/xml"})
	public Response createSystemSatellite(SystemSatelliteBean sysSatBean) throws ServiceException {
		long t0 = logStartTime();
		// The id is forced to "0" before the create call, so any id sent in the body is discarded
		// and the path id is never read for creation.
		sysSatBean.setId("0");
		RESTResponse<SystemSatelliteBean> resp = null;
		try {
			resp = BeanLookup.getInstance().getSystemSatelliteService().createSystemSatellite(getContext(), sysSatBean);
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
	
	@POST
	@Consumes({ "application/json", "application/xml" })
	public Response updateAsset(SystemSatelliteBean sysSatBean) throws ServiceException {
		long t0 = logStartTime(); 
		RESTResponse<SystemSatelliteBean> resp = null;
		try {
			// The path {id} is not bound here, so the service works only with the id inside the
			// posted bean, even if it differs from the URL.
			resp = BeanLookup.getInstance().getSystemSatelliteService().updateSystemSatellite(getContext(), sysSatBean);	
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
	
	@DELETE
	public Response deleteAsset(@PathParam("id") String id) throws ServiceException {
		long t0 = logStartTime(); 
		RESTResponse<SystemSatelliteBean> resp = null;
		try {
			// Unlike update, delete takes its id from the path because DELETE has no body.
			resp = BeanLookup.getInstance().getSystemSatelliteService().deleteSystemSatellite(getContext(), id);	
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

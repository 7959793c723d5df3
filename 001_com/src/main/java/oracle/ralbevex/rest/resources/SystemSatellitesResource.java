/*
 * Read-only collection endpoint that lists all system satellites. It takes the list from the
 * system satellite service in the BeanLookup singleton and renders it with generateResponse.
 */
package oracle.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SystemSatellitesBean;
import com.ralbevex.rest.resources.BeanLookup;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("/resources/v1/systemsatellites")
public class SystemSatellitesResource extends BaseResource<SystemSatellitesBean> {

	@GET
	@Produces({ "application/xml", "application/json" })
	public Response getSystemSatellites() throws ServiceException {
		long t0 = logStartTime(); 
		RESTResponse<SystemSatellitesBean> systemSatellites = null;
		try {
			// A ServiceException is rethrown as is, after logEndTime closes the timing.
			systemSatellites = BeanLookup.getInstance().getSystemSatelliteService().getSystemSatellites(getContext());
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		} 
		Response r = generateResponse(systemSatellites);
		logEndTime(t0);
		return r;
	}
}

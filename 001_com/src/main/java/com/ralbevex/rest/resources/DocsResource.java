/*
 * JAX-RS resource with a single GET that returns the documentation bean from the docs service as
 * JSON, using the shared timing and response pattern.
 */
package com.ralbevex.rest.resources;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.DocsBean;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * @uri.path /d11n/
 */
@Path("/d11n")
public class DocsResource extends BaseResource<DocsBean> {
	/**
	 * @http.method get
	 * @return a Response representing a DocsBean object.
	 * @throws ServiceException 
	 */
	@GET
	@Produces({MediaType.APPLICATION_JSON})
	public Response getDocs() throws ServiceException {
		long t0 = logStartTime();
		RESTResponse<DocsBean> resp = null;
		try {
			// Only the request context is passed. A ServiceException is rethrown after the timing
			// is closed, so a mapper can turn it into an error response.
			resp = BeanLookup.getInstance().getDocsService().getDocs(getContext());
		} catch (ServiceException e) {
			logEndTime(t0);
			throw e;
		}
		Response r = generateResponse(resp);
		logEndTime(t0);
		return r;
	}
}

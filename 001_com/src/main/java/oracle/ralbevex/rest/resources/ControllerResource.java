/*
 * Sub-resource locator under /controller that looks up the controller named in the path through
 * the shared BeanLookup instance. It returns that controller so JAX-RS dispatches the rest of the
 * request to it, and it logs the elapsed time around the lookup.
 */
package oracle.ralbevex.rest.resources;

import COM.AldeNo.Interfaces.WCSController;

import com.ralbevex.rest.BaseResource;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ControllerBean;
import com.ralbevex.rest.resources.BeanLookup;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

@Path("/controller")
public class ControllerResource extends BaseResource<ControllerBean> {

    @Path("/{controllerName}")
    public WCSController locateSubResource(@PathParam("controllerName") String controllerName) throws ServiceException {
        long t0 = logStartTime();
        WCSController controller = null;
        try
        {
            // A ServiceException is rethrown unchanged after the timing is logged.
            controller = BeanLookup.getInstance().getControllerService().getController(this.getContext(), controllerName);
        } 
        catch (ServiceException e)
        {
            logEndTime(t0);
            throw e;
        }
        
        logEndTime(t0);
        return controller;
    }

}

/*
 * Contract for getting a WCSController by name within a request's RuntimeContext; lookup failures
 * surface as ServiceException.
 */
package oracle.ralbevex.rest.service;

import COM.AldeNo.Interfaces.WCSController;

import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;

public interface ControllerService {
    WCSController getController(RuntimeContext rc, String name) throws ServiceException;
}

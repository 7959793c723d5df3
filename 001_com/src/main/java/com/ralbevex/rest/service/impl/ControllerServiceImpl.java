/*
 * Finds the Groovy controller of the controller element of the given name through the content
 * server's controller processor, set up with the ICS and the request data of the current
 * request, for the REST controller resource to dispatch to.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Common.ControllerException;
import COM.AldeNo.Common.ControllerProcessorImpl;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.WCSController;

import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;

import oracle.ralbevex.rest.service.ControllerService;

public class ControllerServiceImpl extends BaseService implements ControllerService {

	@Override
	public WCSController getController(RuntimeContext rc, String name) throws ServiceException {
		Controller controller;
		try {
			controller = new ControllerProcessorImpl().getController(getICS(), null, name, null);
		} catch (ControllerException e) {
			// only the check that the controller exists throws one of its own, with no cause
			if (e.getCause() == null && e.getCompilationError() == null) {
				throw new NotFoundException("Controller " + name + " not found");
			}
			throw new ServiceException(e);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		if (!(controller instanceof WCSController)) {
			throw new NotFoundException("Controller " + name + " not found");
		}
		return (WCSController) controller;
	}
}

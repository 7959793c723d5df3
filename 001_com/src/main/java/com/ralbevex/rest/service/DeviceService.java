/*
 * Operations the REST resources delegate to (getDevice); each takes the request's RuntimeContext
 * and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.DeviceBean;

public interface DeviceService {

	public RESTResponse<DeviceBean> getDevice(RuntimeContext context, String name) throws ServiceException;
}

/*
 * Operations the REST resources delegate to (getRoles); each takes the request's RuntimeContext
 * and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.RolesBean;

public interface RolesService {

	public RESTResponse<RolesBean> getRoles(RuntimeContext context) throws ServiceException;
}

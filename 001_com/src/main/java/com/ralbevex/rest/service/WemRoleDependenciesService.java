/*
 * Operations the REST resources delegate to (getRoleDependencies); each takes the request's
 * RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.WemRoleDependenciesBean;

public interface WemRoleDependenciesService {

	public RESTResponse<WemRoleDependenciesBean> getRoleDependencies(RuntimeContext context) throws ServiceException;
}

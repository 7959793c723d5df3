/*
 * Operations the REST resources delegate to (getRole); each takes the request's RuntimeContext and
 * wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.RoleBean;

public interface RoleService {

	public RESTResponse<RoleBean> getRole(RuntimeContext context, String rolename) throws ServiceException;
}

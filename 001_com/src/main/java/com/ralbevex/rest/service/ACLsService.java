/*
 * Operations the REST resources delegate to (getACLs); each takes the request's RuntimeContext and
 * wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AclsBean;

public interface ACLsService {

	public RESTResponse<AclsBean> getACLs(RuntimeContext context) throws ServiceException;
}

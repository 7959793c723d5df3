/*
 * Operations the REST resources delegate to (getGroup, getGroups); each takes the request's
 * RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.GroupBean;
import com.ralbevex.rest.beans.GroupsBean;

public interface GroupsService {

	public RESTResponse<GroupsBean> getGroups(RuntimeContext context) throws ServiceException;

	public RESTResponse<GroupBean> getGroup(RuntimeContext context, String groupname) throws ServiceException;
}

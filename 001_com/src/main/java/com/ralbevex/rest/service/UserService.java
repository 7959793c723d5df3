/*
 * Operations the REST resources delegate to (getUser, getUserDef); each takes the request's
 * RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserBean;
import com.ralbevex.rest.beans.UserDefBean;

public interface UserService {

	public RESTResponse<UserBean> getUser(RuntimeContext context, String username) throws ServiceException;

	public RESTResponse<UserDefBean> getUserDef(RuntimeContext context) throws ServiceException;
}

/*
 * Operations the REST resources delegate to (getUserLocales); each takes the request's
 * RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserLocalesBean;

public interface UserLocalesService {

	public RESTResponse<UserLocalesBean> getUserLocales(RuntimeContext context) throws ServiceException;
}

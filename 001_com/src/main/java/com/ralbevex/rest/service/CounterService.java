/*
 * Operations the REST resources delegate to (getCounter, updateCounter); each takes the request's RuntimeContext
 * and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.CounterBean;

public interface CounterService {

	public RESTResponse<CounterBean> getCounter(RuntimeContext context, String name) throws ServiceException;

	public RESTResponse<CounterBean> updateCounter(RuntimeContext context, String name, CounterBean counter)
			throws ServiceException;
}

/*
 * Operations the REST resources delegate to (getIndex); each takes the request's RuntimeContext
 * and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.IndexConfigBean;

public interface IndexService {

	public RESTResponse<IndexConfigBean> getIndex(RuntimeContext context, String indexname) throws ServiceException;
}

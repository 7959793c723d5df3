/*
 * Operations the REST resources delegate to (getVisitorHistory); each takes the request's
 * RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ListKeyValuePairs;

public interface VisitorHistoryService {

	public RESTResponse<ListKeyValuePairs> getVisitorHistory(RuntimeContext context) throws ServiceException;
}

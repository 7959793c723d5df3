/*
 * Operations the REST resources delegate to (getSite); each takes the request's RuntimeContext and
 * wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.WemSiteBean;

public interface WemSiteService {

	public RESTResponse<WemSiteBean> getSite(RuntimeContext context, String sitename) throws ServiceException;
}

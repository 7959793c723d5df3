/*
 * Operations the REST resources delegate to (getPageNavigation, getSiteNavigation); each takes the
 * request's RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.NavigationBean;

public interface NavigationService {

	public RESTResponse<NavigationBean> getSiteNavigation(RuntimeContext context, String sitename) throws ServiceException;

	public RESTResponse<NavigationBean> getPageNavigation(RuntimeContext context, String sitename, String pageid) throws ServiceException;
}

/*
 * Operations the REST resources delegate to (getEnabledTypes, getSite, getSiteUser, getSiteUsers);
 * each takes the request's RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.EnabledTypesBean;
import com.ralbevex.rest.beans.SiteBean;
import com.ralbevex.rest.beans.SiteUserBean;
import com.ralbevex.rest.beans.SiteUsersBean;

public interface SiteServices {

	public RESTResponse<SiteBean> getSite(RuntimeContext context, String sitename) throws ServiceException;

	public RESTResponse<EnabledTypesBean> getEnabledTypes(RuntimeContext context, String sitename) throws ServiceException;

	public RESTResponse<SiteUsersBean> getSiteUsers(RuntimeContext context, String sitename) throws ServiceException;

	public RESTResponse<SiteUserBean> getSiteUser(RuntimeContext context, String sitename, String username) throws ServiceException;
}

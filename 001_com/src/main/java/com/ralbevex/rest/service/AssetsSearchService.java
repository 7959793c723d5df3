/*
 * Operations the REST resources delegate to (searchAssets, searchGlobalAssets, searchSiteAssets,
 * searchSiteGlobalAssets); each takes the request's RuntimeContext and wraps its bean in a
 * RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetsBean;

public interface AssetsSearchService {

	public RESTResponse<AssetsBean> searchAssets(RuntimeContext context, String assettype) throws ServiceException;

	public RESTResponse<AssetsBean> searchGlobalAssets(RuntimeContext context) throws ServiceException;

	public RESTResponse<AssetsBean> searchSiteAssets(RuntimeContext context, String sitename, String assettype) throws ServiceException;

	public RESTResponse<AssetsBean> searchSiteGlobalAssets(RuntimeContext context, String sitename) throws ServiceException;
}

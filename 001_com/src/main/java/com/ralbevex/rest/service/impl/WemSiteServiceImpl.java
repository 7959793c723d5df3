/*
 * Reads one site for the WEM resources: the site as SiteServicesImpl reads it through the asset
 * API's SiteManager (details, enabled asset types, users with their roles). The program keeps no
 * applications, so the site lists none. An unknown site gives NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SiteBean;
import com.ralbevex.rest.beans.WemSiteBean;
import com.ralbevex.rest.service.WemSiteService;

public class WemSiteServiceImpl implements WemSiteService {

	private final SiteServicesImpl sites = new SiteServicesImpl();

	@Override
	public RESTResponse<WemSiteBean> getSite(RuntimeContext context, String sitename) throws ServiceException {
		SiteBean site = sites.getSite(context, sitename).getBean();
		WemSiteBean bean = new WemSiteBean();
		bean.setId(site.getId());
		bean.setName(site.getName());
		bean.setDescription(site.getDescription());
		bean.setPubroot(site.getPubroot());
		bean.setCSpreview(site.getCSpreview());
		bean.setPreviewAsset(site.getPreviewAsset());
		bean.setEnabledAssetTypes(site.getEnabledAssetTypes());
		bean.setSiteUsers(site.getSiteUsers());
		return new GenericRESTResponse<WemSiteBean>(bean);
	}
}

/*
 * Lists the sites through the asset API's SiteManager, each with its id, name, description and
 * link, all on one page.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.site.SiteInfo;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.Site;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.rest.service.SitesService;

import java.math.BigInteger;
import java.util.List;

public class SitesServiceImpl extends BaseService implements SitesService {

	@Override
	public RESTResponse<SitesBean> getSites(RuntimeContext context) throws ServiceException {
		List<SiteInfo> infos;
		try {
			// list() gives one SiteInfo per site; any failure, checked or unchecked, is wrapped in
			// ServiceException.
			infos = getManager(SiteManager.class).list();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		SitesBean bean = new SitesBean();
		for (SiteInfo info : infos) {
			Site site = new Site();
			site.setId(info.getId());
			site.setName(info.getName());
			site.setDescription(info.getDescription());
			// The link's last segment is the site name, the key the single-site read looks sites
			// up by.
			site.setHref(href(context, "sites/" + info.getName()));
			bean.getSites().add(site);
		}
		// Every site is on one page: total and count are both the list size and startindex is
		// zero.
		bean.setTotal(BigInteger.valueOf(infos.size()));
		bean.setStartindex(BigInteger.ZERO);
		bean.setCount(BigInteger.valueOf(infos.size()));
		return new GenericRESTResponse<SitesBean>(bean);
	}
}

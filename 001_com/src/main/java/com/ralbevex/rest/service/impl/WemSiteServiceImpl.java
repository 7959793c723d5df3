/*
 * Reads one site for the WEM resources: the site as SiteServicesImpl reads it through the asset
 * API's SiteManager (details, enabled asset types, users with their roles), with the applications
 * given on it and their roles there (the Application_Sites rows that ApplicationServiceImpl
 * writes). An unknown site gives NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ApplicationRoles;
import com.ralbevex.rest.beans.SiteBean;
import com.ralbevex.rest.beans.WemSiteBean;
import com.ralbevex.rest.service.WemSiteService;

import java.util.Arrays;

public class WemSiteServiceImpl extends BaseService implements WemSiteService {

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
		PreparedStmt stmt = new PreparedStmt("SELECT a.name, s.role FROM Application a, Application_Sites s"
				+ " WHERE s.cs_ownerid=a.id AND s.site=? ORDER BY a.name, s.role", Arrays.asList("Application", "Application_Sites"));
		stmt.setElement(0, "Application_Sites", "site");
		StatementParam param = stmt.newParam();
		param.setString(0, site.getName());
		IList rows = getICS().SQL(stmt, param, true);
		ApplicationRoles application = null;
		for (int i = 1; rows != null && rows.hasData() && rows.moveTo(i); i++) {
			String name = ApplicationServiceImpl._value(rows, "name");
			if (application == null || !name.equals(application.getApplication())) {
				application = new ApplicationRoles();
				application.setApplication(name);
				bean.getApplications().add(application);
			}
			if (ApplicationServiceImpl._value(rows, "role") != null) {
				application.getRoles().add(ApplicationServiceImpl._value(rows, "role"));
			}
		}
		return new GenericRESTResponse<WemSiteBean>(bean);
	}
}

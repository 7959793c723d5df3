/*
 * The role dependencies for the WEM resources: each role of the asset API's RoleManager (the Role
 * table) with the sites on which users hold it, read through the SiteManager with its users' roles
 * loaded (CCUserPub); a role that no site uses has no dependencies.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.site.Role;
import com.ralbevex.assetapi.site.RoleManager;
import com.ralbevex.assetapi.site.Site;
import com.ralbevex.assetapi.site.SiteInfo;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.RoleDependencies;
import com.ralbevex.rest.beans.WemRoleDependenciesBean;
import com.ralbevex.rest.service.WemRoleDependenciesService;

import java.util.ArrayList;
import java.util.List;

public class WemRoleDependenciesServiceImpl extends BaseService implements WemRoleDependenciesService {

	@Override
	public RESTResponse<WemRoleDependenciesBean> getRoleDependencies(RuntimeContext context) throws ServiceException {
		List<Role> roles;
		List<Site> sites = new ArrayList<Site>();
		SiteManager siteManager = getManager(SiteManager.class);
		try {
			roles = getManager(RoleManager.class).read((Condition) null).getList();
			List<String> names = new ArrayList<String>();
			for (SiteInfo info : siteManager.list()) {
				names.add(info.getName());
			}
			if (!names.isEmpty()) {
				sites = siteManager.read(names);
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		for (Site site : sites) {
			siteManager.loadUserRoles(site);
		}
		WemRoleDependenciesBean bean = new WemRoleDependenciesBean();
		for (Role role : roles) {
			RoleDependencies dependencies = new RoleDependencies();
			dependencies.setRole(role.getName());
			for (Site site : sites) {
				for (String user : site.getUsers()) {
					if (site.getUserRoles(user).contains(role.getName())) {
						dependencies.getDependencies().add(site.getName());
						break;
					}
				}
			}
			bean.getDependencies().add(dependencies);
		}
		return new GenericRESTResponse<WemRoleDependenciesBean>(bean);
	}
}

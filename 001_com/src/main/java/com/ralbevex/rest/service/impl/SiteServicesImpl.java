/*
 * Reads one site through the asset API's SiteManager: its details, the asset types enabled on it
 * and its users with their roles there. An unknown site or user gives NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.site.Site;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.EnabledType;
import com.ralbevex.rest.beans.EnabledTypesBean;
import com.ralbevex.rest.beans.SiteBean;
import com.ralbevex.rest.beans.SiteUser;
import com.ralbevex.rest.beans.SiteUserBean;
import com.ralbevex.rest.beans.SiteUsersBean;
import com.ralbevex.rest.service.SiteServices;

import java.util.Collections;
import java.util.List;

public class SiteServicesImpl extends BaseService implements SiteServices {

	@Override
	public RESTResponse<SiteBean> getSite(RuntimeContext context, String sitename) throws ServiceException {
		// readSite throws for an unknown site, so everything below can rely on a site with its
		// user roles already loaded.
		Site site = readSite(sitename);
		SiteBean bean = new SiteBean();
		bean.setId(site.getId());
		bean.setName(site.getName());
		bean.setDescription(site.getDescription());
		bean.setPubroot(site.getPubroot());
		bean.setCSpreview(site.getCSPreview());
		AssetId preview = site.getCSPreviewAsset();
		// The preview asset is optional; without one the previewAsset field is left unset.
		if (preview != null) {
			bean.setPreviewAsset(preview.getType() + ":" + preview.getId());
		}
		// The enabled types and users come from the same helpers the two list endpoints below use,
		// so the embedded lists match those responses.
		bean.setEnabledAssetTypes(enabledTypes(context, site));
		bean.setSiteUsers(siteUsers(context, site));
		return new GenericRESTResponse<SiteBean>(bean);
	}

	@Override
	public RESTResponse<EnabledTypesBean> getEnabledTypes(RuntimeContext context, String sitename)
			throws ServiceException {
		return new GenericRESTResponse<EnabledTypesBean>(enabledTypes(context, readSite(sitename)));
	}

	@Override
	public RESTResponse<SiteUsersBean> getSiteUsers(RuntimeContext context, String sitename)
			throws ServiceException {
		return new GenericRESTResponse<SiteUsersBean>(siteUsers(context, readSite(sitename)));
	}

	@Override
	public RESTResponse<SiteUserBean> getSiteUser(RuntimeContext context, String sitename, String username)
			throws ServiceException {
		Site site = readSite(sitename);
		// Membership is checked against the site's user list first, so a user not in the site
		// gives NotFoundException even though the site exists.
		if (!site.getUsers().contains(username)) {
			throw new NotFoundException("User " + username + " not found in site " + sitename);
		}
		SiteUserBean bean = new SiteUserBean();
		bean.setName(username);
		bean.getRoles().addAll(site.getUserRoles(username));
		return new GenericRESTResponse<SiteUserBean>(bean);
	}

	// Reads the site with its users' roles loaded.
	private Site readSite(String sitename) throws ServiceException {
		List<Site> sites;
		SiteManager manager = getManager(SiteManager.class);
		try {
			// The manager is fetched outside the try, so a failure getting it is not turned into a
			// not-found error.
			sites = manager.read(Collections.singletonList(sitename));
		} catch (SiteAccessException e) {
			// Any SiteAccessException is handed to notFound together with the message; every other
			// exception becomes a plain ServiceException.
			throw notFound(e, "Site " + sitename + " not found");
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// A null list, an empty list or a null first entry all count as a missing site.
		if (sites == null || sites.isEmpty() || sites.get(0) == null) {
			throw new NotFoundException("Site " + sitename + " not found");
		}
		// Roles are loaded onto the site object before it is returned, since the user helpers
		// below call getUserRoles on it.
		manager.loadUserRoles(sites.get(0));
		return sites.get(0);
	}

	private EnabledTypesBean enabledTypes(RuntimeContext context, Site site) {
		EnabledTypesBean bean = new EnabledTypesBean();
		// The list's own link is sites/{name}/types, while each type links to the top-level
		// types/{type} resource, not to a path under the site.
		bean.setHref(href(context, "sites/" + site.getName() + "/types"));
		for (String type : site.getAssetTypes()) {
			EnabledType enabled = new EnabledType();
			enabled.setName(type);
			enabled.setHref(href(context, "types/" + type));
			bean.getTypes().add(enabled);
		}
		return bean;
	}

	private SiteUsersBean siteUsers(RuntimeContext context, Site site) {
		SiteUsersBean bean = new SiteUsersBean();
		bean.setHref(href(context, "sites/" + site.getName() + "/users"));
		// Each user links to sites/{site}/users/{user}, the path getSiteUser answers, and carries
		// the roles readSite loaded.
		for (String user : site.getUsers()) {
			SiteUser siteUser = new SiteUser();
			siteUser.setName(user);
			siteUser.setHref(href(context, "sites/" + site.getName() + "/users/" + user));
			siteUser.getRoles().addAll(site.getUserRoles(user));
			bean.getUsers().add(siteUser);
		}
		return bean;
	}
}

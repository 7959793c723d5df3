/*
 * Reads, saves and removes user preferences in the user preferences table over the current
 * request's ICS. A preference belongs to a user id and either a site id or, with no site, to all
 * sites. The REST path names the user and the site, which are turned into their ids here.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.util.Util;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserPreferenceBean;
import com.ralbevex.rest.beans.UserPreferencesBeans;
import com.ralbevex.rest.service.UserPreferenceService;
import com.zalralix.xcelerate.site.UserPreferencesTable;

import java.util.Map;

public class UserPreferenceServiceImpl extends BaseService implements UserPreferenceService {

	/**
	 * With a name, that one preference; without, all of the user's preferences for the site
	 * together with the global ones (only the global ones when no site is given).
	 */
	@Override
	public RESTResponse<UserPreferencesBeans> getPreferences(RuntimeContext context, String username,
			String siteName, String preferenceName) throws ServiceException {
		ICS ics = getICS();
		return new GenericRESTResponse<UserPreferencesBeans>(read(ics, userId(username),
				siteId(ics, siteName), preferenceName));
	}

	@Override
	public RESTResponse<UserPreferencesBeans> addPreferences(RuntimeContext context,
			UserPreferenceBean userPreferenceBean) throws ServiceException {
		save(userPreferenceBean, false);
		return saved(userPreferenceBean);
	}

	@Override
	public RESTResponse<UserPreferencesBeans> updatePreferences(RuntimeContext context,
			UserPreferenceBean userPreferenceBean) throws ServiceException {
		save(userPreferenceBean, true);
		return saved(userPreferenceBean);
	}

	/**
	 * Removes what getPreferences would return for the same arguments, and returns it.
	 */
	@Override
	public RESTResponse<UserPreferencesBeans> deletePreferences(RuntimeContext context, String username,
			String siteName, String preferenceName) throws ServiceException {
		ICS ics = getICS();
		String userid = userId(username);
		String siteid = siteId(ics, siteName);
		UserPreferencesBeans removed = read(ics, userid, siteid, preferenceName);
		try {
			new UserPreferencesTable(ics).removeUserPreference(userid, siteid, preferenceName);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return new GenericRESTResponse<UserPreferencesBeans>(removed);
	}

	// The insert or update of one preference; an update needs the preference to exist.
	private void save(UserPreferenceBean bean, boolean existing) throws ServiceException {
		UserPreferencesTable table = new UserPreferencesTable(getICS());
		if (existing && !table.preferenceExist(bean.getUserid(), bean.getSiteid(), bean.getName())) {
			throw new NotFoundException("Preference " + bean.getName() + " not found");
		}
		try {
			table.addUserPreference(bean.getUserid(), bean.getSiteid(), bean.getName(), bean.getValue());
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	private static RESTResponse<UserPreferencesBeans> saved(UserPreferenceBean bean) {
		UserPreferencesBeans beans = new UserPreferencesBeans();
		beans.getUserPreferenceBean().add(bean);
		return new GenericRESTResponse<UserPreferencesBeans>(beans);
	}

	private static UserPreferencesBeans read(ICS ics, String userid, String siteid, String name)
			throws ServiceException {
		UserPreferencesTable table = new UserPreferencesTable(ics);
		UserPreferencesBeans beans = new UserPreferencesBeans();
		try {
			if (name != null) {
				if (table.preferenceExist(userid, siteid, name)) {
					beans.getUserPreferenceBean().add(
							bean(userid, siteid, name, table.getUserPreference(userid, siteid, name)));
				}
			} else {
				for (Map.Entry<String, String> pref : table.getAllUserPreferences(userid, siteid).entrySet()) {
					beans.getUserPreferenceBean().add(bean(userid, siteid, pref.getKey(), pref.getValue()));
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return beans;
	}

	private static UserPreferenceBean bean(String userid, String siteid, String name, String value) {
		UserPreferenceBean bean = new UserPreferenceBean();
		bean.setUserid(userid);
		bean.setSiteid(siteid);
		bean.setName(name);
		bean.setValue(value);
		return bean;
	}

	private String userId(String username) throws ServiceException {
		return readUser(username).getId();
	}

	private static String siteId(ICS ics, String siteName) throws ServiceException {
		if (siteName == null) {
			return null;
		}
		Long id = Util.getSiteId(ics, siteName);
		if (id == null) {
			throw new NotFoundException("Site " + siteName + " not found");
		}
		return String.valueOf(id);
	}
}

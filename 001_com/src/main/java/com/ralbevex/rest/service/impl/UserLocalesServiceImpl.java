/*
 * The locale the current user (session variable username) prefers, read through the asset API's
 * UserManager, given once for each site the user has roles on; nothing when the user has set no
 * locale.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.site.User;
import com.ralbevex.assetapi.site.UserManager;
import com.ralbevex.assetapi.util.Util;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserLocale;
import com.ralbevex.rest.beans.UserLocalesBean;
import com.ralbevex.rest.service.UserLocalesService;

import java.math.BigInteger;

public class UserLocalesServiceImpl extends BaseService implements UserLocalesService {

	@Override
	public RESTResponse<UserLocalesBean> getUserLocales(RuntimeContext context) throws ServiceException {
		ICS ics = getICS();
		String username = ics.GetSSVar("username");
		if (username == null) {
			throw new NotFoundException("No user logged in");
		}
		User user = readUser(username);
		UserLocalesBean bean = new UserLocalesBean();
		if (user.getLocalePreference() != null) {
			for (String site : user.getSites()) {
				Long siteid = Util.getSiteId(ics, site);
				if (siteid == null) {
					continue;
				}
				UserLocale locale = new UserLocale();
				locale.setValue(user.getLocalePreference().toString());
				locale.setSiteid(BigInteger.valueOf(siteid));
				bean.getUserLocales().add(locale);
			}
		}
		return new GenericRESTResponse<UserLocalesBean>(bean);
	}
}

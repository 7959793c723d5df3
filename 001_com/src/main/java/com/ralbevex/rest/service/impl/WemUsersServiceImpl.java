/*
 * Lists every user with details (id, email, locale, last login and sites) through the asset API's
 * UserManager, all on one page.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.site.User;
import com.ralbevex.assetapi.site.UserManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.DetailUser;
import com.ralbevex.rest.beans.WemUsersBean;
import com.ralbevex.rest.service.WemUsersService;

import java.math.BigInteger;
import java.util.List;

public class WemUsersServiceImpl extends BaseService implements WemUsersService {

	@Override
	public RESTResponse<WemUsersBean> getUsers(RuntimeContext context) throws ServiceException {
		List<User> users;
		try {
			UserManager manager = getManager(UserManager.class);
			// Two steps: list the names, then read all those users in one call. A failure in
			// either becomes ServiceException, so no partial list is returned.
			users = manager.read(manager.list());
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		WemUsersBean bean = new WemUsersBean();
		for (User user : users) {
			DetailUser detail = new DetailUser();
			detail.setName(user.getName());
			detail.setId(user.getId());
			// The link is built from the user name, "users/<name>", as in UsersServiceImpl.
			detail.setHref(href(context, "users/" + user.getName()));
			detail.setEmail(user.getEmail());
			// A user with no locale preference leaves the detail's locale unset.
			if (user.getLocalePreference() != null) {
				detail.setLocale(user.getLocalePreference().toString());
			}
			detail.setLastloggedin(user.getLastLoggedIn());
			// Only site names are copied here, not the roles that getUser adds for each site.
			detail.getSites().addAll(user.getSites());
			bean.getUsers().add(detail);
		}
		// Paging fields work as in UsersServiceImpl: total and count equal the number of users
		// read, and startindex is zero.
		bean.setTotal(BigInteger.valueOf(users.size()));
		bean.setStartindex(BigInteger.ZERO);
		bean.setCount(BigInteger.valueOf(users.size()));
		return new GenericRESTResponse<WemUsersBean>(bean);
	}
}

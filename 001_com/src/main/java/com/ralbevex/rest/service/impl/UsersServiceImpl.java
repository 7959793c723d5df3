/*
 * Lists the users by name through the asset API's UserManager, all on one page.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.site.UserManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.User;
import com.ralbevex.rest.beans.UsersBean;
import com.ralbevex.rest.service.UsersService;

import java.math.BigInteger;
import java.util.List;

public class UsersServiceImpl extends BaseService implements UsersService {

	@Override
	public RESTResponse<UsersBean> getUsers(RuntimeContext context) throws ServiceException {
		List<String> names;
		try {
			// Only the user names are read; a failure of the manager becomes ServiceException.
			names = getManager(UserManager.class).list();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		UsersBean bean = new UsersBean();
		for (String name : names) {
			User user = new User();
			user.setName(name);
			user.setHref(href(context, "users/" + name));
			bean.getUsers().add(user);
		}
		// Everything is returned on one page: total and count are both the list size, and
		// startindex is zero. For example, 25 names give total 25, startindex 0, count 25.
		bean.setTotal(BigInteger.valueOf(names.size()));
		bean.setStartindex(BigInteger.ZERO);
		bean.setCount(BigInteger.valueOf(names.size()));
		return new GenericRESTResponse<UsersBean>(bean);
	}
}

/*
 * Lists the roles by name through the asset API's RoleManager, each with its description and
 * link, all on one page.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.site.RoleManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.Role;
import com.ralbevex.rest.beans.RolesBean;
import com.ralbevex.rest.service.RolesService;

import java.math.BigInteger;
import java.util.List;

public class RolesServiceImpl extends BaseService implements RolesService {

	@Override
	public RESTResponse<RolesBean> getRoles(RuntimeContext context) throws ServiceException {
		List<com.ralbevex.assetapi.site.Role> roles;
		try {
			// A null Condition reads all roles; the cast picks the Condition overload of read over
			// the list-of-names one used for a single role.
			roles = getManager(RoleManager.class).read((Condition) null).getList();
		} catch (Exception e) {
			// Any failure while reading, checked or unchecked, is wrapped in ServiceException.
			throw new ServiceException(e);
		}
		RolesBean bean = new RolesBean();
		for (com.ralbevex.assetapi.site.Role r : roles) {
			Role role = new Role();
			role.setName(r.getName());
			role.setDescription(r.getDescription());
			// The link's last segment is the role name, the same name the single-role read looks
			// up.
			role.setHref(href(context, "roles/" + r.getName()));
			bean.getRoles().add(role);
		}
		// No paging: total and count both equal the number of roles and startindex is zero.
		bean.setTotal(BigInteger.valueOf(roles.size()));
		bean.setStartindex(BigInteger.ZERO);
		bean.setCount(BigInteger.valueOf(roles.size()));
		return new GenericRESTResponse<RolesBean>(bean);
	}
}

/*
 * Reads one role, its name and description, through the asset API's RoleManager; a role that does
 * not exist gives NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.site.Role;
import com.ralbevex.assetapi.site.RoleManager;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.RoleBean;
import com.ralbevex.rest.service.RoleService;

import java.util.Collections;
import java.util.List;

public class RoleServiceImpl extends BaseService implements RoleService {

	@Override
	public RESTResponse<RoleBean> getRole(RuntimeContext context, String rolename) throws ServiceException {
		List<Role> roles;
		try {
			roles = getManager(RoleManager.class).read(Collections.singletonList(rolename));
		} catch (SiteAccessException e) {
			// Only the NOTEXIST kind of SiteAccessException means an unknown role; other kinds are
			// wrapped in ServiceException.
			if (e.getExceptionEnum() == AssetExceptionEnum.NOTEXIST) {
				throw new NotFoundException("Role " + rolename + " not found");
			}
			throw new ServiceException(e);
		}
		// A read that returns no role is treated the same way, so a missing role gives
		// NotFoundException whether the manager throws or returns nothing.
		if (roles.isEmpty()) {
			throw new NotFoundException("Role " + rolename + " not found");
		}
		RoleBean bean = new RoleBean();
		// Only the first role is used; with one name asked for, any further entries are ignored.
		bean.setName(roles.get(0).getName());
		bean.setDescription(roles.get(0).getDescription());
		return new GenericRESTResponse<RoleBean>(bean);
	}
}

/*
 * Lists the user groups, and reads one, from the group table through GroupManagerImpl over the
 * current request's ICS. An unknown group gives NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Access.GroupManagerImpl;

import com.ralbevex.cs.core.security.GroupManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.Group;
import com.ralbevex.rest.beans.GroupBean;
import com.ralbevex.rest.beans.GroupsBean;
import com.ralbevex.rest.service.GroupsService;

import java.util.Collections;
import java.util.List;

/**
 * Each call works through a fresh group manager built on the current request's ICS, so nothing is
 * held between requests.
 */
public class GroupsServiceImpl extends BaseService implements GroupsService {

	@Override
	public RESTResponse<GroupsBean> getGroups(RuntimeContext context) throws ServiceException {
		List<com.ralbevex.cs.core.security.Group> groups;
		try {
			// Any failure of the list, including a missing ICS raised inside the try, becomes a
			// ServiceException.
			groups = groupManager().list();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		GroupsBean bean = new GroupsBean();
		for (com.ralbevex.cs.core.security.Group group : groups) {
			Group item = new Group();
			item.setName(group.getName());
			item.setDescription(group.getDescription());
			// Each listed group links to its own resource under groups/ by name.
			item.setHref(href(context, "groups/" + group.getName()));
			bean.getGroups().add(item);
		}
		return new GenericRESTResponse<GroupsBean>(bean);
	}

	@Override
	public RESTResponse<GroupBean> getGroup(RuntimeContext context, String groupname) throws ServiceException {
		List<com.ralbevex.cs.core.security.Group> groups;
		try {
			// Asks for the one name. An empty result, rather than an exception, is what answers
			// 404.
			groups = groupManager().getGroups(Collections.singletonList(groupname));
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		if (groups.isEmpty()) {
			throw new NotFoundException("Group " + groupname + " not found");
		}
		GroupBean bean = new GroupBean();
		// Only the first group returned is answered.
		bean.setName(groups.get(0).getName());
		bean.setDescription(groups.get(0).getDescription());
		return new GenericRESTResponse<GroupBean>(bean);
	}

	/**
	 * Throws when the current request has no ICS.
	 */
	private GroupManager groupManager() throws ServiceException {
		return new GroupManagerImpl(getICS());
	}
}

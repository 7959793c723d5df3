/*
 * Reads a user, and the definition of the user attributes, through the asset API's UserManager.
 * An unknown user gives NotFoundException; the password is never returned.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.site.User;
import com.ralbevex.assetapi.site.UserAttributeDef;
import com.ralbevex.assetapi.site.UserManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserAttributeBean;
import com.ralbevex.rest.beans.UserAttributeDefBean;
import com.ralbevex.rest.beans.UserBean;
import com.ralbevex.rest.beans.UserDefBean;
import com.ralbevex.rest.beans.UserSite;
import com.ralbevex.rest.service.UserService;

import java.util.Map;

public class UserServiceImpl extends BaseService implements UserService {

	@Override
	public RESTResponse<UserBean> getUser(RuntimeContext context, String username) throws ServiceException {
		// The user comes from BaseService's readUser. Every field below is copied from that single
		// User object.
		User user = readUser(username);
		UserBean bean = new UserBean();
		bean.setName(user.getName());
		bean.setId(user.getId());
		bean.setEmail(user.getEmail());
		bean.setTimezone(user.getTimezonePreference());
		// The locale object is sent as its toString form; with no preference the bean's locale
		// stays unset.
		if (user.getLocalePreference() != null) {
			bean.setLocale(user.getLocalePreference().toString());
		}
		bean.setImagesrc(user.getUserImage());
		bean.setLastloggedin(user.getLastLoggedIn());
		// Each site gets a link built from "sites/<site>" and the user's roles on that site. The
		// site and role lists are iterated without null checks, unlike the ACLs, groups and
		// attributes below.
		for (String site : user.getSites()) {
			UserSite userSite = new UserSite();
			userSite.setSite(site);
			userSite.setHref(href(context, "sites/" + site));
			userSite.getRoles().addAll(user.getRoles(site));
			bean.getSites().add(userSite);
		}
		if (user.getACLs() != null) {
			bean.getAcls().addAll(user.getACLs());
		}
		if (user.getGroups() != null) {
			bean.getGroups().addAll(user.getGroups());
		}
		if (user.getOtherAttributes() != null) {
			// Each extra attribute becomes a name/value bean, in the map's iteration order.
			for (Map.Entry<String, String> attribute : user.getOtherAttributes().entrySet()) {
				UserAttributeBean attributeBean = new UserAttributeBean();
				attributeBean.setName(attribute.getKey());
				attributeBean.setValue(attribute.getValue());
				bean.getOtherAttributes().add(attributeBean);
			}
		}
		return new GenericRESTResponse<UserBean>(bean);
	}

	@Override
	public RESTResponse<UserDefBean> getUserDef(RuntimeContext context) throws ServiceException {
		UserDefBean bean = new UserDefBean();
		try {
			// Reads the attribute definitions of the user definition. Any failure while reading or
			// converting them becomes ServiceException.
			for (UserAttributeDef def : getManager(UserManager.class).getUserDef().getUserAttributeDefs()) {
				UserAttributeDefBean defBean = new UserAttributeDefBean();
				defBean.setName(def.getName());
				defBean.setUiFormName(def.getUIFormName());
				// The type is sent as its enum constant name; a null type stays null.
				defBean.setType(def.getType() == null ? null : def.getType().name());
				defBean.setRequired(def.isRquired());
				bean.getAttributeDefs().add(defBean);
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return new GenericRESTResponse<UserDefBean>(bean);
	}
}

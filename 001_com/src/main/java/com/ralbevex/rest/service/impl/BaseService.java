/*
 * Shared base of the REST service implementations: the ICS registered for the current request, the
 * asset API managers of its session, and links built under the REST base URI of the request.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Servlet.IPSRegistry;

import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.site.User;
import com.ralbevex.assetapi.site.UserManager;
import com.ralbevex.rest.BadRequestException;
import com.ralbevex.rest.ConflictException;
import com.ralbevex.rest.ForbiddenException;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.system.SessionFactory;

import java.util.Collections;
import java.util.List;

abstract class BaseService {

	/**
	 * Gets a manager of the current session by its interface.
	 */
	protected <T> T getManager(Class<T> klass) {
		return klass.cast(SessionFactory.getSession().getManager(klass.getName()));
	}

	/**
	 * The ICS of the current request, as registered for this thread.
	 */
	protected ICS getICS() throws ServiceException {
		IPS ips = IPSRegistry.getInstance().get();
		ICS ics = ips == null ? null : ips.GetICSObject();
		if (ics == null) {
			throw new ServiceException("No Content Server context for this request");
		}
		return ics;
	}

	/**
	 * The user of the name, read through the session's user manager; NotFoundException when there
	 * is none.
	 */
	protected User readUser(String username) throws ServiceException {
		List<User> users;
		try {
			users = getManager(UserManager.class).read(Collections.singletonList(username));
		} catch (SiteAccessException e) {
			throw notFound(e, "User " + username + " not found");
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		if (users == null || users.isEmpty() || users.get(0) == null) {
			throw new NotFoundException("User " + username + " not found");
		}
		return users.get(0);
	}

	/**
	 * NotFoundException with the message when the asset API tells that the item does not exist,
	 * else the error as a ServiceException.
	 */
	protected static ServiceException notFound(SiteAccessException e, String message) {
		return e.getExceptionEnum() == AssetExceptionEnum.NOTEXIST ? new NotFoundException(message)
				: new ServiceException(e);
	}

	/**
	 * A write that failed with the ICS error number: ForbiddenException when the user may not do it
	 * (-3), BadRequestException when a required value is missing (-10004) or a device group has no
	 * criterion (-3705), ConflictException when the name (the message) is taken by another asset
	 * (-12075), else a ServiceException.
	 */
	protected static ServiceException failed(int errno, String message, Throwable cause) {
		return errno == -3 ? new ForbiddenException(message)
				: errno == -10004 || errno == -3705 ? new BadRequestException(message)
				: errno == -12075 ? new ConflictException("Name taken by another asset: " + message)
				: new ServiceException(message, cause);
	}

	/**
	 * The absolute URL of a REST path, e.g. "sites/Demo" under http://host/cs/REST/.
	 */
	protected String href(RuntimeContext context, String path) {
		return context.getUriInfo().getBaseUriBuilder().path(path).build().toString();
	}
}

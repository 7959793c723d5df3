/*
 * Answers the system resources from the server's own settings: the time zone is the JVM default.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.beans.TimezoneBean;
import com.ralbevex.rest.service.SystemService;

import java.util.TimeZone;

public class SystemServiceImpl implements SystemService {

	@Override
	public RESTResponse<TimezoneBean> getTimezone(RuntimeContext context) {
		TimeZone tz = TimeZone.getDefault();
		TimezoneBean bean = new TimezoneBean();
		bean.setId(tz.getID());
		bean.setDisplayName(tz.getDisplayName());
		bean.setUserDaylightTime(tz.useDaylightTime());
		return new GenericRESTResponse<TimezoneBean>(bean);
	}
}

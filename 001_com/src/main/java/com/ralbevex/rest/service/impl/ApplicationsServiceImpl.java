/*
 * Lists the applications of the Application table (see ApplicationServiceImpl), each with its
 * link, in the order they were created.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.Application;
import com.ralbevex.rest.beans.ApplicationsBean;
import com.ralbevex.rest.service.ApplicationsService;

/**
 * Builds the list from the same _select and _application as the single read, passing a null column
 * and id so that every row is selected. Each entry carries only the Application table's own
 * fields, not views, sites or audit columns.
 */
public class ApplicationsServiceImpl extends BaseService implements ApplicationsService {

	@Override
	public RESTResponse<ApplicationsBean> getApplications(RuntimeContext context) throws ServiceException {
		IList rows = ApplicationServiceImpl._select(getICS(), ApplicationServiceImpl.TABLE, null, null);
		ApplicationsBean bean = new ApplicationsBean();
		for (int i = 1; rows != null && rows.hasData() && i <= rows.numRows(); i++) {
			rows.moveTo(i);
			Application application = ApplicationServiceImpl._application(rows);
			// The link is built from the request context and the numeric id; id 42 gives the path
			// applications/42.
			application.setHref(href(context, "applications/" + application.getId()));
			bean.getApplications().add(application);
		}
		return new GenericRESTResponse<ApplicationsBean>(bean);
	}
}

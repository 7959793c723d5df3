/*
 * Operations the REST resources delegate to (createApplication, deleteApplication, getApplication,
 * updateApplication); each takes the request's RuntimeContext and wraps its bean in a
 * RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ApplicationBean;

public interface ApplicationService {

	public RESTResponse<ApplicationBean> getApplication(RuntimeContext context, String applicationid) throws ServiceException;

	public RESTResponse<ApplicationBean> createApplication(RuntimeContext context, ApplicationBean applicationBean) throws ServiceException;

	public RESTResponse<ApplicationBean> updateApplication(RuntimeContext context, ApplicationBean applicationBean) throws ServiceException;

	public RESTResponse<ApplicationBean> deleteApplication(RuntimeContext context, String applicationid) throws ServiceException;
}

/*
 * Declares how a DocsBean is fetched, needing only the runtime context, with failures raised as
 * ServiceException.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.DocsBean;

public interface DocsService {
	
	public RESTResponse<DocsBean> getDocs(RuntimeContext context) throws ServiceException;
	
}

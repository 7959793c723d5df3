/*
 * Declares the A/B test operations within a site: listing its tests, fetching the asset behind one
 * test by id, and changing a test's state. Each wraps its result in a RESTResponse and reports
 * failure as ServiceException.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.ABTest;
import com.ralbevex.rest.beans.ABTestsBean;
import com.ralbevex.rest.beans.AssetBean;

public interface ABTestsService {
	
	public RESTResponse<ABTestsBean> getABTests(RuntimeContext context, String sitename) throws ServiceException;
	public RESTResponse<AssetBean> getABTestAsset(RuntimeContext context, String sitename, String assetId) throws ServiceException;
	public RESTResponse<AssetBean> updateABTestState(RuntimeContext context, String sitename, ABTest abTest) throws ServiceException;
}

/*
 * Operations the REST resources delegate to (getRecommendedAssets); each takes the request's
 * RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetsBean;

public interface RecommendationService {

	public RESTResponse<AssetsBean> getRecommendedAssets(RuntimeContext context, String sitename, String recommendation) throws ServiceException;
}

/*
 * Operations the REST resources delegate to (getSubtype, getSubtypes, getType); each takes the
 * request's RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetTypeBean;
import com.ralbevex.rest.beans.AssetTypesBean;

public interface TypeService {

	public RESTResponse<AssetTypeBean> getType(RuntimeContext context, String assettype) throws ServiceException;

	public RESTResponse<AssetTypesBean> getSubtypes(RuntimeContext context, String assettype) throws ServiceException;

	public RESTResponse<AssetTypeBean> getSubtype(RuntimeContext context, String assettype, String subtype) throws ServiceException;
}

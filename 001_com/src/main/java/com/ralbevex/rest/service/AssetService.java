/*
 * Operations the REST resources delegate to (createAsset, getAsset, updateAsset, deleteAsset,
 * getAssociation, getAssociations); each takes the request's RuntimeContext and wraps its bean in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.AssociationBean;
import com.ralbevex.rest.beans.AssociationsBean;

/**
 * Asset operations keyed by sitename, assettype and id; getAssociations, getAssociation and
 * getAsset read, while createAsset, updateAsset and deleteAsset change the asset.
 */
public interface AssetService {

	public RESTResponse<AssociationsBean> getAssociations(RuntimeContext context, String sitename, String assettype, String id) throws ServiceException;

	/**
	 * Narrows getAssociations to one association, chosen by associationname, of the same asset.
	 */
	public RESTResponse<AssociationBean> getAssociation(RuntimeContext context, String sitename, String assettype, String id, String associationname) throws ServiceException;

	public RESTResponse<AssetBean> getAsset(RuntimeContext context, String sitename, String assettype, String id) throws ServiceException;

	/**
	 * Unlike updateAsset it has no assettype or id parameter, so the new asset is described only
	 * by the AssetBean passed in.
	 */
	public RESTResponse<AssetBean> createAsset(RuntimeContext context, String sitename, AssetBean asset) throws ServiceException;

	public RESTResponse<AssetBean> updateAsset(RuntimeContext context, String sitename, String assettype, String id, AssetBean asset) throws ServiceException;

	/**
	 * Returns an AssetBean response, the same type getAsset returns.
	 */
	public RESTResponse<AssetBean> deleteAsset(RuntimeContext context, String sitename, String assettype, String id) throws ServiceException;
}

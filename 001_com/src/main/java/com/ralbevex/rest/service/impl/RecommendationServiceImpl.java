/*
 * The assets a recommendation of a site gives for the current visitor, worked out by the asset
 * API's asset facade over the visitor's segments as they stand; each asset is listed by its
 * type:id and its link under the site.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.RecommendedAssetId;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetInfo;
import com.ralbevex.rest.beans.AssetsBean;
import com.ralbevex.rest.service.RecommendationService;

import java.math.BigInteger;
import java.util.List;

public class RecommendationServiceImpl extends BaseService implements RecommendationService {

	@Override
	public RESTResponse<AssetsBean> getRecommendedAssets(RuntimeContext context, String sitename,
			String recommendation) throws ServiceException {
		AssetFacadeImpl facade = new AssetFacadeImpl(getICS());
		// An unknown site fails here with NotFoundException before any recommendation is worked
		// out.
		if (facade.getPublicationId(sitename) == null) {
			throw new NotFoundException("Site " + sitename + " not found");
		}
		List<RecommendedAssetId> assets;
		try {
			// The four null arguments are passed as they are; the recommendation is resolved for
			// the site named.
			assets = facade.getRecommendations(recommendation, null, null, null, null, sitename, true);
		} catch (AssetAccessException e) {
			// Only the ASSETNOTEXIST kind maps to NotFoundException, with the facade's message;
			// any other access failure, and any other exception, becomes a ServiceException
			// wrapping it.
			if (e.getExceptionEnum() == AssetExceptionEnum.ASSETNOTEXIST) {
				throw new NotFoundException(e.getMessage());
			}
			throw new ServiceException(e);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		AssetsBean bean = new AssetsBean();
		for (RecommendedAssetId asset : assets) {
			AssetInfo info = new AssetInfo();
			info.setId(asset.getType() + ":" + asset.getId());
			info.setHref(href(context, "sites/" + sitename + "/types/" + asset.getType() + "/assets/" + asset.getId()));
			bean.getAssetinfos().add(info);
		}
		// The whole list is one page: total and count are both its size and startindex is zero,
		// e.g. 3 assets give total 3, count 3, startindex 0.
		bean.setTotal(BigInteger.valueOf(assets.size()));
		bean.setStartindex(BigInteger.ZERO);
		bean.setCount(BigInteger.valueOf(assets.size()));
		return new GenericRESTResponse<AssetsBean>(bean);
	}
}

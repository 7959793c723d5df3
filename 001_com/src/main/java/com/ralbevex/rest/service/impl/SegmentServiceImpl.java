/*
 * Lists the segments the current visitor belongs to on one site, through the asset API's engage
 * manager: each segment as a group of the pairs id and name. Segments not shared to the site are
 * left out.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.data.AssetFacade;
import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.EngageManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.KeyValuePair;
import com.ralbevex.rest.beans.KeyValuePairs;
import com.ralbevex.rest.beans.ListKeyValuePairs;
import com.ralbevex.rest.service.SegmentService;

import java.util.List;

public class SegmentServiceImpl extends BaseService implements SegmentService {

	@Override
	public RESTResponse<ListKeyValuePairs> getSegments(RuntimeContext context, String sitename)
			throws ServiceException {
		AssetFacade facade = new AssetFacadeImpl(getICS());
		// An unknown site fails here, before the engage manager is asked for anything.
		if (facade.getPublicationId(sitename) == null) {
			throw new NotFoundException("Site " + sitename + " not found");
		}
		List<AssetId> segments;
		try {
			EngageManager engage = getManager(EngageManager.class);
			// The segment ids are those of the visitor context the engage manager returns, not
			// limited to any site; the site filter is applied in the loop below.
			segments = engage.getSegmentIdsFor(engage.getVisitorContext());
		} catch (Exception e) {
			// Any failure getting the manager or the segments is wrapped in ServiceException.
			throw new ServiceException(e);
		}
		ListKeyValuePairs bean = new ListKeyValuePairs();
		for (AssetId segment : segments) {
			// Segments not in this site are dropped; the rest keep the order the engage manager
			// gave them.
			if (!facade.isAssetInSite(segment, sitename)) {
				continue;
			}
			KeyValuePairs pairs = new KeyValuePairs();
			pairs.getKeyValuePairs().add(pair("id", String.valueOf(segment.getId())));
			// The name is read by type, the id as a string and the field "name", e.g. a segment
			// with id 7 asks getField(type, "7", "name").
			pairs.getKeyValuePairs().add(pair("name",
					facade.getField(segment.getType(), String.valueOf(segment.getId()), "name")));
			bean.getKeyValuePairs().add(pairs);
		}
		return new GenericRESTResponse<ListKeyValuePairs>(bean);
	}

	/**
	 * Builds one key/value entry from the two strings given.
	 */
	private static KeyValuePair pair(String key, String value) {
		KeyValuePair pair = new KeyValuePair();
		pair.setKey(key);
		pair.setValue(value);
		return pair;
	}
}

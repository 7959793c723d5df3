/*
 * Lists the search indexes of the index-source configuration, each with its link and the asset
 * types it indexes or has paused.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.IndexConfigsBean;
import com.ralbevex.rest.service.IndexesService;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;

public class IndexesServiceImpl extends BaseService implements IndexesService {

	@Override
	public RESTResponse<IndexConfigsBean> getIndexes(RuntimeContext context) throws ServiceException {
		// A new config object is built on each call; the service itself keeps no state between
		// requests.
		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(getICS());
		IndexConfigsBean bean = new IndexConfigsBean();
		for (String name : config.getIndexSources()) {
			AssetIndexSourceMetadata metadata = config.getConfiguration(name);
			// A source name with no metadata is skipped rather than failing the whole list, so the
			// response can hold fewer entries than getIndexSources returned.
			if (metadata == null) {
				continue;
			}
			IndexConfigsBean.IndexConfig index = new IndexConfigsBean.IndexConfig();
			index.setName(name);
			index.setHref(href(context, "indexes/" + name));
			// Status entries are filled into the bean's own status list by IndexServiceImpl's
			// static helper, from the same metadata just read.
			IndexServiceImpl.addStatus(metadata, index.getStatusObjects());
			bean.getIndexConfigs().add(index);
		}
		return new GenericRESTResponse<IndexConfigsBean>(bean);
	}
}

/*
 * The configuration of one search index, read from the index-source configuration of the search
 * engine (AssetIndexSourceConfigImpl): its fields, properties and the asset types it indexes or
 * has paused.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.IndexConfigBean;
import com.ralbevex.rest.beans.IndexFieldDescriptor;
import com.ralbevex.rest.beans.IndexFieldTypeEnum;
import com.ralbevex.rest.beans.IndexProperty;
import com.ralbevex.rest.beans.IndexStatus;
import com.ralbevex.rest.beans.IndexStatusEnum;
import com.ralbevex.rest.service.IndexService;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;

import java.util.List;

/**
 * Maps one index configuration onto the REST bean. An unknown index name answers 404 before
 * anything is built.
 */
public class IndexServiceImpl extends BaseService implements IndexService {

	@Override
	public RESTResponse<IndexConfigBean> getIndex(RuntimeContext context, String indexname) throws ServiceException {
		AssetIndexSourceMetadata metadata = new AssetIndexSourceConfigImpl(getICS()).getConfiguration(indexname);
		if (metadata == null) {
			throw new NotFoundException("Index " + indexname + " not found");
		}
		IndexConfigBean bean = new IndexConfigBean();
		bean.setName(metadata.getName());
		bean.setUniqueIdField(metadata.getUniqueIDField());
		bean.setDefaultSearchField(metadata.getDefaultSearchField());
		bean.setSearchEngine(metadata.getSearchEngineName());
		// A configuration without sortable fields leaves the list empty instead of failing.
		if (metadata.getSortableFields() != null) {
			bean.getSortableFields().addAll(metadata.getSortableFields());
		}
		bean.setIndexAllFields(metadata.indexAllFields());
		// One descriptor per configured field name, built from that field's descriptor.
		for (String field : metadata.getFieldNames()) {
			FieldDescriptor fd = metadata.getFieldDescriptor(field);
			IndexFieldDescriptor descriptor = new IndexFieldDescriptor();
			descriptor.setName(field);
			// The REST field type is found by the name of the engine's type constant. With no
			// type, the descriptor's type is left unset.
			if (fd.getType() != null) {
				descriptor.setType(IndexFieldTypeEnum.fromValue(fd.getType().name()));
			}
			// Boolean.TRUE.equals makes a null flag count as false.
			descriptor.setTokenized(Boolean.TRUE.equals(fd.isTokenized()));
			descriptor.setStored(Boolean.TRUE.equals(fd.isStoredInIndex()));
			// The boost is copied only when the configuration sets one.
			if (fd.getBoost() != null) {
				descriptor.setBoost(fd.getBoost());
			}
			bean.getFieldDescriptors().add(descriptor);
		}
		// Each configured property is copied as a name/value pair.
		for (String name : metadata.getPropertyNames()) {
			IndexProperty property = new IndexProperty();
			property.setName(name);
			property.setValue(metadata.getProperty(name));
			bean.getProperties().add(property);
		}
		addStatus(metadata, bean.getStatusObjects());
		return new GenericRESTResponse<IndexConfigBean>(bean);
	}

	/**
	 * Adds the asset types the index has enabled or paused; disabled and unsupported ones have no
	 * REST status.
	 */
	static void addStatus(AssetIndexSourceMetadata metadata, List<IndexStatus> to) {
		// Walks the statuses the configuration specifies. Each enabled or paused one yields one
		// IndexStatus with its asset type and subtype.
		for (AssetIndexSourceMetadata.AssetTypeIndexStatusObject o : metadata.getSpecifiedStatusObjs()) {
			IndexStatusEnum status;
			if (o.getStatus() == AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED) {
				status = IndexStatusEnum.ENABLED;
			} else if (o.getStatus() == AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.PAUSED) {
				status = IndexStatusEnum.PAUSED;
			} else {
				// Any other status adds nothing, so the answered list can be shorter than the
				// configured one.
				continue;
			}
			IndexStatus s = new IndexStatus();
			s.setAssettype(o.getAssetType());
			s.setSubtype(o.getSubtype());
			s.setIndexStatus(status);
			to.add(s);
		}
	}
}

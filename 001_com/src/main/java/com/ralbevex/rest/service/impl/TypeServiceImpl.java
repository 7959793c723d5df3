/*
 * Describes an asset type, or one of its subtypes, from its definition in the asset API's
 * AssetTypeDefManager: attributes, parent definitions and associations. An unknown type gives
 * NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetTypeBean;
import com.ralbevex.rest.beans.AssetTypesBean;
import com.ralbevex.rest.beans.AssociationDefBean;
import com.ralbevex.rest.beans.AttributeDefBean;
import com.ralbevex.rest.beans.AttributeTypeEnum;
import com.ralbevex.rest.beans.DependencyTypeEnum;
import com.ralbevex.rest.beans.Type;
import com.ralbevex.rest.service.TypeService;

import java.util.Collections;
import java.util.List;

/**
 * getType and getSubtype both go through find and then toBean. getSubtypes returns only names and
 * links.
 */
public class TypeServiceImpl extends BaseService implements TypeService {

	@Override
	public RESTResponse<AssetTypeBean> getType(RuntimeContext context, String assettype) throws ServiceException {
		// A null subtype asks findByName for the asset type itself.
		return new GenericRESTResponse<AssetTypeBean>(toBean(find(assettype, null)));
	}

	@Override
	public RESTResponse<AssetTypesBean> getSubtypes(RuntimeContext context, String assettype)
			throws ServiceException {
		List<String> subtypes;
		try {
			// Any exception from the manager, including one for an unknown type, becomes a
			// ServiceException here, not a NotFoundException.
			subtypes = getManager(AssetTypeDefManager.class).getSubTypes(assettype);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		AssetTypesBean bean = new AssetTypesBean();
		for (String subtype : subtypes) {
			Type type = new Type();
			type.setName(subtype);
			// For example, type Page with subtype Home gets the link built from
			// "types/Page/subtypes/Home".
			type.setHref(href(context, "types/" + assettype + "/subtypes/" + subtype));
			bean.getTypes().add(type);
		}
		return new GenericRESTResponse<AssetTypesBean>(bean);
	}

	@Override
	public RESTResponse<AssetTypeBean> getSubtype(RuntimeContext context, String assettype, String subtype)
			throws ServiceException {
		return new GenericRESTResponse<AssetTypeBean>(toBean(find(assettype, subtype)));
	}

	private AssetTypeDef find(String assettype, String subtype) throws ServiceException {
		AssetTypeDef def;
		try {
			AssetTypeDefManager manager = getManager(AssetTypeDefManager.class);
			def = manager.findByName(assettype, subtype);
			// a type without subtypes gives its own definition for any subtype
			if (def != null && subtype != null && !manager.getSubTypes(assettype).contains(subtype)) {
				// Clearing def makes the check below throw NotFoundException, rather than
				// returning the parent type's definition under the subtype's name.
				def = null;
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// NotFoundException is thrown outside the try, so the catch-all above cannot wrap it into
		// a plain ServiceException.
		if (def == null) {
			throw new NotFoundException("Asset type " + assettype + (subtype == null ? "" : "/" + subtype)
					+ " not found");
		}
		return def;
	}

	/**
	 * Definition lists may be null; nonNull turns each into an empty list, so a missing part
	 * leaves the bean's list empty.
	 */
	private static AssetTypeBean toBean(AssetTypeDef def) {
		AssetTypeBean bean = new AssetTypeBean();
		bean.setName(def.getName());
		bean.setDescription(def.getDescription());
		bean.setSubtype(def.getSubtype());
		bean.setCanBeChild(def.getCanBeChild());
		for (AttributeDef attribute : nonNull(def.getAttributeDefs())) {
			bean.getAttributes().add(toBean(attribute));
		}
		// Parent definitions are AttributeDef objects, so they are converted exactly like
		// attributes.
		for (AttributeDef parent : nonNull(def.getParentDefs())) {
			bean.getParents().add(toBean(parent));
		}
		for (AssetAssociationDef association : nonNull(def.getAssociations())) {
			AssociationDefBean associationBean = new AssociationDefBean();
			associationBean.setName(association.getName());
			associationBean.setDescription(association.getDescription());
			associationBean.setChildAssetType(association.getChildAssetType());
			associationBean.getSubtypes().addAll(nonNull(association.getSubTypes()));
			associationBean.setIsMultiple(association.isMultiple());
			// The REST schema knows only EXACT and EXISTS dependencies; others are left out.
			if (association.getDependencyType() != null) {
				for (DependencyTypeEnum dependency : DependencyTypeEnum.values()) {
					// Constants are matched by name. Names within an enum are unique, so at most
					// one constant matches, even though the loop does not break.
					if (dependency.name().equals(association.getDependencyType().name())) {
						associationBean.setDependencyType(dependency);
					}
				}
			}
			bean.getAssociations().add(associationBean);
		}
		return bean;
	}

	private static AttributeDefBean toBean(AttributeDef def) {
		AttributeDefBean bean = new AttributeDefBean();
		bean.setName(def.getName());
		bean.setDescription(def.getDescription());
		if (def.getType() != null) {
			// Unlike the dependency type, there is no filtering here: valueOf throws
			// IllegalArgumentException if no AttributeTypeEnum constant has the same name as the
			// asset API type.
			bean.setType(AttributeTypeEnum.valueOf(def.getType().name()));
		}
		bean.setIsMetaData(def.isMetaDataAttribute());
		bean.setIsDataMandatory(def.isDataMandatory());
		return bean;
	}

	/**
	 * Returns the given list itself, not a copy, so callers only iterate it.
	 */
	private static <T> List<T> nonNull(List<T> list) {
		return list == null ? Collections.<T> emptyList() : list;
	}
}

/*
 * Lists the asset types with their subtypes through the asset API's AssetTypeDefManager.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetTypesBean;
import com.ralbevex.rest.beans.Type;
import com.ralbevex.rest.service.TypesServices;

import java.util.List;

public class TypesServicesImpl extends BaseService implements TypesServices {

	@Override
	public RESTResponse<AssetTypesBean> getTypes(RuntimeContext context) throws ServiceException {
		// getManager is called outside the try, so a failure there is not wrapped by this method's
		// catch.
		AssetTypeDefManager manager = getManager(AssetTypeDefManager.class);
		AssetTypesBean bean = new AssetTypesBean();
		try {
			// An exception while listing types or any type's subtypes aborts the whole response
			// with ServiceException; no partial list is returned.
			for (String name : manager.getAssetTypes()) {
				Type type = new Type();
				type.setName(name);
				type.setHref(href(context, "types/" + name));
				List<String> subtypes = manager.getSubTypes(name);
				// A null subtype list leaves that type's subtypes empty.
				if (subtypes != null) {
					type.getSubtypes().addAll(subtypes);
				}
				bean.getTypes().add(type);
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		return new GenericRESTResponse<AssetTypesBean>(bean);
	}
}

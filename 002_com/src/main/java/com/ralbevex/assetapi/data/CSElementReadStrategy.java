/*
 * Reads CSElement assets. The basic strategy reads the asset's columns; the element's catalog
 * entry gives elementname, description, resdetails1, resdetails2 and url (the element's code as
 * a blob named by its URL spec and stored under the ElementCatalog folder).
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.xcelerate.asset.CSElementInstance;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import java.util.Arrays;
import java.util.List;

final class CSElementReadStrategy extends AbstractSpecialAssetReadStrategy {

	/**
	 * Names of the attributes taken from the element's catalog entry rather than from the asset's
	 * columns; the loop below visits them in this order, and "url" must stay last because the
	 * final else branch handles it.
	 */
	private static final List<String> thisSpecialAttributes = Arrays.asList("elementname", "description",
			"resdetails1", "resdetails2", "url");

	CSElementReadStrategy(ICS ics) {
		// Hands the asset type and these names to the base strategy together.
		super(ics, "CSElement", thisSpecialAttributes);
	}

	@Override
	protected void retrieveSpecialAttributes(MutableAssetData data, IAsset asset, List<String> attributeNames)
			throws AssetAccessException {
		// Any other asset gets no catalog values, so the data keeps only what the basic strategy
		// read.
		if (!(asset instanceof CSElementInstance)) {
			return;
		}
		IElementCatalogEntry entry = ((CSElementInstance) asset).getElementEntry();
		if (null == entry) {
			return;
		}
		for (String name : thisSpecialAttributes) {
			AttributeDef def = _findAttributeDef("CSElement", _def.getAttributeDefs(), name);
			// A name is skipped when the type definition lacks it, or when the caller asked for a
			// subset without it; a null attributeNames means every name is read.
			if (null == def || (null != attributeNames && !attributeNames.contains(name))) {
				continue;
			}
			Object value;
			if ("elementname".equals(name)) {
				value = entry.getElementname();
			} else if ("description".equals(name)) {
				value = entry.getDescription();
			} else if ("resdetails1".equals(name)) {
				value = entry.getResDetails1();
			} else if ("resdetails2".equals(name)) {
				value = entry.getResDetails2();
			} else {
				// Reached only for "url"; null code gives a blob with null bytes, otherwise the
				// code is encoded with the platform default charset.
				String code = entry.getUrlFileData();
				value = new BlobObjectImpl(entry.getUrlSpec(), AssetUtil.getDocBase(_ics, "ElementCatalog", false,
						null), null == code ? null : code.getBytes());
			}
			// Removing first makes the catalog value replace any value read from the columns
			// instead of sitting beside it.
			data.removeAttributeData(name);
			data.addAttributeData(new AttributeDataImpl(def, name, def.getType(), value));
		}
	}
}

/*
 * Base of the read strategies for asset types with attributes that are not plain columns. The
 * basic strategy reads every other attribute, skipping the special names given to the
 * constructor; retrieveSpecialAttributes then adds those from the loaded asset. _def holds the
 * type's definition while retrieveSpecialAttributes runs.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractSpecialAssetReadStrategy extends BasicAssetDataReadStrategy {

	/**
	 * The asset type this strategy reads.
	 */
	protected final String _assettype;

	/**
	 * Names of the attributes retrieveSpecialAttributes reads.
	 */
	protected final List<String> _specialAttributes;

	/**
	 * Definition of the asset being read, set before retrieveSpecialAttributes is called.
	 */
	protected AssetTypeDef _def;

	AbstractSpecialAssetReadStrategy(ICS ics, String assettype, List<String> specialAttributes) {
		super(ics);
		_assettype = assettype;
		_specialAttributes = specialAttributes;
	}

	/**
	 * Adds the special attributes of the asset to data; a null list asks for all of them.
	 */
	protected abstract void retrieveSpecialAttributes(MutableAssetData data, IAsset asset,
			List<String> attributeNames) throws AssetAccessException;

	@Override
	MutableAssetData _getAssetDataFromAsset(IAsset asset, String subtype, boolean allAttribute,
			List<String> attributes, boolean isFlex, boolean readFlexAttribute, List<String> ignoreList,
			boolean fromBulkLoad) throws AssetAccessException {
		List<String> ignore = new ArrayList<String>(ignoreList);
		ignore.addAll(_specialAttributes);
		MutableAssetData data = super._getAssetDataFromAsset(asset, subtype, allAttribute, attributes, isFlex,
				readFlexAttribute, ignore, fromBulkLoad);
		_def = null != data.getAssetTypeDef() ? data.getAssetTypeDef() : _getAssetTypeDef(_assettype, null);
		retrieveSpecialAttributes(data, asset, allAttribute ? null : attributes);
		return data;
	}
}

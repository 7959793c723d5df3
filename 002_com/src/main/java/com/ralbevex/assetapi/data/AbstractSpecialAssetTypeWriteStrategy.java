/*
 * Base of the write strategies for asset types with attributes that are not plain columns. The
 * basic strategy writes every other attribute, skipping the names _getSpecialAttributes gives;
 * each subclass then writes those through _populateSpecialAttributes onto the same instance
 * before it is saved.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Concealed;

abstract class AbstractSpecialAssetTypeWriteStrategy extends BasicAssetDataWriteStrategy {

	@Concealed
	AbstractSpecialAssetTypeWriteStrategy(ICS ics) {
		super(ics);
	}

	/**
	 * @return the names of the attributes this strategy writes itself
	 */
	protected abstract List<String> _getSpecialAttributes();

	/**
	 * Writes the special attributes of data onto the instance.
	 */
	protected abstract void _populateSpecialAttributes(IAsset ret, AssetData data) throws AssetAccessException;

	@Override
	protected IAsset getInstance(AssetData data, AssetActionType type, List<String> ignoreAttributes,
			boolean insert) throws AssetAccessException {
		List<String> ignore = new ArrayList<String>(ignoreAttributes);
		ignore.addAll(_getSpecialAttributes());
		IAsset ret = super.getInstance(data, type, ignore, insert);
		_populateSpecialAttributes(ret, data);
		return ret;
	}

	@Override
	public void populateInstance(IAsset asset, AssetData data, boolean filterNoSetAttributes,
			boolean verifyReferences) throws AssetAccessException {
		super.populateInstance(asset, data, filterNoSetAttributes, verifyReferences);
		_populateSpecialAttributes(asset, data);
	}
}

/*
 * The manager of the CSElement asset type. Besides the asset row it reads the element catalog
 * entry named by the asset's rootelement, and on save writes the entry back (and removes it when
 * the asset is voided). Its attributes beyond the asset row are the entry's fields, defined as a
 * controller's are.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;

import com.ralbevex.assetapi.def.AttributeDef;

import java.util.ArrayList;
import java.util.List;

public class CSElementManager extends AssetManager
{
	public ComplexAsset create(Long id)
	{
		return new CSElementInstance(csHandle, assetPrimaryTableName, id);
	}

	public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
	{
		super.read(asset, assetID, deptype, loadoption);
		readlocaldata((CSElementInstance) asset);
	}

	public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
	{
		super.read(asset, where, deptype, loadoption);
		readlocaldata((CSElementInstance) asset);
	}

	private void readlocaldata(CSElementInstance element) throws AssetException
	{
		String root = element.Get(ControllerAsset.ROOTELEMENT);
		if (root == null)
			return;
		IElementCatalogEntry entry = new ElementCatalogTable(csHandle).getEntry(root, true);
		if (entry != null)
			element.setElementEntry(entry);
	}

	public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
	{
		super.saveNoLocks(asset, bForceUpdate, accum);
		CSElementInstance element = (CSElementInstance) asset;
		ElementCatalogTable elements = new ElementCatalogTable(csHandle);
		if (element.isVoided())
			elements.deleteEntry(element.getElementEntry());
		else
			elements.setEntry(element.getElementEntry());
	}

	protected List<AttributeDef> getAttributesDefinitions(String subType)
	{
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		attributeList.add(ControllerAssetManager._getRootelement(csHandle));
		attributeList.add(ControllerAssetManager._getDescription(csHandle));
		attributeList.add(ControllerAssetManager._getElementname(csHandle));
		attributeList.add(ControllerAssetManager._getResdetails1(csHandle));
		attributeList.add(ControllerAssetManager._getResdetails2(csHandle));
		attributeList.add(ControllerAssetManager._getUrl(csHandle));
		return cloneAttributeDefList(attributeList);
	}
}

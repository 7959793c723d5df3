/*
 * Records, for the id map of a transfer, the unique id of an asset and of every asset it refers
 * to (associated children; with asset data also asset-valued attributes, associations and
 * parents), each under the text of its ASSET resource id, where IdMappingFacilitator looks them
 * up on the other system.
 */
package com.ralbevex.realtime.idmapping;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.ResourceIdImpl;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;

import java.util.Map;

public class AssetIdExtractor {

	private final IdMappingFacilitator idMapper = new IdMappingFacilitator();

	public void extractIDs(ICS ics, IAsset asset, AssetId aid, Map<String, String> idMap) throws DataException {
		_add(ics, aid, idMap);
		IAssetAssociation[] children = asset.GetAssetAssociations();
		for (int i = 0; children != null && i < children.length; i++) {
			_add(ics, new AssetIdImpl(children[i].getChildType(), children[i].getChildId()), idMap);
		}
	}

	public void extractIDs(ICS ics, AssetData assetData, AssetId aid, Map<String, String> idMap) throws Exception {
		_add(ics, aid, idMap);
		for (AttributeData attr : assetData.getAttributeData()) {
			if (AttributeTypeEnum.ASSET.equals(attr.getType()) && attr.getDataAsList() != null) {
				for (Object value : attr.getDataAsList()) {
					if (value instanceof AssetId) {
						_add(ics, (AssetId) value, idMap);
					}
				}
			}
		}
		for (AssetAssociationDef assoc : assetData.getAssetTypeDef().getAssociations()) {
			for (AssetId child : assetData.getAssociatedAssets(assoc.getName())) {
				_add(ics, child, idMap);
			}
		}
		for (AssetId parent : assetData.getImmediateParents()) {
			_add(ics, parent, idMap);
		}
	}

	private void _add(ICS ics, AssetId id, Map<String, String> idMap) throws DataException {
		String key = String.valueOf(new ResourceIdImpl<Object>(id, ResourceType.ASSET));
		if (!idMap.containsKey(key)) {
			idMap.put(key, idMapper.getUidFor(ics, id, ResourceType.ASSET));
		}
	}
}

/*
 * Rewrites an asset arriving from another system to the ids of this one: the asset's own id and
 * every asset it refers to become the local asset with the same unique id (or stay as they are
 * when the id map knows no other), and, when sites are given, the asset is shared to those
 * sites.
 */
package com.ralbevex.realtime.idmapping;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetIdRewriter {

	/**
	 * The facilitator is made with its own cache, so local ids found for unique ids are reused
	 * across every call on this rewriter.
	 */
	private final IdMappingFacilitator idMapper = new IdMappingFacilitator();

	public IAsset rewriteIDs(ICS ics, IAsset asset, AssetId remoteId, Map<String, String> idMap, List<String> sites)
			throws DataException {
		Context context = Util.getContext(ics);
		AssetId local = _local(context, remoteId, idMap);
		// When the id map knows no other asset, _local returns remoteId itself, so the ids match
		// and the asset's id is left unchanged.
		if (local.getId() != remoteId.getId()) {
			asset.Set("id", Long.valueOf(local.getId()));
		}
		IAssetAssociation[] children = asset.GetAssetAssociations();
		if (children != null && children.length > 0) {
			// The codes go into a set so that each association code is cleared once, in first-seen
			// order, before any child is added back. Clearing inside the add loop would drop
			// children already added under the same code.
			Set<String> codes = new LinkedHashSet<String>();
			for (IAssetAssociation child : children) {
				codes.add(child.getCode());
			}
			for (String code : codes) {
				asset.clearChildren(ics, code);
			}
			for (IAssetAssociation child : children) {
				AssetId localChild = _local(context, new AssetIdImpl(child.getChildType(), child.getChildId()), idMap);
				// Each child keeps its original code and rank; only its type and id become the
				// local ones.
				asset.addChild(ics, localChild.getType(), Long.valueOf(localChild.getId()), child.getCode(),
						Integer.valueOf(child.getRank()));
			}
		}
		if (sites != null) {
			for (String site : sites) {
				Long pubid = Util.getSiteId(ics, site);
				// A site name that has no site id on this system is skipped without an error.
				if (pubid != null) {
					asset.AddSite(ics, pubid.toString());
				}
			}
		}
		return asset;
	}

	public MutableAssetData rewriteIDs(ICS ics, MutableAssetData assetData, AssetId remoteId, Map<String, String> idMap,
			List<String> sites) throws Exception {
		Context context = Util.getContext(ics);
		assetData.setAssetId(_local(context, remoteId, idMap));
		for (AttributeData attr : assetData.getAttributeData()) {
			if (AttributeTypeEnum.ASSET.equals(attr.getType()) && attr.getDataAsList() != null) {
				List<Object> values = new ArrayList<Object>();
				for (Object value : attr.getDataAsList()) {
					// Values that are not asset ids are kept as they are, and the attribute gets a
					// new list in place of the old one.
					values.add(value instanceof AssetId ? _local(context, (AssetId) value, idMap) : value);
				}
				attr.setDataAsList(values);
			}
		}
		for (AssetAssociationDef assoc : assetData.getAssetTypeDef().getAssociations()) {
			assetData.setAssociation(assoc.getName(), _localList(context, assetData.getAssociatedAssets(assoc.getName()), idMap));
		}
		assetData.setParents(_localList(context, assetData.getImmediateParents(), idMap));
		if (sites != null) {
			// The site names are stored in the Publist attribute as given; unlike the IAsset
			// variant, they are not looked up as site ids here.
			assetData.getAttributeData("Publist").setData(sites);
		}
		return assetData;
	}

	private List<AssetId> _localList(Context context, List<AssetId> ids, Map<String, String> idMap)
			throws DataException {
		List<AssetId> ret = new ArrayList<AssetId>();
		for (AssetId id : ids) {
			ret.add(_local(context, id, idMap));
		}
		return ret;
	}

	/**
	 * keepRemoteId is true, so the result is never null. For example, remote Page 123 whose
	 * recorded unique id matches local Page 456 gives Page 456. With no map entry, or no local
	 * match, it gives Page 123.
	 */
	private AssetId _local(Context context, AssetId remoteId, Map<String, String> idMap) throws DataException {
		return (AssetId) idMapper.getLocalIdForRemoteId(context, remoteId, ResourceType.ASSET, idMap, true);
	}
}

/*
 * Translates between the ids of resources on two systems through their unique ids. An asset's
 * unique id is its fw_uid column, which stays the same wherever the asset is copied; any other
 * resource (element, site catalog entry, asset type, ...) is known by its name on every system,
 * so its unique id is that name. Local ids found for unique ids are remembered in the map the
 * facilitator is made with.
 */
package com.ralbevex.realtime.idmapping;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.gator.asset.AssetTypes;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IdMappingFacilitator {

	private static final String UID_COLUMN = "fw_uid";

	/** The asset types the product itself defines, which exist on every system. */
	public static final Set<String> standardAssetTypes = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			AssetTypes.AttributeTypes, AssetTypes.Segments, AssetTypes.Promotions, AssetTypes.AdvancedCollections,
			AssetTypes.HistoryFields, AssetTypes.ScalarDatums, AssetTypes.HistoryDatums, AssetTypes.Templates,
			AssetTypes.Elements, AssetTypes.FW_AttributeEditor)));

	/** Local ids already found, keyed by resource type (or asset type) and unique id. */
	private final Map<String, Object> localIds;

	public IdMappingFacilitator() {
		this(new HashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	public IdMappingFacilitator(Map localIds) {
		this.localIds = localIds;
	}

	/**
	 * The unique id of the resource: an asset's fw_uid, or the text of any other resource's id.
	 */
	public String getUidFor(ICS ics, Object id, ResourceType type) throws DataException {
		if (!(id instanceof AssetId)) {
			return String.valueOf(id);
		}
		AssetId aid = (AssetId) id;
		PreparedStmt stmt = new PreparedStmt("SELECT " + UID_COLUMN + " FROM " + aid.getType() + " WHERE id=?",
				Collections.singletonList(aid.getType()));
		stmt.setElement(0, aid.getType(), "id");
		StatementParam param = stmt.newParam();
		param.setLong(0, aid.getId());
		IList row = ics.SQL(stmt, param, true);
		String uid = null;
		if (row != null && row.hasData()) {
			try {
				row.moveTo(1);
				uid = row.getValue(UID_COLUMN);
			} catch (NoSuchFieldException e) {
				throw new DataException("Asset type " + aid.getType() + " has no " + UID_COLUMN + " column", e);
			}
		}
		if (uid == null || uid.length() == 0) {
			throw new DataException("Asset " + aid + " (" + type + ") has no unique id");
		}
		return uid;
	}

	/**
	 * The local id of the resource with this unique id: for an asset type, the asset whose fw_uid
	 * it is (null when there is none); for any other resource, the unique id itself.
	 */
	public Object getLocalIdForUid(Context context, String uid, ResourceType type, String assetType)
			throws DataException {
		boolean asset = assetType != null && assetType.length() > 0
				&& (ResourceType.ASSET.equals(type) || ResourceType.ASSETDATA.equals(type)
						|| ResourceType.FLEX_FILTER.equals(type));
		if (!asset) {
			return uid;
		}
		String cacheKey = assetType + ":" + uid;
		if (localIds.containsKey(cacheKey)) {
			return localIds.get(cacheKey);
		}
		ICS ics = Util.getICS(context);
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + assetType + " WHERE " + UID_COLUMN + "=?",
				Collections.singletonList(assetType));
		stmt.setElement(0, assetType, UID_COLUMN);
		StatementParam param = stmt.newParam();
		param.setString(0, uid);
		IList row = ics.SQL(stmt, param, true);
		AssetId local = null;
		if (row != null && row.hasData()) {
			try {
				row.moveTo(1);
				local = new AssetIdImpl(assetType, Long.parseLong(row.getValue("id")));
			} catch (NoSuchFieldException e) {
				throw new DataException("Asset type " + assetType + " has no id column", e);
			}
		}
		localIds.put(cacheKey, local);
		return local;
	}

	/**
	 * The local id of a resource known on the other system by remoteId, through the unique id the
	 * id map records for it (under the text of its resource id, assets as ASSET resources). When
	 * the map has no unique id for it, or no local resource has that unique id, the remote id is
	 * returned if keepRemoteId is set (the resource has the same id on both systems), else null.
	 */
	public Object getLocalIdForRemoteId(Context context, Object remoteId, ResourceType type, Map idmap,
			boolean keepRemoteId) throws DataException {
		boolean asset = remoteId instanceof AssetId;
		String key = String.valueOf(new ResourceIdImpl<Object>(remoteId, asset ? ResourceType.ASSET : type));
		Object uid = idmap == null ? null : idmap.get(key);
		Object local = null;
		if (uid instanceof String) {
			local = getLocalIdForUid(context, (String) uid, asset ? ResourceType.ASSET : type,
					asset ? ((AssetId) remoteId).getType() : null);
		}
		if (local == null && keepRemoteId) {
			return remoteId;
		}
		return local;
	}
}

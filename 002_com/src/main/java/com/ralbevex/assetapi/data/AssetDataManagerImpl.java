/*
 * The session's AssetDataManager. Every read and write is handed to the strategy that
 * AssetDataStrategyFactory picks for the asset type, with AssetUtil deciding whether the type is
 * flex. Lists of ids or data that mix asset types are split by type, each group going to its own
 * strategy, and the groups are processed in the order their types first appear. readForUpdate
 * sets the ICS variable readForUpdate for the duration of the read, which makes the flex strategy
 * load immediate attributes only. New AssetData gets a fresh id from the ICS and one empty
 * AttributeData for each attribute of the type definition.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * AssetDataManager that reads and writes through the per-type strategies.
 */
public class AssetDataManagerImpl implements AssetDataManager {

	private static final String READ_FOR_UPDATE = "readForUpdate";

	private final ICS _ics;

	public AssetDataManagerImpl(ICS ics) {
		_ics = ics;
	}

	private AssetDataReadStrategy _readStrategy(String assettype) throws AssetAccessException {
		return AssetDataStrategyFactory.getReadStrategy(_ics, assettype, AssetUtil.isFlexAsset(_ics, assettype));
	}

	private AssetDataWriteStrategy _writeStrategy(String assettype) throws AssetAccessException {
		return AssetDataStrategyFactory.getWriteStrategy(_ics, assettype, AssetUtil.isFlexAsset(_ics, assettype));
	}

	private static Map<String, List<AssetId>> _idsByType(List<AssetId> assetIds) {
		Map<String, List<AssetId>> ret = new LinkedHashMap<String, List<AssetId>>();
		for (AssetId id : assetIds) {
			List<AssetId> ids = ret.get(id.getType());
			if (null == ids) {
				ids = new ArrayList<AssetId>();
				ret.put(id.getType(), ids);
			}
			ids.add(id);
		}
		return ret;
	}

	private static Map<String, List<AssetData>> _dataByType(List<AssetData> assetData) {
		Map<String, List<AssetData>> ret = new LinkedHashMap<String, List<AssetData>>();
		for (AssetData data : assetData) {
			List<AssetData> list = ret.get(data.getAssetId().getType());
			if (null == list) {
				list = new ArrayList<AssetData>();
				ret.put(data.getAssetId().getType(), list);
			}
			list.add(data);
		}
		return ret;
	}

	public Iterable<AssetData> read(Query query) throws AssetAccessException {
		List<AssetData> ret = new ArrayList<AssetData>();
		for (MutableAssetData data : _readStrategy(query.getAssetType()).read(query)) {
			ret.add(data);
		}
		return ret;
	}

	public Iterable<MutableAssetData> readForUpdate(Query query) throws AssetAccessException {
		boolean wasSet = null != _ics.GetVar(READ_FOR_UPDATE);
		_ics.SetVar(READ_FOR_UPDATE, "true");
		try {
			List<MutableAssetData> ret = new ArrayList<MutableAssetData>();
			for (MutableAssetData data : _readStrategy(query.getAssetType()).read(query)) {
				ret.add(data);
			}
			return ret;
		} finally {
			if (!wasSet) {
				_ics.RemoveVar(READ_FOR_UPDATE);
			}
		}
	}

	public Iterable<AssetData> read(List<AssetId> assetIds) throws AssetAccessException, AssetNotExistException {
		List<AssetData> ret = new ArrayList<AssetData>();
		for (MutableAssetData data : _read(assetIds)) {
			ret.add(data);
		}
		return ret;
	}

	private List<MutableAssetData> _read(List<AssetId> assetIds) throws AssetAccessException, AssetNotExistException {
		List<MutableAssetData> ret = new ArrayList<MutableAssetData>();
		for (Map.Entry<String, List<AssetId>> group : _idsByType(assetIds).entrySet()) {
			for (MutableAssetData data : _readStrategy(group.getKey()).read(group.getValue())) {
				ret.add(data);
			}
		}
		return ret;
	}

	public Iterable<MutableAssetData> readForUpdate(List<AssetId> assetIds) throws AssetAccessException,
			AssetNotExistException {
		boolean wasSet = null != _ics.GetVar(READ_FOR_UPDATE);
		_ics.SetVar(READ_FOR_UPDATE, "true");
		try {
			return _read(assetIds);
		} finally {
			if (!wasSet) {
				_ics.RemoveVar(READ_FOR_UPDATE);
			}
		}
	}

	public AssetData readAttributes(AssetId assetId, List<String> attributes) throws AssetAccessException,
			AssetNotExistException {
		return _readStrategy(assetId.getType()).readAttributes(assetId, attributes);
	}

	public void insert(List<AssetData> assetData) throws AssetAccessException {
		for (Map.Entry<String, List<AssetData>> group : _dataByType(assetData).entrySet()) {
			_writeStrategy(group.getKey()).write(group.getValue(), AssetDataWriteStrategy.AssetActionType.NEW);
		}
	}

	public void update(List<AssetData> assetData) throws AssetAccessException {
		for (Map.Entry<String, List<AssetData>> group : _dataByType(assetData).entrySet()) {
			_writeStrategy(group.getKey()).write(group.getValue(), AssetDataWriteStrategy.AssetActionType.UPDATE);
		}
	}

	public void update(List<AssetData> assetData, boolean isSaleable) throws AssetAccessException {
		for (Map.Entry<String, List<AssetData>> group : _dataByType(assetData).entrySet()) {
			_writeStrategy(group.getKey()).write(group.getValue(), AssetDataWriteStrategy.AssetActionType.UPDATE,
					isSaleable);
		}
	}

	public void delete(List<AssetId> assetIds) throws AssetAccessException {
		for (Map.Entry<String, List<AssetId>> group : _idsByType(assetIds).entrySet()) {
			_writeStrategy(group.getKey()).delete(group.getValue());
		}
	}

	public AttributeData newAttribiteData(String name, String attributeData, String type) {
		return newAttributeData(name, attributeData, type);
	}

	/**
	 * The type is the attribute type's name, e.g. "string" or "date"; the value is converted to it.
	 */
	public AttributeData newAttributeData(String name, String attributeDataValue, String attributeDataType) {
		return new AttributeDataImpl((AttributeDef) null, name, AttributeTypeEnum.fromValue(attributeDataType),
				(Object) attributeDataValue);
	}

	public AttributeData newAttributeData(AttributeDef attributeDef) {
		return new AttributeDataImpl(attributeDef, attributeDef.getName(), attributeDef.getType(), (Object) null);
	}

	/**
	 * Copies the given data into a new asset of the type: a new id, the same type definition and
	 * a copy of each attribute value.
	 */
	public AssetData newAssetData(String assetType, AssetData assetData) {
		AssetId id = new AssetIdImpl(assetType, Long.parseLong(_ics.genID(true)));
		AssetDataImpl ret = new AssetDataImpl(assetData.getAssetTypeDef(), id);
		for (AttributeData attribute : assetData.getAttributeData()) {
			List<?> values = attribute.getDataAsList();
			// Several values are copied as a list, a single value (or none) as one object.
			ret.addAttributeData(null != values && values.size() > 1 ? new AttributeDataImpl(
					attribute.getAttributeDef(), attribute.getAttributeName(), attribute.getType(), values)
					: new AttributeDataImpl(attribute.getAttributeDef(), attribute.getAttributeName(),
							attribute.getType(), attribute.getData()));
		}
		return ret;
	}

	/**
	 * Creates the data of a new asset of the given type and subtype (the first argument names the
	 * asset type, the second the subtype, which may be empty). Every attribute of the type
	 * definition is present with no value; a flex asset's definition reference is set from the
	 * subtype.
	 */
	public MutableAssetData newAssetData(String assetType, String subtype) throws AssetAccessException {
		String sub = Utilities.goodString(subtype) ? subtype : null;
		AssetTypeDef def = new AssetTypeDefManagerImpl(_ics).findByName(assetType, sub);
		if (null == def) {
			_ics.SetErrno(-10004); // the type or definition asked for is missing (a bad request)
			throw new AssetAccessException("Asset type " + assetType + (null == sub ? "" : "/" + sub)
					+ " is not defined");
		}
		AssetId id = new AssetIdImpl(assetType, Long.parseLong(_ics.genID(true)));
		AssetDataImpl ret = new AssetDataImpl(def, id);
		for (AttributeDef attributeDef : def.getAttributeDefs()) {
			String name = attributeDef.getName();
			Object value = null;
			if (null != sub && ("flextemplateid".equals(name) || "flexgrouptemplateid".equals(name))) {
				String defId = AssetUtil.getSubtypeIdWithName(_ics, assetType, sub);
				String defType = attributeDef.getProperties().getAssetType();
				if (null != defId && null != defType) {
					value = new AssetIdImpl(defType, Long.parseLong(defId));
				}
			}
			ret.addAttributeData(new AttributeDataImpl(attributeDef, name, attributeDef.getType(), value));
		}
		return ret;
	}
}

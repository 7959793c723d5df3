/*
 * Writes flex assets and flex parents: the basic strategy sets every metadata attribute of the type
 * definition on the asset, then the values given for the attributes of the family (the attribute
 * type's assets, by name) are set on the flex instance by attribute id, files of blob and url
 * attributes as files, and its immediate parents; the save runs the definition's filters and writes
 * the values and the parents.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.common.BLOBList;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.common.ValueList;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * Write strategy for flex assets and flex parents.
 */
final class FlexAssetDataWriteStrategy extends BasicAssetDataWriteStrategy {

	FlexAssetDataWriteStrategy(ICS ics) {
		super(ics);
	}

	@Override
	protected IAsset getInstance(AssetData data, AssetActionType type, List<String> ignoreAttributes, boolean insert)
			throws AssetAccessException {
		BaseFlexInstance ret = (BaseFlexInstance) super.getInstance(data, type, ignoreAttributes, insert);
		for (AttributeData attribute : data.getAttributeData()) {
			AttributeDef def = AssetUtil.getFlexAttributeDef(_ics, data.getAssetId().getType(),
					attribute.getAttributeName());
			if (null == def || null == attribute.getData() || ignoreAttributes.contains(def.getName())) {
				continue;
			}
			try {
				ret.setAttribute(Long.toString(def.getProperties().getAttributeId()),
						_values(def.getType(), attribute.getDataAsList()));
			} catch (NoSuchFieldException e) {
				throw new AssetAccessException("Bad values of attribute " + def.getName(), e);
			}
		}
		ret.clearParentAssetIDs();
		for (AssetId parent : data.getImmediateParents()) {
			ret.addParentAssetID(Long.toString(parent.getId()));
		}
		return ret;
	}

	/** The values as attribute rows: files (blob objects) for blob and url attributes, else text. */
	private static IListBasic _values(AttributeTypeEnum type, List<?> values) throws AssetAccessException {
		boolean files = AttributeTypeEnum.BLOB.equals(type) || AttributeTypeEnum.URL.equals(type);
		BLOBList blobs = new BLOBList(values.size());
		ValueList texts = new ValueList(values.size());
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			String ordinal = Integer.toString(i + 1);
			if (files) {
				BlobObject blob = (BlobObject) value;
				FTValList file = new FTValList();
				try (InputStream in = blob.getBinaryStream()) {
					file.setValBLOB("file", null == in ? new byte[0] : in.readAllBytes());
				} catch (IOException e) {
					throw new AssetAccessException("Cannot read the file " + blob.getFilename(), e);
				}
				blobs.setRow(i, blob.getFilename(), blob.getFoldername(), ordinal, file.getVal("file"));
			} else {
				texts.setRow(i, value instanceof Date ? Util.formatJdbcDate((Date) value)
						: value instanceof AssetId ? Long.toString(((AssetId) value).getId()) : String.valueOf(value),
						ordinal);
			}
		}
		return files ? blobs : texts;
	}
}

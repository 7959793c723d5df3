/*
 * Reads an A/B test asset written by WCS_ABTestSerializer: as any asset (see
 * AssetJAXBDeserializer), with the structs of its "blobs" attribute turned back into
 * WCS_ABTestBlobs, whose asset ids are mapped to the local ones like every other id.
 */
package com.ralbevex.rest.util;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.WCS_ABTestBlob;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the "blobs" attribute of an A/B test asset back into a list of WCS_ABTestBlob while the
 * asset is read. Any other attribute, or a "blobs" value that is not a List, is returned as given.
 * Each list element is a struct whose fields are read with _field. Its asset id is mapped to the
 * local id through the IdMapKeeper before the blob is built.
 */
public class WCS_ABTestDeserializer extends AssetJAXBDeserializer {

	@Override
	@SuppressWarnings("unchecked")
	protected Object attributeValue(ICS ics, IdMapKeeper keeper, String name, Object value) throws DataException {
		if (!WCS_ABTestSerializer.BLOBS.equals(name) || !(value instanceof List)) {
			return value;
		}
		List<WCS_ABTestBlob> blobs = new ArrayList<WCS_ABTestBlob>();
		for (Object o : (List<?>) value) {
			// An element may be an AttributeData that wraps the struct, or the struct map itself.
			// Either way, it is used as a map from field name to AttributeData.
			Map<String, AttributeData> s = (Map<String, AttributeData>) (o instanceof AttributeData
					? ((AttributeData) o).getData() : o);
			String type = (String) _field(s, WCS_ABTestSerializer.ASSETTYPE);
			Object id = _field(s, WCS_ABTestSerializer.ASSETID);
			// The id is parsed from its string form, so a stored Long and a stored String both
			// give the same Long, for example "1234" gives 1234.
			Long assetid = id == null ? null : Long.valueOf(String.valueOf(id));
			// Mapping needs both the type and the id. If either is missing, the id stays as read,
			// which is either null or the source id.
			if (type != null && assetid != null) {
				assetid = keeper.getLocalIdFor(ics, (AssetId) new AssetIdImpl(type, assetid)).getId();
			}
			Object index = _field(s, WCS_ABTestSerializer.FIELDINDEX);
			blobs.add(new WCS_ABTestBlob((String) _field(s, WCS_ABTestSerializer.VARIANT), type, assetid,
					(String) _field(s, WCS_ABTestSerializer.FIELDNAME),
					index == null ? null : Integer.valueOf(String.valueOf(index)), _field(s, WCS_ABTestSerializer.BLOB)));
		}
		return blobs;
	}

	/**
	 * Gives the first value of the named field, or null when the struct has no such field or the
	 * field's data list is empty.
	 */
	private static Object _field(Map<String, AttributeData> struct, String name) {
		AttributeData a = struct.get(name);
		return a == null ? null : a.getDataAsList().isEmpty() ? null : a.getDataAsList().get(0);
	}
}

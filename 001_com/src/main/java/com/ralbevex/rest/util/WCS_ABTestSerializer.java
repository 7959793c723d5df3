/*
 * Writes an A/B test asset like any asset (see AssetJAXBSerializer), its "blobs" attribute, the
 * files its variants replace, included: each WCS_ABTestBlob becomes a struct of its variant,
 * asset type, asset id, field name and index and the blob itself with its bytes.
 * WCS_ABTestDeserializer reads them back.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.util.Util;
import com.ralbevex.rest.beans.Attribute;
import com.zalralix.xcelerate.asset.WCS_ABTestBlob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WCS_ABTestSerializer extends AssetJAXBSerializer {

	static final String BLOBS = "blobs";
	static final String VARIANT = "variant";
	static final String ASSETTYPE = "assettype";
	static final String ASSETID = "assetid";
	static final String FIELDNAME = "fieldname";
	static final String FIELDINDEX = "fieldindex";
	static final String BLOB = "blob";

	@Override
	Attribute.Data toData(Object value, List<Storable> files) throws DataException {
		if (value instanceof Collection && !((Collection<?>) value).isEmpty()
				&& ((Collection<?>) value).iterator().next() instanceof WCS_ABTestBlob) {
			List<Map<String, Object>> structs = new ArrayList<Map<String, Object>>();
			for (Object o : (Collection<?>) value) {
				WCS_ABTestBlob b = (WCS_ABTestBlob) o;
				Map<String, Object> s = new LinkedHashMap<String, Object>();
				s.put(VARIANT, b.getVariant());
				s.put(ASSETTYPE, b.getAssettype());
				s.put(ASSETID, b.getAssetid());
				s.put(FIELDNAME, b.getFieldname());
				s.put(FIELDINDEX, b.getFieldindex());
				s.put(BLOB, b.getBlobObject(Util.getICS(getContext())));
				structs.add(s);
			}
			value = structs;
		}
		return super.toData(value, files);
	}
}

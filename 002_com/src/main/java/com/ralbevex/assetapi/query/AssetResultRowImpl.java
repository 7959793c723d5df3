/*
 * One row of a content query result: the asset's id, the names of the fields read and the value
 * of each field, set one by one with setValue.
 */
package com.ralbevex.assetapi.query;

import com.ralbevex.assetapi.data.AssetId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetResultRowImpl implements AssetResultRow {

	private final AssetId _id;

	private final List<String> _attributeNames;

	private final Map<String, Object> _values = new HashMap<String, Object>();

	public AssetResultRowImpl(AssetId id, List<String> attributeNames) {
		_id = id;
		_attributeNames = attributeNames;
	}

	public AssetId getId() {
		return _id;
	}

	public List<String> getAttributeNames() {
		return _attributeNames;
	}

	public Object getValue(String attributeName) {
		return _values.get(attributeName);
	}

	public void setValue(String attributeName, Object value) {
		_values.put(attributeName, value);
	}
}

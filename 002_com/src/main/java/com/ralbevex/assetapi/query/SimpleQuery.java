/*
 * A query for the assets of one type (and optionally one subtype) that match a condition, naming
 * the attributes to read. The sort order list and the query properties start empty and are changed
 * through their getters or setSortOrder.
 */
package com.ralbevex.assetapi.query;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public class SimpleQuery implements Query {

	private final String _assetType;

	private final String _subtype;

	private final Condition _condition;

	private final List<String> _attributeNames;

	private List<SortOrder> _sortOrder = new ArrayList<SortOrder>();

	private final QueryProperties _properties = new QueryProperties();

	public SimpleQuery(String assetType, String subtype, Condition condition,
			List<String> attributeNames) {
		_assetType = assetType;
		_subtype = subtype;
		_condition = condition;
		_attributeNames = attributeNames;
	}

	public String getAssetType() {
		return _assetType;
	}

	public String getSubtype() {
		return _subtype;
	}

	public Condition getCondition() {
		return _condition;
	}

	public List<String> getAttributeNames() {
		return _attributeNames;
	}

	public List<SortOrder> getSortOrder() {
		return _sortOrder;
	}

	public void setSortOrder(List<SortOrder> sortOrder) {
		_sortOrder = sortOrder;
	}

	public QueryProperties getProperties() {
		return _properties;
	}
}

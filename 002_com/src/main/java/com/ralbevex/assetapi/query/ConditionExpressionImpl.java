/*
 * Holds one query condition: an attribute name, an operator and its operand values. Its query
 * properties are never null, because a null props argument is replaced with a new QueryProperties.
 * The single-value constructors add the value to the field's own list, while the list constructors
 * store the caller's list.
 */
package com.ralbevex.assetapi.query;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
public class ConditionExpressionImpl implements ConditionExpression {

	private String _attributeName;

	private OpTypeEnum _opType;

	/**
	 * The list constructors replace this with the caller's reference, so later changes to that
	 * list show through getValues.
	 */
	private List _values = new ArrayList();

	private QueryProperties _props;

	private static Log _logger = LogFactory.getLog("oracle.wcsites.assetapi");

	public ConditionExpressionImpl(String attribute, OpTypeEnum type,
			List values, QueryProperties props) {
		_attributeName = attribute;
		_opType = type;
		_values = values;
		_props = (null != props) ? props : new QueryProperties();
	}

	public ConditionExpressionImpl(String attribute, OpTypeEnum type,
			List values) {
		this(attribute, type, values, new QueryProperties());
	}

	public ConditionExpressionImpl(String attribute, OpTypeEnum type,
			Object value) {
		this(attribute, type, value, new QueryProperties());
	}

	/**
	 * Adds the value to the initial list, so a null value becomes a one-element list holding null.
	 */
	public ConditionExpressionImpl(String attribute, OpTypeEnum type,
			Object value, QueryProperties props) {
		_attributeName = attribute;
		_opType = type;
		_values.add(value);
		_props = (null != props) ? props : new QueryProperties();
	}

	@Override
	public String getAttributeName() {
		return _attributeName;
	}

	@Override
	public OpTypeEnum getOpType() {
		return _opType;
	}

	@Override
	public List getValues() {
		// Returns the stored list itself, not a copy.
		return _values;
	}

	@Override
	public QueryProperties getProperties() {
		return _props;
	}
}

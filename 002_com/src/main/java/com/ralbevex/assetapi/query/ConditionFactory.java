/*
 * Static factory for single-expression query conditions. The five-argument form sets the
 * expression's case sensitivity and basic-search flag in its own query properties.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

@Exported
public final class ConditionFactory {

	private ConditionFactory() {
	}

	public static Condition createCondition(String attribute, OpTypeEnum type, Object value) {
		return new SimpleCondition(new ConditionExpressionImpl(attribute, type, value));
	}

	public static Condition createCondition(String attribute, OpTypeEnum type, Object value,
			boolean caseSensitive, boolean basicSearch) {
		QueryProperties props = new QueryProperties();
		props.setIsCaseSensitive(caseSensitive);
		props.setIsBasicSearch(basicSearch);
		return new SimpleCondition(new ConditionExpressionImpl(attribute, type, value, props));
	}
}

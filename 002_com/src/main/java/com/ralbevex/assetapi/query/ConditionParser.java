/*
 * Turns a query condition into a flex search state. Each expression becomes one constraint on
 * the family's attribute type, or on the type itself for its own columns (its metadata attributes
 * such as name and status): EQUALS and IN a standard constraint, LIKE a like constraint,
 * LESS_THAN, GREATER_THAN and BETWEEN a range constraint, RICHTEXT a rich text constraint. An AND
 * or OR node becomes a nested search state of that type holding both sides. Values are passed as
 * text; the expression's properties give case sensitivity, immediate-only matching, the range
 * bound flags and the rich text parser settings.
 */
package com.ralbevex.assetapi.query;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.SearchStateFactory;

import java.util.List;

/**
 * Converts asset API conditions into flex search states.
 */
public final class ConditionParser {

	/** search state types */
	private static final int AND = 0;
	private static final int OR = 1;

	private ConditionParser() {
	}

	/**
	 * @param atd
	 *            definition of the flex asset type searched
	 * @param attributeType
	 *            the attribute type of the flex family
	 * @param condition
	 *            the condition; null gives a search state without constraints
	 */
	public static ISearchState parseFlexCondition(ICS ics, AssetTypeDef atd, String attributeType,
			Condition condition) throws AssetAccessException {
		try {
			ISearchState ret = SearchStateFactory.makeSearchState(ics);
			ret.setType(AND);
			if (null != condition) {
				_add(ics, ret, atd, attributeType, condition, new int[] { 0 });
			}
			return ret;
		} catch (AssetAccessException e) {
			throw e;
		} catch (Exception e) {
			throw new AssetAccessException("Cannot search " + (null == atd ? attributeType : atd.getName())
					+ " for " + condition, e);
		}
	}

	private static void _add(ICS ics, ISearchState ss, AssetTypeDef atd, String attributeType, Condition condition,
			int[] counter)
			throws Exception {
		ConditionExpression e = condition.getExpression();
		String bucket = "c" + (counter[0]++);
		if (null == e) {
			ISearchState nested = SearchStateFactory.makeSearchState(ics);
			nested.setType(JoinTypeEnum.OR.equals(condition.getJoinType()) ? OR : AND);
			_add(ics, nested, atd, attributeType, condition.getLeftCondition(), counter);
			_add(ics, nested, atd, attributeType, condition.getRightCondition(), counter);
			ss.addNestedConstraint(bucket, nested);
			return;
		}
		String name = e.getAttributeName();
		if (null != atd && null != atd.getAttributeDef(name, true)) {
			attributeType = atd.getName(); // a column of the type's own table, e.g. name or status
		}
		List<?> values = e.getValues();
		String[] vals = new String[null == values ? 0 : values.size()];
		for (int i = 0; i < vals.length; i++) {
			vals[i] = null == values.get(i) ? "" : String.valueOf(values.get(i));
		}
		QueryProperties props = null == e.getProperties() ? new QueryProperties() : e.getProperties();
		boolean caseInsensitive = !props.getIsCaseSensitive();
		boolean immediateOnly = props.getIsImmediateOnly();
		OpTypeEnum op = e.getOpType();
		if (OpTypeEnum.EQUALS.equals(op) || OpTypeEnum.IN.equals(op)) {
			ss.addStandardConstraint(bucket, attributeType, name, vals.length, vals, immediateOnly, caseInsensitive);
		} else if (OpTypeEnum.LIKE.equals(op)) {
			ss.addLikeConstraint(bucket, attributeType, name, vals.length, vals, immediateOnly, caseInsensitive);
		} else if (OpTypeEnum.LESS_THAN.equals(op) && vals.length > 0) {
			ss.addRangeConstraint(bucket, attributeType, name, "", false, vals[0], props.getIsUpperEqual(),
					caseInsensitive);
		} else if (OpTypeEnum.GREATER_THAN.equals(op) && vals.length > 0) {
			ss.addRangeConstraint(bucket, attributeType, name, vals[0], props.getIsLowerEqual(), "", false,
					caseInsensitive);
		} else if (OpTypeEnum.BETWEEN.equals(op) && vals.length > 1) {
			ss.addRangeConstraint(bucket, attributeType, name, vals[0], props.getIsLowerEqual(), vals[1],
					props.getIsUpperEqual(), caseInsensitive);
		} else if (OpTypeEnum.RICHTEXT.equals(op) && vals.length > 0) {
			ss.addRichTextConstraint(bucket, attributeType, name, vals[0], props.getParser(), props.getConfidence(),
					props.getMaxAnswers());
		} else {
			throw new AssetAccessException("A flex search cannot use " + op + " with " + vals.length
					+ " values on " + name);
		}
	}
}

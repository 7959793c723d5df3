/*
 * Checks the string forms that FilterBuilder and OrderBuilder produce: negation through isNot,
 * joining with or, complement by De Morgan's laws, and an ordering where a repeated field keeps
 * one place.
 */
package com.ralbevex.assetapi.data.search.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbevex.assetapi.data.search.BinaryRelationalOperator;
import com.ralbevex.assetapi.data.search.Filter;
import com.ralbevex.assetapi.data.search.Orders;
import com.ralbevex.assetapi.data.search.SortDirection;

import org.junit.Test;

/**
 * Builds the WHERE and ORDER sections of an asset search the way the search helper does.
 */
public class FilterBuilderTest {

	@Test
	public void filterIsBuiltNegatedAndComplementedByDeMorgan() {
		// With two values, the negated equals matches neither a nor b and prints as != over the
		// list.
		Filter notAorB = new FilterBuilder().where("name").isNot(BinaryRelationalOperator.EQUALS, "a", "b");
		assertTrue(notAorB.getExpression().isComplement());
		assertEquals("name != [a, b]", notAorB.toString());

		Filter article = new FilterBuilder().where("AssetType").is(BinaryRelationalOperator.EQUALS, "Article");
		Filter either = notAorB.or(article);
		assertEquals("name != [a, b] OR AssetType = [Article]", either.toString());
		// By De Morgan, not (X OR Y) is (not X) AND (not Y), so != turns into =, = turns into !=,
		// and OR becomes AND.
		assertEquals("name = [a, b] AND AssetType != [Article]", either.complement().toString());
		// the complement is a copy: the original filter is unchanged
		assertEquals("name != [a, b] OR AssetType = [Article]", either.toString());
	}

	@Test
	public void orderByKeepsEachFieldOnceAndFlipsItsDirection() {
		// name is asked for ascending and then again descending. The expected output lists name
		// once, in first place, with the later direction.
		Orders orders = new OrderBuilder().orderBy("name").thenBy(SortDirection.DESCENDING, "date", "name").build();
		assertEquals("ORDER BY name DESCENDING THEN BY date DESCENDING", orders.toString());
	}
}

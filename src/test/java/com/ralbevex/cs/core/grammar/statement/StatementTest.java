/*
 * Parses one select clause that uses each item form, then walks the resulting map in insertion
 * order, checking each key's field name, alias and flags. A malformed clause must raise
 * IllegalArgumentException.
 */
package com.ralbevex.cs.core.grammar.statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/**
 * A select clause as AssetReader.select receives it parses into the key map its reader walks, and
 * a malformed clause is refused.
 */
public class StatementTest {
	@Test
	public void parsesSelectClause() {
		// Seven comma-separated items give seven keys. The checks below rely on the map iterating
		// in the order the items appear.
		Map<KeyHolder, Object> keys = Statement.parse(
				"id, name as title, image.name, image.*, thumb.* as small, Assoc_Named_Related(id, name) as rel, this.*");
		assertEquals(7, keys.size());
		Iterator<Map.Entry<KeyHolder, Object>> it = keys.entrySet().iterator();

		KeyHolder k = it.next().getKey();
		assertEquals("id", k.getFieldName());
		assertEquals(null, k.getAlias());
		k = it.next().getKey();
		assertEquals("name", k.getFieldName());
		assertEquals("title", k.getAlias());
		Map.Entry<KeyHolder, Object> e = it.next();
		assertEquals("image.name", e.getKey().getFieldName());
		// A dotted field keeps its whole path as the field name, and its value is a ValueHolder
		// rather than a nested map.
		assertTrue(e.getValue() instanceof SelectClauseListener.ValueHolder);
		k = it.next().getKey();
		assertEquals("image", k.getFieldName());
		// Without an alias, image.* sets the field-all flag. With an alias, thumb.* is checked for
		// the nested-field-all flag instead.
		assertTrue(k.isFieldAll());
		k = it.next().getKey();
		assertEquals("thumb", k.getFieldName());
		assertEquals("small", k.getAlias());
		assertTrue(k.isNestedFieldAll());

		e = it.next();
		assertEquals("Assoc_Named_Related", e.getKey().getFieldName());
		assertEquals("rel", e.getKey().getAlias());
		assertTrue(e.getKey().isNestedStatement());
		// The function-style item maps to its own map of argument keys. field builds keys that
		// carry only a name, so containsKey depends on KeyHolder equality.
		Map<?, ?> nested = (Map<?, ?>) e.getValue();
		assertEquals(2, nested.size());
		assertTrue(nested.containsKey(field("id")));
		assertTrue(nested.containsKey(field("name")));

		assertEquals(KeyHolder.THIS_ALL, it.next().getKey());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesMalformedClause() {
		// Holds both an empty item between commas and an unclosed parenthesis, so either one alone
		// may be what raises the exception.
		Statement.parse("id,, image(name");
	}

	private static KeyHolder field(String name) {
		KeyHolder key = new KeyHolder();
		key.setFieldName(name);
		return key;
	}
}

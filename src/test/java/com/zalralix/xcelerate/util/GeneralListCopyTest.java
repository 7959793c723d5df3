/*
 * Builds a two-row list, copies it and then overwrites the source's first row, so the copy must
 * still show the old rows; setRow counts rows from 0 and moveTo counts them from 1. A clone made
 * under a new name keeps the same two rows, and moving to row 3 fails.
 */
package com.zalralix.xcelerate.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;

import org.junit.Test;

/**
 * Copies a query result the way callers keep a result after its source list is reused.
 */
public class GeneralListCopyTest {

	@Test
	public void copyKeepsEveryRowAfterTheSourceChanges() throws Exception {
		DoubleStringList source = new DoubleStringList(2, "name", "value");
		source.setRow(0, "a", "1");
		source.setRow(1, "b", "2");

		GeneralListCopy copy = new GeneralListCopy(source);
		// Row 0 changes only after the copy exists, so row 1 of the copy still giving "a" shows
		// that the copy does not read through to the source.
		source.setRow(0, "changed", "9");

		assertEquals(2, copy.numRows());
		assertEquals("name", copy.getColumnName(0));
		copy.moveTo(1);
		assertEquals("a", copy.getValue("name"));
		assertEquals("1", copy.getValue("value"));
		copy.moveTo(2);
		assertEquals("b", copy.getValue("name"));

		IList clone = copy.clone("again");
		assertEquals("again", clone.getName());
		clone.moveTo(2);
		assertEquals("2", clone.getValue("value"));
		assertFalse(clone.moveTo(3));
	}
}

/*
 * Creates a new Decimal on every call and returns it as IDecimal, so callers do not depend on the
 * concrete class.
 */
package com.zalralix.basic.interfaces;

import com.zalralix.basic.decimal.Decimal;

/**
 * Allows external programs to access the functionality of the Decimal class.
 */
public class DecimalFactory {
	/**
	 * Convenience method for creating a new decimal formatter object
	 */
	public static IDecimal newDecimal() {
		return new Decimal();
	}
}

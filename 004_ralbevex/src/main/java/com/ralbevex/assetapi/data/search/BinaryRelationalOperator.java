/*
 * Pairs each comparison with its text form and a negated text form: EQUALS maps to = and !=, and
 * CONTAINS maps to CONTAINS and DOES NOT CONTAIN.
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

@Exported
public enum BinaryRelationalOperator {

	EQUALS("=", "!="),CONTAINS("CONTAINS", "DOES NOT CONTAIN");

	private String symbol;
	private String negativeSymbol;

	private BinaryRelationalOperator(java.lang.String symbol, String negativeSymbol) {
		this.symbol = symbol;
		this.negativeSymbol = negativeSymbol;
	}

	public String symbolic() {
		return symbol;
	}

	public String negativeSymbolic() {
		return negativeSymbol;
	}
}

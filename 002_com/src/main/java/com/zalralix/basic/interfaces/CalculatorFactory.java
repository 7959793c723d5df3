/*
 * Static entry point that hides the Calculator implementation behind ICalculator. Each call builds
 * a new Calculator from the expression text and passes on any exception its constructor throws.
 */
package com.zalralix.basic.interfaces;

import com.zalralix.basic.calculator.Calculator;

/**
 * Allows external programs to access the functionality of the Calculator class.
 */
public class CalculatorFactory {
	/**
	 * Do not make this class instantiable
	 */
	private CalculatorFactory() {
	}

	/**
	 * Returns a calculator for the given expression.
	 * 
	 * @param inStr
	 *            String containing the mathematical expression to calculate
	 */
	public static ICalculator evaluateExpression(String inStr) throws Exception {
		return new Calculator(inStr);
	}
}

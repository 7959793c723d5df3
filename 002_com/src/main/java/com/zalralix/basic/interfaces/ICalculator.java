/*
 * Defines the one call that evaluators offer: getResult returns the value as a BigDecimal and may
 * throw EmptyStackException.
 */
package com.zalralix.basic.interfaces;

import java.math.BigDecimal;
import java.util.EmptyStackException;

/**
 * Allows external programs to access the functionality of the 
 * Calculator implementation.
 */
public interface ICalculator {
	
	public BigDecimal getResult() throws EmptyStackException;

}

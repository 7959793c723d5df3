/*
 * One piece of work added to a TransactionBlock; it runs when the block executes.
 */
package com.ralbevex.cs.core.db;

public interface TransactionUnit {
	/**
	 * Does the work; throwing aborts and rolls back the whole block.
	 */
	void execute() throws TransactionAbortException;
}

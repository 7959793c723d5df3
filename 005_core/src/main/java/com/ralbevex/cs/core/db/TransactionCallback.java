/*
 * Work registered on a TransactionBlock for one of its TransactionEvents.
 */
package com.ralbevex.cs.core.db;

public interface TransactionCallback {
	void execute() throws Exception;
}

/*
 * The points of a TransactionBlock's life at which registered callbacks run.
 */
package com.ralbevex.cs.core.db;

public enum TransactionEvent {
	/** After the block's work has been committed; the block is still current while callbacks run. */
	POST_COMMIT
}

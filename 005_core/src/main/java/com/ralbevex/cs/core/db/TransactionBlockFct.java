/*
 * Creates TransactionBlocks and tracks the block currently executing on each thread. A block
 * created while another executes on the same thread is nested in it.
 */
package com.ralbevex.cs.core.db;

public final class TransactionBlockFct {
	private static final ThreadLocal<TransactionBlock> CURRENT = new ThreadLocal<TransactionBlock>();

	private TransactionBlockFct() {
	}

	/**
	 * @return a new block, nested in the current one if there is one
	 */
	public static TransactionBlock newTransactionBlock() {
		return new TransactionBlock(CURRENT.get());
	}

	/**
	 * @return the innermost block executing on this thread, or null
	 */
	public static TransactionBlock getCurrentBlock() {
		return CURRENT.get();
	}

	static void setCurrentBlock(TransactionBlock block) {
		if (block == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(block);
		}
	}
}

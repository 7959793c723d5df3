/*
 * Iterates over a list in consecutive sublists of at most a given size (the last may be
 * shorter), e.g. to build IN clauses of bounded length.
 */
package com.ralbevex.cs.core.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ChunkedListIterator<T> implements Iterator<List<T>> {
	private final List<T> list;
	private final int chunkSize;
	private int pos;

	public ChunkedListIterator(List<T> list, int chunkSize) {
		if (chunkSize < 1) {
			throw new IllegalArgumentException("chunk size " + chunkSize);
		}
		this.list = list;
		this.chunkSize = chunkSize;
	}

	public boolean hasNext() {
		return pos < list.size();
	}

	public List<T> next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		int end = Math.min(pos + chunkSize, list.size());
		List<T> chunk = list.subList(pos, end);
		pos = end;
		return chunk;
	}
}

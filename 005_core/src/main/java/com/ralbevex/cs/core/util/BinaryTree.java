/*
 * A binary tree whose nodes hold values: a leaf holds one value, an inner node a value (e.g. an
 * operator) over a left and a right subtree.
 */
package com.ralbevex.cs.core.util;

import java.io.Serializable;

public class BinaryTree<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private final T value;
	private final BinaryTree<T> left;
	private final BinaryTree<T> right;

	/** Makes a leaf. */
	public BinaryTree(T value) {
		this(value, null, null);
	}

	public BinaryTree(T value, BinaryTree<T> left, BinaryTree<T> right) {
		this.value = value;
		this.left = left;
		this.right = right;
	}

	public T getValue() {
		return value;
	}

	public BinaryTree<T> getLeft() {
		return left;
	}

	public BinaryTree<T> getRight() {
		return right;
	}

	public boolean isLeaf() {
		return left == null && right == null;
	}

	@Override
	public String toString() {
		return isLeaf() ? String.valueOf(value) : "(" + left + " " + value + " " + right + ")";
	}
}

package com.zalralix.basic.interfaces;

/**
 * Defines the object returned by an IComparator implementation. It can
 * describe all of the differences in a comparison. The insert or delete
 * differences indicate where the component of one list does not exist in the
 * other.
 * 
 * @see IComparator
 */
public interface IComparisonResult {
	/** Deonoted an insertion occurred for doc2 */
	public static final int DIFFERENCE_INSERT = 0;
	/** Denotes a deletion occourred for doc1 */
	public static final int DIFFERENCE_DELETE = 1;
	/** Denotes a modification in a corresponding location */
	public static final int DIFFERENCE_MODIFY = 2;
	/** Denotes a move operation */
	public static final int DIFFERENCE_MOVE = 3;

	/** Return the number of differences in this comparison. */
	public int getDifferenceCount();

	/**
	 * 
	 * @param differenceIndex
	 *            Return one of the DIFFERENCE_x types.
	 */
	public int getDifferenceType(int differenceIndex);

	/**
	 * @param differenceIndex
	 *            the index of the differences which we want data for.
	 * @return the first affected row from doc1
	 */
	public int getInput1Start(int differenceIndex);

	/**
	 * 
	 * @param differenceIndex
	 *            the index of the differences which we want data for.
	 * @return the number of affected rows in doc1. This will vary based on the
	 *         difference type.
	 */
	public int getInput1Length(int differenceIndex);

	/**
	 * 
	 * @param differenceIndex
	 *            the index of the differences which we want data for.
	 * @return the first affected row from doc2
	 */
	public int getInput2Start(int differenceIndex);

	/**
	 * 
	 * @param differenceIndex
	 *            the index of the differences which we want data for.
	 * @return the number of affected rows in doc2. This will vary based on the
	 *         difference type.
	 */
	public int getInput2Length(int differenceIndex);
}

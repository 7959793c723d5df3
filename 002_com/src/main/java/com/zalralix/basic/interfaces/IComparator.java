package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.FTVAL;

/**
 * Similar to Comparable in java, but adapted for comparing two FTVAL
 * documents.
 * 
 * @see IComparisonResult
 */
public interface IComparator {
	/**
	 * Perform a comparison on the two documents passed in and return a valid
	 * IComparisonResult object. Notice that the IComparisonResult returned can
	 * provide several type of information about the comparison.
	 * 
	 * @param doc1
	 *            the first doc to compare with
	 * @param doc2
	 *            the second doc to compare with
	 * @return a new IComparisonResult detailing the comparison results.
	 */
	IComparisonResult compareDocs(FTVAL doc1, FTVAL doc2);
}

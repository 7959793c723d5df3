/*
 * Declares the contract for a source of input records. Each method is keyed by a request type. One
 * method fills an IPopulateDataSlice and returns an int. Another opens a request with a delete
 * flag and a batch size, and others close it or hand over an IFeedback with the results.
 */
package com.zalralix.gatorbulk.interfaces;

/*
 * Definition of the data source that feeds the BulkLoader.
*/
public interface IDataExtract
{
	public static final int HAS_DATA = 100;
	public static final int NO_DATA	 = 101;
	public static final int SUCCESS	 = 0;
	public static final int ERROR	 = -1;

	/*
	 * Request types
	 */
	public static final int INSERT_ASSETS = 1000;
	/**
	 * Request type codes are spaced ten apart and kept well clear of the status codes above, so
	 * the two sets of values never overlap.
	 */
	public static final int VOID_ASSETS   = 1010;
	public static final int UPDATE_ASSETS = 1020;
	public static final int NONE_ASSETS   = 1030;

	public void
		InitRequestInputData(
			int requestType,
			boolean bDelete,	
			int batchSize
		) 
		throws Exception;
		

	public int
		GetNextInputDataSet(
			IPopulateDataSlice populateDataSlice
		) 
		throws Exception;	

	public void
		EndRequestInputData(int requestType) throws Exception;	

	/*
	 * Gives caller an instance of the IFeedback
	 * class to identify the relationship between
	 * the assets that were created and the original
	 * input data records.
	 */
	public void
		UpdateStatus(
			int requestType,
			IFeedback feedback
		) 
		throws Exception;	
}

/*
 * Reports the outcome per input record: iterate the input keys, then use each key to look up the
 * created asset id, a status code (ERROR, SUCCESS or NOT_PROCESSED) and an error description.
 */
package com.zalralix.gatorbulk.interfaces;

import java.util.Iterator;

/*
 * 	Defines an interface to be
	implemented by client that will
	update enterprise DB with relevant
	status.
*/
public interface IFeedback
{
	public static final int ERROR	 = -1;
	public static final int SUCCESS	 = 0;
	public static final int NOT_PROCESSED = 1;

	public Iterator
		GetInputDataKeyValList(); //The Keys is the Key used by GetCseeAssetId

	public String
		GetCseeAssetId(
			String InputDataKeyValue
		);

	public int
		GetStatus(
			String InputDataKeyValue
		);

	public String
		GetErrorDescription(
			String InputDataKeyValue
		);

}

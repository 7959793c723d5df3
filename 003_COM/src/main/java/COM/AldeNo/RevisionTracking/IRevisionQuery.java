/*
 * The queries of revision tracking on one table: the revisions of rows, one row as it was at a
 * revision, and the lock status of a row for the user (an ICS TRACKING_ value).
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Interfaces.FTValList;

public interface IRevisionQuery
{
	/**
	 * @param params optional filters asset, version, creator, locker, annotation, fromdate,
	 *        todate, and descending=true for the newest revision first
	 */
	RTResultSet Query(FTValList params) throws RevisionTrackingError;

	/**
	 * @return the row at the revision, registered as the list; null when there is no such revision
	 */
	RetrievedResultSet RetrieveRevision(String sAsset, String sVersion, String sListName) throws RevisionTrackingError;

	int GetStatus(String sAsset) throws RevisionTrackingError;
}

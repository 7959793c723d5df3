/*
 * The administration of revision tracking on one table: start and stop tracking, set how many
 * revisions a row keeps, break a row's lock and delete a revision.
 */
package COM.AldeNo.RevisionTracking;

public interface IRevisionAdministrator
{
	/**
	 * Tracks the table, keeping nVersions revisions a row (0 keeps all), in the storage folder.
	 */
	void TrackTable(int nVersions, String sStorage) throws RevisionTrackingError;

	void UnTrackTable() throws RevisionTrackingError;

	void SetVersions(int nVersions) throws RevisionTrackingError;

	void UnlockRecord(String sAsset) throws RevisionTrackingError;

	void DeleteRevision(String sAsset, String sVersion) throws RevisionTrackingError;
}

/*
 * The row operations of revision tracking on one tracked table, for one user: lock a row, commit
 * it as a new revision, release the lock and roll the row back to an earlier revision.
 */
package COM.AldeNo.RevisionTracking;

public interface IRevisionTracker
{
	void Lock(String sAsset) throws RevisionTrackingError;

	/**
	 * Stores the row as a new revision with the annotation; with bCheckout the user keeps the lock.
	 */
	void Commit(String sAsset, String sAnnotation, boolean bCheckout) throws RevisionTrackingError;

	void Release(String sAsset) throws RevisionTrackingError;

	/**
	 * Writes the row back as it was at the revision.
	 */
	void Rollback(String sAsset, String sVersion) throws RevisionTrackingError;
}

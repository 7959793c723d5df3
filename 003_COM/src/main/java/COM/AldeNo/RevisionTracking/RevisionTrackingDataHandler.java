/*
 * Keeps the revisions of a kind of data that is stored serialized rather than as table rows (such
 * as assets): it serializes a revision into the storage folder, deletes it, reads it back and
 * reverts the data to it.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Interfaces.ICS;

public interface RevisionTrackingDataHandler
{
	/**
	 * @return true when revisions of the type are kept serialized by this handler
	 */
	boolean isDataSerialized(ICS ics, String type);

	/**
	 * @return the serialized revision of the object
	 */
	String getSerializedData(ICS ics, String storageBaseDir, String type, String id, String version);

	void deleteSerializedData(ICS ics, String storageBaseDir, String type, String id, String version);

	/**
	 * Reverts the object to the serialized revision.
	 */
	Object revertTo(ICS ics, String objectData, String baseDir, String type, String id, String action)
			throws RevisionTrackingError;

	/**
	 * @return the object of the serialized revision
	 */
	Object getObject(ICS ics, String objectData, String baseDir, String id);

	/**
	 * Drops what the handler keeps under the storage folder of an untracked type.
	 */
	void untrack(String baseDir);
}

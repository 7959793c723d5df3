/*
 * Keeps the published-revisions table in step with revision tracking events. A "delete revision"
 * event removes the rows for that version. A "check in" event compares the asset's history length
 * with the maximum number of versions configured for its type; once that limit is reached, it
 * deletes the rows of the oldest version still counted. Any other action is ignored.
 */
package oracle.ralbevex.publish.listener;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.RevisionTracking.RevisionTrackingEngine;
import COM.AldeNo.RevisionTracking.RevisionTrackingInfo;

import com.ralbevex.cs.core.event.EventException;
import com.zalralix.xcelerate.asset.revisiontracking.event.RevisionTrackingEvent;
import com.zalralix.xcelerate.asset.revisiontracking.event.RevisionTrackingEventListener;

import oracle.ralbevex.publish.PublishedAssetRevisions;
import oracle.ralbevex.publish.PublishedRevisionsHelper;

/**
 *  Event listener for versioning operations.
 *  Two actions are handled: "check in" and "delete revision".
 *  The event properties used are
 *      action
 *      version
 **/
public final class PublishedVersionsListener implements RevisionTrackingEventListener {

    @Override
    public void onEvent(RevisionTrackingEvent event) throws EventException { //NOSONAR
		final String action = (String) event.getProperties().get("action");
		if ("delete revision".equals(action)) {
			PublishedRevisionsHelper helper = new PublishedRevisionsHelper();
			ICS ics = helper.getICS();
			PublishedAssetRevisions pbrvTable= new PublishedAssetRevisions(ics);
			pbrvTable.deleteRevision(event.getAssetId(), (String) event.getProperties().get("version"));
		} else if ("check in".equals(action)) {
            // The version property must be numeric text. The ICS is cast to CS below because
            // getManager is needed to read the revision tracking settings.
            final int currentVersion = Integer.valueOf((String)event.getProperties().get("version"));
			PublishedRevisionsHelper helper = new PublishedRevisionsHelper();
			CS ics = (CS) helper.getICS();
            RevisionTrackingInfo info = RevisionTrackingEngine.GetRevisionTrackingInfo(ics.getManager()); //NOSONAR
			int maxVersions = info.getTableVersions(event.getAssetId().getType());
            IList history = ics.RTHistory(event.getAssetId().getType(), String.valueOf(event.getAssetId().getId()), null,null, null, null, "somename");
            if ( history != null){
            	int howmanyVersions = history.numRows();
            	// Example: maxVersions 5, 4 history rows and current version 7 give 4 + 1 >= 5, so
            	// earliestVersion is 7 - 4 = 3 and the rows for version 3 are removed. A
            	// maxVersions of 0 or less skips the cleanup.
            	if (maxVersions > 0 && howmanyVersions + 1 >= maxVersions) {
            		int earliestVersion = currentVersion - howmanyVersions;
            		// A computed version of 0 or below leaves nothing to delete.
            		if (earliestVersion > 0) {
            			// remove the oldest revision now
            			PublishedAssetRevisions pbrvTable= new PublishedAssetRevisions(ics);
            			pbrvTable.deleteRevision(event.getAssetId(), String.valueOf(earliestVersion));
            		}
            	}
            }
		}
	}

}

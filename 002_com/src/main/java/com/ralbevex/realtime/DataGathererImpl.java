/*
 * Runs a configured grouping strategy over a target and a string of asset ids, reports progress
 * and outcome through the inherited messenger, and returns the strategy's resource groups. Each
 * successful run adds the assets found in those groups to a set that persists across runs and is
 * handed out live. A grouping strategy must be set before execute is called.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataGatherer;
import com.ralbevex.cs.core.realtime.GroupingStrategy;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.Util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic Gatherer implementation
 */
public class DataGathererImpl extends RTWorkerBase implements DataGatherer {

	/**
	 * Delegate that does the actual grouping; execute uses it before the try block, so a missing
	 * strategy fails with NullPointerException before the messenger is started or stopped.
	 */
	GroupingStrategy groupingStrategy;
	private static final Log log = LogFactory
			.getLog("oracle.wcsites.xcelerate.publish");

	public void setGroupingStrategy(GroupingStrategy st) {
		groupingStrategy = st;
	}
	
	public GroupingStrategy getGroupingStrategy() {
		return groupingStrategy;
	}

	/**
	 * Nothing in this class clears the set, so ids gathered by earlier execute calls stay
	 * alongside new ones.
	 */
	private Set<AssetId> publishingAssetIds = new HashSet<AssetId>();

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.realtime.DataGatherer#execute(java.lang.Object, java.lang.String)
	 */
	public ResourceGroupCollection execute(Object targetid, String assetIds)
			throws DataException {
		ResourceGroupCollection retval = null;
		groupingStrategy.setContext(getContext());		
		try {
			getMessenger().start();
			getMessenger().setLastAction(
					"Started Gatherer " + getClass().getCanonicalName()
							+ " with grouping strategy "
							+ groupingStrategy.getClass().getCanonicalName());
			getMessenger().setProgress(33);
			// The third argument is Utilities.goodString applied to the same assetIds string, so
			// the strategy receives both the raw string and the result of that check.
			retval = groupingStrategy.execute(targetid, assetIds,
					Utilities.goodString(assetIds));
			// A null result from the strategy throws here, inside the try, and is then reported as
			// a failure like any other error.
			log.info("Group size for target " + targetid + " is "
					+ retval.size());
			publishingAssetIds.addAll(Util.transformToSet(retval));
			getMessenger().setProgress(100);
			getMessenger().setStatus('D');
			getMessenger().setLastAction("Done");
		} catch (Throwable e) {

			log.error(
					"Exception occurred while gathering ",
					e);
			// The full stack trace is rendered to text so it can be stored in the messenger's last
			// action along with the message.
			StringWriter pw = new StringWriter();
			e.printStackTrace(new PrintWriter(pw));
			getMessenger().setLastAction(
					"EXCEPTION: " + e.getMessage() + "\n"
							+ pw.getBuffer().toString());
			getMessenger().setStatus('F');
			// Every Throwable, Errors included, leaves as a DataException wrapping a plain
			// Exception, and the finally block still stops the messenger on this path.
			throw new DataException(new Exception(e));
		} finally {
			getMessenger().stop();
		}
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.realtime.DataGatherer#getPublishingAssetIds()
	 */
	public Set<AssetId> getPublishingAssetIds() {
		// Returns the field itself rather than a copy, so callers see later additions and can also
		// modify it.
		return publishingAssetIds;
	}
}

/*
 * Receives what a publishing session's monitor learns from the target: each asset's save status
 * and each component's progress. The monitor hands itself to the callback when it is created.
 */
package com.ralbevex.realtime.messaging;

import com.ralbevex.assetapi.data.AssetId;

public interface AssetPublishCallback {

	void setMonitor(PubsessionMonitor monitor);

	/** An asset reached the status (e.g. SAVED) at the component "from". */
	void notify(AssetId assetId, String status, String from);

	/** A component of the job reported progress and its status ('D' done, 'F' failed, ...). */
	void progressUpdate(String jobId, String who, String fromWhere, String progress, String lastAction, char status);
}

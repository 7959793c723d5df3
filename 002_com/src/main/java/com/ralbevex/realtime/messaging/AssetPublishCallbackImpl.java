/*
 * The standard asset publish callback: records every asset status and progress report through the
 * monitor it belongs to (session log, progress table, publish notes). Subclasses hook in by
 * overriding notify or progressUpdate and calling super.
 */
package com.ralbevex.realtime.messaging;

import com.ralbevex.assetapi.data.AssetId;

import java.util.List;

public class AssetPublishCallbackImpl implements AssetPublishCallback {

	private PubsessionMonitor monitor;

	public void setMonitor(PubsessionMonitor monitor) {
		this.monitor = monitor;
	}

	protected PubsessionMonitor getMonitor() {
		return monitor;
	}

	public void notify(AssetId assetId, String status, String from) {
		monitor.assetSaveEventCallbackDispatch(assetId, status, from);
	}

	public void progressUpdate(String jobId, String who, String fromWhere, String progress, String lastAction,
			char status) {
		monitor.progressUpdateCallbackDispatch(jobId, who, fromWhere, progress, lastAction, status);
	}

	/**
	 * The destinations the session publishes to.
	 */
	protected List<String> getTargets() {
		return monitor.getTargets();
	}
}

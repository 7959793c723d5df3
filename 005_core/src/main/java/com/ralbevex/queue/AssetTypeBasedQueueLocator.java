/*
 * Makes the "AssetType" queue that takes all assets of a type for an index source, named
 * <source>_<type>_<action>_Q, with the source as its property IndexSource; it is dropped from the
 * registry once processed.
 */
package com.ralbevex.queue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.queue.QueueException;

public class AssetTypeBasedQueueLocator {
	private ICS ics;

	public void setICS(ICS ics) {
		this.ics = ics;
	}

	/**
	 * @param name the index source
	 * @param assettype the asset type
	 * @param action "Update" to index the assets, "Delete" to remove them
	 */
	public List<AssetQueue> locateQueuesFor(String name, String assettype, String action) throws QueueException {
		if (assettype == null || assettype.length() == 0) {
			throw new QueueException("No asset type given for a queue of " + name);
		}
		Map<String, String> props = new HashMap<String, String>();
		props.put("deleteafterprocess", Boolean.TRUE.toString());
		props.put("IndexSource", name);
		return Collections.<AssetQueue>singletonList(new PersistentAssetTypeQueue(ics, name + "_" + assettype + "_" + action + "_Q",
				assettype, null, null, action, PersistentAssetTypeQueue.class.getName(), props));
	}
}

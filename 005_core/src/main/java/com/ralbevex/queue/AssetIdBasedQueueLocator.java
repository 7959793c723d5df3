/*
 * Finds the registered "AssetId" queues an asset goes into: those of its type and those without
 * a type.
 */
package com.ralbevex.queue;

import java.util.ArrayList;
import java.util.List;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.queue.QueueException;

public class AssetIdBasedQueueLocator {
	private ICS ics;

	public void setICS(ICS ics) {
		this.ics = ics;
	}

	/** @return the queues, none when the registry cannot be read */
	public List<PersistentAssetIdQueue> locateQueuesFor(AssetId id) {
		List<PersistentAssetIdQueue> ret = new ArrayList<PersistentAssetIdQueue>();
		try {
			for (AssetQueue q : new PersistentAssetQueueRegistry(ics).getQueues()) {
				if (q instanceof PersistentAssetIdQueue && (q.getType() == null || q.getType().equals(id.getType()))) {
					ret.add((PersistentAssetIdQueue) q);
				}
			}
		} catch (QueueException e) {
			org.apache.commons.logging.LogFactory.getLog("com.ralbevex.queue").error("Cannot read the asset queues", e);
		}
		return ret;
	}
}

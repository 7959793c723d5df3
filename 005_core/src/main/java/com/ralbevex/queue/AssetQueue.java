/*
 * A named queue of assets to process (e.g. to index), registered in the
 * PersistentAssetQueueRegistry. Its queue type says how entries arise: "AssetId" queues hold the
 * assets saved or deleted since they were last processed, "AssetType" queues every asset of a
 * type (to index or remove them all).
 */
package com.ralbevex.queue;

import java.util.List;
import java.util.Map;

import com.ralbevex.cs.core.queue.QueueException;

public interface AssetQueue {
	String getName();

	/** @return "AssetId" or "AssetType" */
	String getQueueType();

	/** @return the asset type of the entries, or null for any */
	String getType();

	/** @return the subtype of the entries, or null for any */
	String getSubtype();

	/** @return the site of the entries, or null for any */
	Long getSiteid();

	/** @return what is done with the entries: "Update" or "Delete" */
	String getAction();

	Map<String, String> getProperties();

	/** @return up to max entries (all when max is negative), oldest first */
	List<AssetIdQueueEntry> getQueueEntries(int max) throws QueueException;

	/** Removes processed entries. */
	void removeQueueEntries(List<AssetIdQueueEntry> entries) throws QueueException;

	/** @return the first entry, or null when the queue is empty */
	AssetIdQueueEntry peek() throws QueueException;
}

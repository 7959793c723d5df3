/*
 * Builds AssetIndexSourceImpl instances from the asset queues held by PersistentAssetQueueRegistry
 * and the metadata in AssetIndexSourceConfigImpl. A source can be built for a queue name, or for a
 * queue object according to its queue type. The locator can also list every registered queue name.
 */
package com.ralbevex.search.source;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceLocator;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.queue.PersistentAssetQueueRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Locates index sources for the registered asset queues.
 */
public class AssetQueueBasedIndexSourceLocator implements IndexSourceLocator {
	private ICS ics;

	private static Log log = LogFactory.getLog("oracle.wcsites.search.asset");

	/**
	 * Default batch size for locateIndexSource. It is also the fallback when a queue's DequeueSize
	 * property is missing or not an integer.
	 */
	private static int _dequeueChunk = 100;

	public AssetQueueBasedIndexSourceLocator(ICS ics) {
		this.ics = ics;
	}

	/**
	 * When no registered queue has this name, the source is built with a null queue: startIndexing
	 * then loads nothing and getDeleteQuery returns null. If reading the registry fails, this
	 * returns null.
	 */
	public IndexSource locateIndexSource(String name) {
		IndexSource ret = null;
		PersistentAssetQueueRegistry queueRegister = new PersistentAssetQueueRegistry(
				ics);
		try {
			List<AssetQueue> queues = queueRegister.getQueues();
			AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(
					ics);
			AssetQueue assetQueue = null;
			for (AssetQueue queue : queues) {
				if (queue.getName().equals(name)) {
					assetQueue = queue;
					break;
				}
			}
			ret = new AssetIndexSourceImpl(ics, name,
					(AssetIndexSourceMetadata) config.getConfiguration(name),
					assetQueue, _dequeueChunk);
			return ret;
		} catch (QueueException e) {
			log.error("Exception caught while trying to create Global Index Source from Queue "
					+ name + "\n" + e);
		}
		return ret;
	}

	/**
	 * AssetId queues give at most one source, with a per-queue batch size. AssetType queues give
	 * one, for the index source they name, only if their type/subtype is enabled in the metadata or
	 * the action is Delete. SiteId
	 * queues give one source per configured index, all sharing this queue. Any other type gives an
	 * empty list.
	 */
	public List<IndexSource> locatelIndexSourceForQueue(AssetQueue queue) {
		List<IndexSource> ret = new ArrayList<IndexSource>();
		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
		log.trace("retrieving Index source of name " + queue.getName());
		String queuetype = queue.getQueueType();
		Map<String, String> props = queue.getProperties();
		if ("AssetId".equals(queuetype)) {
			// For example, "250" gives 250, while "abc" or no property keeps 100.
			String dequeueSizeS = props.get("DequeueSize");
			int dequeueSizeI = _dequeueChunk;
			if (null != dequeueSizeS) {
				try {
					dequeueSizeI = Integer.parseInt(dequeueSizeS);
				} catch (NumberFormatException e) {
					// error is suppressed;
				}
			}

			AssetIndexSourceMetadata ametadata = (AssetIndexSourceMetadata) config
					.getConfiguration(queue.getName());
			// A null result means no metadata is stored under the queue name, so no source is
			// added.
			if (null != ametadata) {
				ret.add(new AssetIndexSourceImpl(ics, queue.getName(),
						ametadata, queue, dequeueSizeI));
			}
		} else if ("AssetType".equals(queuetype)) {
			// the index source the queue was made for (its property IndexSource), else its name
			String source = props.containsKey("IndexSource") ? props.get("IndexSource") : queue.getName();
			AssetIndexSourceMetadata ametadata = (AssetIndexSourceMetadata) config
					.getConfiguration(source);
			if (null != ametadata
					&& (AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED
							.equals(ametadata.getAssetTypeIndexStatus(queue
									.getType(), queue.getSubtype())) || queue.getAction().equals("Delete")))
				ret.add(new AssetIndexSourceImpl(ics, source,
						ametadata, queue));
		} else if ("SiteId".equals(queuetype)) {
			List<String> allIndexes = config.getIndexSources();
			for (String name : allIndexes) {
				ret.add(new AssetIndexSourceImpl(ics, name,
						(AssetIndexSourceMetadata) config
								.getConfiguration(name), queue));
			}
		}
		return ret;
	}

	/**
	 * Returns an empty list if the registry read fails, since getQueues throws before anything is
	 * added.
	 */
	public List<String> getAssetQueueNames() {
		List<String> ret = new ArrayList<String>();
		PersistentAssetQueueRegistry queueRegister = new PersistentAssetQueueRegistry(
				ics);
		try {
			List<AssetQueue> queues = queueRegister.getQueues();
			for (AssetQueue queue : queues) {
				ret.add(queue.getName());
			}
		} catch (QueueException e) {
			log.error("Exception caught while getting index source names");
		}
		return ret;
	}
}

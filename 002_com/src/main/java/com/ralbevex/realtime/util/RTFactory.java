/*
 * Hands out the destination-side workers of real-time publishing (data store, unpacker, page cache
 * updater) and the asset publish callback, as configured in the bean file AdvPub.xml that the
 * callers load from the classpath. The beans are prototypes: every call builds fresh ones, binds
 * them to the publishing session's context and points each worker's messenger at the session's
 * channel.
 */
package com.ralbevex.realtime.util;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataUnpacker;
import com.ralbevex.cs.core.realtime.PageCacheUpdater;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.ParallelUnpacker;
import com.ralbevex.realtime.PubDataStore;
import com.ralbevex.realtime.messaging.AssetPublishCallback;

import org.springframework.beans.factory.BeanFactory;

public class RTFactory {

	/** Bean ids in AdvPub.xml. */
	public static final String DATASTORE = "dataStore";
	public static final String UNPACKER = "unpacker";
	public static final String CACHEUPDATER = "cacheUpdater";
	public static final String ASSETPUBLISHCALLBACK = "assetPublishCallback";

	/**
	 * A store of the session's entries; a PubDataStore is bound to the session id.
	 */
	@SuppressWarnings("unchecked")
	public DataStore<Storable> getDataStore(BeanFactory ac, String pubsessionId, Context context) {
		DataStore<Storable> ds = (DataStore<Storable>) ac.getBean(DATASTORE);
		if (ds instanceof PubDataStore) {
			((PubDataStore) ds).setSessionId(pubsessionId);
		}
		ds.setContext(context);
		return ds;
	}

	/**
	 * The unpacker reads from ds (kept as configured when null). With init, the unpacker's own
	 * initialisation runs too, which reads num.parallel.tasks from the key-value store.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataUnpacker getUnpacker(BeanFactory ac, String pubsessionId, Context context, DataStore ds,
			long pollFreqMillis, boolean init) {
		DataUnpacker unpacker = (DataUnpacker) ac.getBean(UNPACKER);
		_bind((RTWorkerBase) unpacker, pubsessionId, context, pollFreqMillis);
		if (null != ds) {
			unpacker.setDataStore(ds);
		}
		if (init && unpacker instanceof ParallelUnpacker) {
			try {
				((ParallelUnpacker) unpacker).init();
			} catch (Exception e) {
				throw new RuntimeException("Cannot initialise unpacker for pubsession " + pubsessionId, e);
			}
		}
		return unpacker;
	}

	/**
	 * The cache updater has no initialisation of its own, so init changes nothing for it; the
	 * flag keeps the two worker calls alike.
	 */
	public PageCacheUpdater getCacheUpdater(BeanFactory ac, String pubsessionId, Context context,
			long pollFreqMillis, boolean init) {
		PageCacheUpdater updater = (PageCacheUpdater) ac.getBean(CACHEUPDATER);
		_bind((RTWorkerBase) updater, pubsessionId, context, pollFreqMillis);
		return updater;
	}

	public AssetPublishCallback getAssetPublishCallback(BeanFactory ac) {
		return (AssetPublishCallback) ac.getBean(ASSETPUBLISHCALLBACK);
	}

	/**
	 * The messenger keeps its configured id (the job name the monitor waits for) and takes the
	 * session id as job id; a poll frequency of zero or less leaves the configured one.
	 */
	private void _bind(RTWorkerBase worker, String pubsessionId, Context context, long pollFreqMillis) {
		worker.setContext(context);
		Messenger messenger = worker.getMessenger();
		messenger.setJobId(pubsessionId);
		if (pollFreqMillis > 0) {
			messenger.setPollFreqMillis(pollFreqMillis);
		}
	}
}

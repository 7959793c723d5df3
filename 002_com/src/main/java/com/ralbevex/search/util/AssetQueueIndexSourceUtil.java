/*
 * Runs background indexing of asset search queues and also supplies helpers that list asset types,
 * list index sources by status and register per-type queues. processAll starts a worker thread,
 * which opens its own ICS when no install is running and runs _processAll under a file-based write
 * lock. AssetId queues are indexed when they hold entries, while other queues are unregistered
 * before their index sources are located and indexed. processAll and _processAll are both static
 * synchronized, so they share the class monitor.
 */
package com.ralbevex.search.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.queue.PersistentAssetQueueRegistry;
import com.ralbevex.queue.PersistentAssetTypeQueue;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.engine.SearchEngineLockWrapper;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.AssetIndexSourceMetadata.AssetTypeIndexStatusEnum;
import com.ralbevex.search.source.AssetQueueBasedIndexSourceLocator;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class AssetQueueIndexSourceUtil 
{
	/**
	 * This is the final segment of the lock path built by _retrieveLockDir and is also used in log
	 * messages.
	 */
	private static String lockName="AssetQueues_ProcessAll";

	private static Log log=LogFactory.getLog("oracle.wcsites.search.asset");

	/**
	 * Because of the ORDER BY, getAllAssetTypeNamesForGlobal_Q returns types in the order the
	 * database sorts them.
	 */
	private static String _selectAllAssetTypeSQL="select assettype from AssetType order by assettype";

	/**
	 * This holds the most recently started indexing thread, and volatile makes its latest
	 * assignment visible across threads.
	 */
	private static volatile Thread worker=null;

	private static class indexingRunnable implements Runnable
	{
		@Override
		public void run() {
			try{
				// Indexing is skipped while an install is in progress, and each run creates its
				// own ICS from Factory and closes it after processing.
				if(!ContentServer.installRunning.get()){
					ICS ics=Factory.newCS();
					_processAll(ics);
					ics.close();
				}
			}
			catch(Exception ex){
				log.error("Error during indexing operation ", ex);
			}
		}
	}

	private static synchronized void _processAll(ICS ics)
	{
		try
		{
			log.trace("Before trying to process all the queues, try to acquire write lock first");


			// If the lock is not obtained, this run only logs and returns, and the queues wait for
			// a later run.
			if(_acquireWriteLock(ics)){
				try{

					log.trace("successfully acquired lock");

					PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);
					List<AssetQueue> queues=registry.getQueues();

					AssetQueueBasedIndexSourceLocator indexSourceLocator=new AssetQueueBasedIndexSourceLocator(ics);
					AssetIndexSourceConfigImpl indexsourceConfig=new AssetIndexSourceConfigImpl(ics);
					SearchEngineConfig searchEngineConfig=new SearchEngineConfigImpl(ics);

					log.trace("start to process all queues ");
					for(AssetQueue queue: queues)
					{
						// AssetId queues stay registered and are indexed only when peek shows at
						// least one entry.
						if(queue.getQueueType().equalsIgnoreCase("AssetId"))
						{
							log.trace("start to process AssetId queue " + queue.getName());

							if (null != queue.peek()) 
							{
								log.debug("creating index source using AssetId queue: " + queue.getName());

								//process queue content
								List<IndexSource> sources = indexSourceLocator.locatelIndexSourceForQueue(queue);
								if (sources != null && sources.size() > 0)
								{
									int numAssets = sources.size();
									log.debug("begin indexing -- number of asset types to index: " + numAssets);
									// Here a SearchEngineException from one source ends the whole
									// pass through the outer handler, unlike the per-source catch
									// used for other queues, and the finally block still releases
									// the lock.
									for (IndexSource source: sources)
									{
										indexAsset(searchEngineConfig, source);

										// The counter drops after each source, so with 3 sources
										// it logs 2, then 1, then nothing.
										if(--numAssets > 0)
											log.debug("remaining assets to index: " + numAssets);
									}


								}
							}
						}
						else
						{
							log.debug("start to process AssetId queue " + queue.getName());
							log.debug("creating index source queue for AssetType  " + queue.getType());

							// The queue leaves the registry before its sources are indexed, so it
							// is not revisited even when indexing fails.
							registry.unregisterQueue(queue);
							List<IndexSource> sources=indexSourceLocator.locatelIndexSourceForQueue(queue);

							if(sources!=null && sources.size()>0)
							{
								int numAssets= sources.size();
								log.debug("begin indexing -- number of asset types to index: " + numAssets);

								for(IndexSource source: sources)
								{
									try {
										indexAsset(searchEngineConfig, source);
										
										if(--numAssets > 0)
											log.debug("remaining assets to index: " + numAssets);
									} catch(SearchEngineException e) {
										// log the queue name and do not let this error stop the queue processing
										log.error("Exception occured when trying to index AssetType queue " + queue.getName(), e);
									}
								}

								log.debug("Indexing finished for Queue: " + queue.getName() + " of type " + queue.getQueueType() + 
										", action was " + queue.getAction());
							}
						}
					}
				}
				finally{
					// This runs even when processing throws, so the lock is always either released
					// or reported as not released.
					if(!_releaseWriteLock(ics)){
						log.error("Failed to release write lock for "+_retrieveLockDir(ics)+File.separator+lockName);
					}
				}
			}
			else{
				log.trace("Some other thread has "+lockName +" locked. We will not try to process.");
			}
		}
		catch(SearchEngineException e){
			log.error("Error met during processing all the Search Queues", e);
		}
		catch (QueueException e)
		{
			log.error("Error met during processing all the Search Queues", e);
		}
	}

	/**
	 * This times one engine.index call, using the engine named in the source's configuration, and
	 * passes SearchEngineException to the caller.
	 */
	private static void indexAsset(SearchEngineConfig searchEngineConfig, IndexSource source) throws SearchEngineException {

		Instant start = Instant.now();
		// Wrapping SearchEngine with a lock wrapper to avoid concurrent indexing
		SearchEngine engine = new SearchEngineLockWrapper(searchEngineConfig.getEngine(source.getConfiguration().getSearchEngineName()));

		log.debug("starting indexing for - " + source.getName());

		engine.index(source);

		Instant end = Instant.now();

		log.debug("finished indexing for - " + source.getName() + " - Time taken: " + Duration.between(start, end));
	}

	/**
	 * A new worker starts when none exists, when the last one has finished, or when no install is
	 * running, and otherwise the call does nothing. Because this method shares the class monitor
	 * with _processAll, it waits while a worker is inside _processAll. The finally log runs right
	 * after start, not when the thread ends.
	 */
	public static synchronized void processAll(){        	
		log.trace("Index event invoked. Worker thread "+(null==worker?"not found":"found"));
		if(null==worker || !worker.isAlive() || !ContentServer.installRunning.get()){
			log.trace("No worker thread running, initializing a new one");
			worker=new Thread(new indexingRunnable());
			worker.setContextClassLoader(Thread.currentThread().getContextClassLoader());
			try{
				worker.start();
			}
			catch(Exception ex){
				log.error("Indexing thread failed with error ", ex);
			}
			finally{
				log.trace("worker thread completed");
			}
		}
	}

	/**
	 * Acquire and release both pass the same cached path from _retrieveLockDir, so they always act
	 * on one file.
	 */
	private static boolean _releaseWriteLock(ICS ics){
		log.trace("Trying to release write lock for file "+_lockFileName);
		return Utilities.unlockFile(_retrieveLockDir(ics));
	}

	private static boolean _acquireWriteLock(ICS ics){
		log.trace("Trying to acquire write lock for file "+_lockFileName);
		return Utilities.lockFile(_retrieveLockDir(ics));
	}

	private static String _lockFileName=null;
	/**
	 * The path is computed once and cached in _lockFileName. Its base is the ft.usedisksync value,
	 * else the xcelerate.lockdir property, else java.io.tmpdir, with searchlock and lockName
	 * appended. With a base of "/tmp" and "/" as separator the result is
	 * "/tmp/searchlock/AssetQueues_ProcessAll".
	 */
	private static String _retrieveLockDir(ICS ics){
		if(null==_lockFileName){
			StringBuilder sb=new StringBuilder();
			_lockFileName=KeyValueStoreProvider.getStore().getValue("ft.usedisksync").toString();
			if(null==_lockFileName||_lockFileName.length()==0){
				_lockFileName=XcelProperties.getProperty(ics, "xcelerate.lockdir");
				if(null==_lockFileName){
					_lockFileName=System.getProperty("java.io.tmpdir");
				}
			}
			sb.append(_lockFileName).append(File.separator).append("searchlock").append(File.separator).append(lockName);
			_lockFileName=sb.toString();
		}
		return _lockFileName;
	}

	public static void registerAssetTypeQueues(ICS ics, List<String> names){
		for(String name: names){
			registerAssetTypeQueue(ics, name);
		}
	}

	/**
	 * This list is always empty, so the removals made against it change nothing.
	 */
	private final static List<String> unsupportedAssetTypes;

	static{
		unsupportedAssetTypes=Collections.emptyList();
	}

	/**
	 * This returns asset types from the AssetType table whose same-named index source is not
	 * ENABLED, including types with no index source at all.
	 */
	public static List<String> getToEnabledAttributeBasedIndex(ICS ics){
		List<String> ret=AssetQueueIndexSourceUtil.getAllAssetTypeNamesForGlobal_Q(ics);
		ret.remove(unsupportedAssetTypes);

		AssetIndexSourceConfigImpl config=new AssetIndexSourceConfigImpl(ics);
		List<String> enabled = config.getIndexSources();
		for(String s: enabled){
			AssetIndexSourceMetadata meta=config.getConfiguration(s, s, null);
			if(meta.getAssetTypeIndexStatus(s, null).equals(AssetTypeIndexStatusEnum.ENABLED)){
				ret.remove(s);
			}
		}

		return ret;
	}

	/**
	 * This returns every index source other than Global whose status for its own type is ENABLED.
	 */
	public static List<String> getToPausedAttributeBasedIndex(ICS ics){
		AssetIndexSourceConfigImpl config=new AssetIndexSourceConfigImpl(ics);
		List<String> all=config.getIndexSources();

		List<String> ret=new ArrayList<String>();

		for(String s: all){
			AssetIndexSourceMetadata meta=config.getConfiguration(s, s, null);
			if(meta.getAssetTypeIndexStatus(s, null).equals(AssetTypeIndexStatusEnum.ENABLED) &&
					!"Global".equals(s)){
				ret.add(s);
			}
		}

		return ret;
	}

	/**
	 * All configured index sources are returned except Global, and remove drops only the first
	 * "Global" entry.
	 */
	public static List<String> getToDeleteOrDisableAttributeBasedIndex(ICS ics){
		AssetIndexSourceConfigImpl config=new AssetIndexSourceConfigImpl(ics);

		List<String> ret=new ArrayList<String>();
		ret.addAll(config.getIndexSources());
		ret.remove("Global");

		return ret;
	}

	/**
	 * Rows are read with moveTo(i+1) because IList rows start at 1. Proxy asset types are left
	 * out, and a row whose value read or type check throws is logged and skipped.
	 */
	public static List<String> getAllAssetTypeNamesForGlobal_Q(ICS ics){
		List<String> ret=new ArrayList<String>();

		PreparedStmt stmt=new PreparedStmt(_selectAllAssetTypeSQL, Collections.singletonList("AssetType"));
		StatementParam param=stmt.newParam();

		IList result=ics.SQL(stmt, param, true);
		if(null!=result && result.hasData()){
			for(int i=0; i<result.numRows(); i++){
				result.moveTo(i+1);
				try {
					String assettype=result.getValue("assettype");
					if(!AssetUtil.isProxyAssetType(ics, assettype)){
						ret.add(assettype);
					}
				} catch (NoSuchFieldException e) {
					log.error("Exception reading asset type", e);

				} catch (AssetAccessException e) {
					log.error("Exception reading asset type", e);
				}
			}
		}

		ret.removeAll(unsupportedAssetTypes);
		return ret;
	}

	/**
	 * This registers an Update queue for every listed asset type and returns the same names.
	 */
	public static List<String> registerAllAssetTypeQueues(ICS ics){
		List<String> ret=getAllAssetTypeNamesForGlobal_Q(ics);
		registerAssetTypeQueues(ics, ret);
		return ret;
	}

	/**
	 * Each type gets a PersistentAssetTypeQueue named type plus "_AssetType_Q", so "Article" gives
	 * "Article_AssetType_Q", with action Update and deleteafterprocess set to true. A registration
	 * failure is logged, not thrown.
	 */
	public static void registerAssetTypeQueue(ICS ics, String name){
		PersistentAssetQueueRegistry  registry = new PersistentAssetQueueRegistry(ics);
		try {
			Map<String, String> props=new HashMap<String, String>();
			props.put("deleteafterprocess", Boolean.TRUE.toString());
			AssetQueue queue = new PersistentAssetTypeQueue(ics, name+"_AssetType_Q", name, null, null, "Update", PersistentAssetTypeQueue.class.getName(), props);
			registry.registerQueue(queue);
		} catch (QueueException e) {
			log.error("Failed to register asset type queue", e);
		}
	}

	/**
	 * A flex asset type with a good subtype string maps to type + "_" + subtype id, so subtype id
	 * 42 of "Product" gives "Product_42". Every other case, and any AssetAccessException, returns
	 * the type unchanged.
	 */
	public static String getIndexSourceName(ICS ics, String type, String subtype){
		try {
			if(!Utilities.goodString(subtype) || !AssetUtil.isFlexAsset(ics, type)){
				return type;
			}
			return type+"_"+AssetUtil.getSubtypeIdWithName(ics, type, subtype);
		} catch (AssetAccessException e) {
			log.error(e,e);
		}
		return type;
	}
}

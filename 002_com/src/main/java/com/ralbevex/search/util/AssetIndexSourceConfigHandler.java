/*
 * Applies the index actions Enable, Pause, Delete and Reindex to asset search index sources. It
 * does this by changing per-asset-type status in index-source metadata, registering asset queues
 * and saving the metadata. handle works on the shared Global source with a semicolon-separated
 * list of types. manageAssetTypeIndex gives each type its own AssetId queue and its own index
 * source. Most steps swallow QueueException and IndexSourceException, so a failed registration or
 * save never reaches the caller, and status changes always skip types whose status is
 * NOTSUPPORTED.
 */
package com.ralbevex.search.util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.queue.AssetTypeBasedQueueLocator;
import com.ralbevex.queue.PersistentAssetIdQueue;
import com.ralbevex.queue.PersistentAssetQueueRegistry;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.AssetIndexSourceMetadata.AssetTypeIndexStatusEnum;
import com.ralbevex.search.source.AssetIndexSourceMetadata.AssetTypeIndexStatusObject;
import com.ralbevex.search.source.AssetTypeAssetIndexSourceMetadataImpl;
import com.ralbevex.search.source.AssetTypeIndexStatusObjectImpl;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import oracle.sites.nio.nioPath;

public final class AssetIndexSourceConfigHandler {

	/**
	 * These action names are matched with case-sensitive equals in handle and
	 * _manageAssetTypeIndex, and any other value makes those methods do nothing.
	 */
	public static final String ENABLE="Enable";
	public static final String PAUSE="Pause";
	public static final String DELETE="Delete";
	public static final String REINDEX="Reindex";
	private ICS ics;

	/**
	 * This shared config is used for every saveConfigs call made by _reindex, disableAll, _pause
	 * and _enable, while the other methods build a fresh AssetIndexSourceConfigImpl per call.
	 */
	AssetIndexSourceConfigImpl aConfig;

	public AssetIndexSourceConfigHandler(ICS ics){
		this.ics=ics;
		aConfig=new AssetIndexSourceConfigImpl(ics);
	}

	/**
	 * StringTokenizer drops empty tokens, so "Article;;Page;" gives [Article, Page]. A null input
	 * yields an empty list, so the action loops that consume it run zero times.
	 */
	private List<String> _parseToList(String assetttypeString){
		List<String> ret=new ArrayList<String>();

		if(null!=assetttypeString){
			StringTokenizer st=new StringTokenizer(assetttypeString, ";");
			while(st.hasMoreTokens()){
				ret.add(st.nextToken());
			}
		}
		return ret;
	}

	/**
	 * Sets the full text index property on every index source except Global.
	 * 
	 * @param assettypeString not used
	 * @param action the value stored as the full text index property
	 */
	public void enableBinaryIndex(String assettypeString, String action){
		// Each non-Global source is saved on its own, so a failing save for one source is ignored
		// and the loop goes on to the next.
		AssetIndexSourceConfigImpl config=new AssetIndexSourceConfigImpl(ics);
		List<String> all=config.getIndexSources();
		for(String s: all){
			if("Global".equals(s)){
				continue;
			}
			else{
				AssetIndexSourceMetadata meta = config.getConfiguration(s, s, null);
				meta.setProperty("FullTextIndex", action);
				try {
					config.saveConfigs(Arrays.asList(new AssetIndexSourceMetadata[]{meta}));
				} catch (IndexSourceException e) {
				}
			}
		}
	}

	/**
	 * Only the FullTextIndex value of the first non-Global source in getIndexSources order is
	 * read, compared case-insensitively with "true". With no such source the result is false.
	 */
	public boolean binaryIndexEnabled(){
		AssetIndexSourceConfigImpl config=new AssetIndexSourceConfigImpl(ics);
		List<String> all=config.getIndexSources();
		boolean ret=false;
		for(String s: all){
			if(!"Global".equals(s)){
				AssetIndexSourceMetadata meta = config.getConfiguration(s, s, null);
				ret="true".equalsIgnoreCase(meta.getProperty("FullTextIndex"));
				break;
			}
		}
		return ret;
	}

	/**
	 * For Delete, Delete queues are registered for the Global source first and then the same types
	 * are paused, and only the pause step saves the metadata.
	 */
	public void handle(AssetIndexSourceMetadata metadata, String assettypeString, String action){
		if(ENABLE.equals(action)){
			_enable("Global", metadata, _parseToList(assettypeString));
		}
		else if(PAUSE.equals(action)){
			_pause(metadata, _parseToList(assettypeString));
		}
		else if(DELETE.equals(action)){
			_delete_global("Global", metadata, _parseToList(assettypeString));

			_pause(metadata, _parseToList(assettypeString));
		}
		else if(REINDEX.equals(action)){
			_reindex("Global", metadata, _parseToList(assettypeString));
		}
	}

	public void manageAssetTypeIndex(String assettypeString, String action){
		_manageAssetTypeIndex(_parseToList(assettypeString), action);
	}

	/**
	 * For each type, an existing queue is reused only when its name and type both equal the type
	 * and its queue type is AssetId, otherwise a new PersistentAssetIdQueue is installed and
	 * registered. The action then runs with the type itself as the index-source name, not Global.
	 */
	private void _manageAssetTypeIndex(List<String> strings, String action){
		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);
		List<AssetQueue> queues = null;
		try {
			queues = registry.getQueues();
		} catch (QueueException e) {
		}	

		AssetIndexSourceConfigImpl indexSourceConfig = new AssetIndexSourceConfigImpl(ics);
		// A newly built source copies the FullTextIndex setting that binaryIndexEnabled reads from
		// the existing sources.
		String fullTextIndex = binaryIndexEnabled() ? "true" : "false";

		Map<String, String> props = new HashMap<String, String>();
		if (null != fullTextIndex) {
			props.put("FullTextIndex", fullTextIndex);
		}

		for(String assettype: strings){
			AssetQueue queue = null;
			for (AssetQueue q : queues) {
				if (q.getName().equals(assettype) && assettype.equals(q.getType()) && q.getQueueType().equals("AssetId")) {
					queue = q;
					break;
				}
			}
			AssetIndexSourceMetadata indexMetadata = indexSourceConfig.getConfiguration(assettype, assettype, null);
			if (null == queue) {
				queue = new PersistentAssetIdQueue(ics, assettype, assettype, null);
				try {
					((PersistentAssetIdQueue) queue).install(ics);
					registry.registerQueue(queue);

					if (null == indexMetadata) {
						// Default metadata with status ENABLED is built only when a queue was just
						// created and no stored configuration exists. If install or registration
						// throws, this block is skipped and indexMetadata keeps what
						// getConfiguration returned.
						AssetTypeIndexStatusObject statusObject = new AssetTypeIndexStatusObjectImpl(assettype, null, AssetTypeIndexStatusEnum.ENABLED, null);
						indexMetadata = new AssetTypeAssetIndexSourceMetadataImpl(
								assettype,
								"id",
								"lucene",
								"DefaultSearchField",
								Arrays.asList("name"),                                                 
								"_ALL_",
								props,
								Arrays.asList(statusObject));
					}
				} catch (QueueException e) { }
			}
			if(ENABLE.equals(action)){
				_enable(assettype, indexMetadata, Arrays.asList(assettype));
			}
			else if(PAUSE.equals(action)){
				_pause(indexMetadata, Arrays.asList(assettype));
			}
			else if(DELETE.equals(action)){
				_delete(assettype, indexMetadata, Arrays.asList(assettype));
			}
			else if(REINDEX.equals(action)){
				_reindex(assettype, indexMetadata, Arrays.asList(assettype));
			}
		}
	}

	/**
	 * The queue is unregistered, the index-source configuration removed and the queue deinstalled,
	 * and only then is the engine's working subfolder for the type emptied. The engine name comes
	 * from the passed-in metadata object, so it is still readable after removeByName. Any
	 * exception silently stops the remaining steps.
	 */
	private void _delete(String assettype, AssetIndexSourceMetadata indexMetadata, List<String> strings){
		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);
		try {
			PersistentAssetIdQueue queue = new PersistentAssetIdQueue(ics, assettype);
			registry.unregisterQueue(queue);

			AssetIndexSourceConfigImpl indexSourceConfig = new AssetIndexSourceConfigImpl(ics);

			indexSourceConfig.removeByName(assettype);
			queue.deinstall(ics);

			SearchEngineConfig engConfig = new SearchEngineConfigImpl(ics);
			String engineName=indexMetadata.getSearchEngineName();
			SearchEngineMetadata engMetadata = engConfig.getMetadata(engineName);

			//remove the folder as well
			if(null!=engMetadata){
				String workingfolder=engMetadata.getWorkingFolder();
				if(null!=workingfolder){
					// For example, working folder "/data/idx" and type "Article" give
					// "/data/idx/Article", and it is emptied only if it exists as a directory.
					workingfolder=workingfolder+"/"+assettype;
					Path folder= nioPath.get(workingfolder);

					if(Files.exists(folder) && Files.isDirectory(folder)){
						Utilities.emptyFolder(workingfolder, true);
					}
				}
			}
		} catch (QueueException e) {}
		catch (Exception e){}
	}

	public void reindexAllAssetTypesForGlobal(AssetIndexSourceMetadata metadata, List<String> assettypes){
		_reindex("Global", metadata, assettypes);
	}

	public void reindexForAssetType(AssetIndexSourceMetadata metadata, String assettype){
		_reindex(assettype, metadata, Arrays.asList(assettype));
	}

	/**
	 * For each type, the Update queues under the given source name are located and registered, and
	 * a QueueException skips just that type. The metadata is saved afterwards even if no queue was
	 * registered.
	 */
	private void _reindex(String global, AssetIndexSourceMetadata metadata, List<String> assettypes){
		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);

		AssetTypeBasedQueueLocator locator=new AssetTypeBasedQueueLocator();
		locator.setICS(ics);
		for(String assettype: assettypes){
			try{
				List<AssetQueue> queues=locator.locateQueuesFor(global, assettype, "Update");
				for(AssetQueue queue: queues){
					registry.registerQueue(queue);
				}
			}
			catch(QueueException e){
			}
		}

		try {
			aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

	/**
	 * This registers Delete queues for each type but neither changes nor saves the metadata.
	 */
	private void _delete_global(String global, AssetIndexSourceMetadata metadata, List<String> assettypes){
		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);

		AssetTypeBasedQueueLocator locator=new AssetTypeBasedQueueLocator();
		locator.setICS(ics);
		for(String assettype: assettypes){
			try{
				List<AssetQueue> queues=locator.locateQueuesFor(global, assettype, "Delete");
				for(AssetQueue queue: queues){
					registry.registerQueue(queue);
				}
			}
			catch(QueueException e){
			}
		}
	}

	public void pauseAll(AssetIndexSourceMetadata metadata){
		List<String> assettypes=AssetQueueIndexSourceUtil.getAllAssetTypeNamesForGlobal_Q(ics);
		_pause(metadata, assettypes);
	}

	/**
	 * Every non-proxy asset type from the AssetType table is set to DISABLED except NOTSUPPORTED
	 * ones, and all changes are saved in one call.
	 */
	public void disableAll(AssetIndexSourceMetadata metadata){
		List<String> assettypes=AssetQueueIndexSourceUtil.getAllAssetTypeNamesForGlobal_Q(ics);

		for(String assettype: assettypes){
			if(!AssetTypeIndexStatusEnum.NOTSUPPORTED.equals(metadata.getAssetTypeIndexStatus(assettype, null))){
				metadata.setAssetTypeIndexStatus(assettype, null, AssetTypeIndexStatusEnum.DISABLED);
			}
		}

		try {
			aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

	/**
	 * Only statuses change here, and no queue is registered or removed.
	 */
	private void _pause(AssetIndexSourceMetadata metadata, List<String> assettypes){
		for(String assettype: assettypes){
			if(!AssetTypeIndexStatusEnum.NOTSUPPORTED.equals(metadata.getAssetTypeIndexStatus(assettype, null))){
				metadata.setAssetTypeIndexStatus(assettype, null, AssetTypeIndexStatusEnum.PAUSED);
			}
		}

		try {
			aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

	/**
	 * Only types not marked NOTSUPPORTED are set to ENABLED and get Update queues, and everything
	 * is saved once at the end.
	 */
	private void _enable(String global, AssetIndexSourceMetadata metadata, List<String> assettypes){
		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(ics);

		AssetTypeBasedQueueLocator locator=new AssetTypeBasedQueueLocator();
		locator.setICS(ics);
		for(String assettype: assettypes){
			if(!AssetTypeIndexStatusEnum.NOTSUPPORTED.equals(metadata.getAssetTypeIndexStatus(assettype, null))){
				metadata.setAssetTypeIndexStatus(assettype, null, AssetTypeIndexStatusEnum.ENABLED);
				try{
					List<AssetQueue> queues=locator.locateQueuesFor(global, assettype, "Update");
					for(AssetQueue queue: queues){
						registry.registerQueue(queue);
					}
				}
				catch(QueueException e){
				}
			}
		}

		try {
			aConfig.saveConfigs(Collections.singletonList(metadata));
		} catch (IndexSourceException e) {
		}
	}

}

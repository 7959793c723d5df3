/*
 * Turns asset add, update, delete and undo-checkout notifications into search indexing work. Each
 * notification goes through _processEntry, which indexes at once when no transaction block is
 * active and otherwise waits until the current block commits. _indexEntry finds the queues for the
 * asset. For each queue whose index source has the asset's type enabled, it either enqueues the
 * operation (pull) or builds a one-entry index source and indexes it straight away (push). The ICS
 * set by init is shared by every step, so init must run before any event arrives.
 */
package com.zalralix.basic.event;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.queue.AssetIdBasedQueueLocator;
import com.ralbevex.queue.AssetIdQueueEntry;
import com.ralbevex.queue.PersistentAssetIdQueue;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchAssetIdEventListener extends AbstractAssetEventListener {

	/**
	 * Context used by the queue locator, the configuration readers and the index source; set only
	 * by init.
	 */
	ICS ics = null;
	public void init(ICS ics) {
		// A null argument makes init create its own ICS; if that fails the error is logged and the
		// field stays null.
		if(null== ics){
			try{
			this.ics = Factory.newCS();
			}
			catch(Exception e){
				_logger.error("Error creating ics");
			}
		} else{
		    this.ics = ics;
		}
	}


    /**
     * One locator reused across calls; _indexEntry sets its ICS before each lookup.
     */
    private AssetIdBasedQueueLocator _queueLocator = new AssetIdBasedQueueLocator();	

    private static Log _logger = LogFactory.getLog("oracle.wcsites.basic.event");
 
    /**
     * The variants without a pull flag default to pull mode, so the entry is enqueued rather than
     * indexed at once.
     */
    public void assetAdded(AssetId id) {
    	_processEntry(id, AssetIdQueueEntry.OP_TYPE.ADD,true);
    }

    
    public void assetUpdated(AssetId id) {
    	_processEntry(id,AssetIdQueueEntry.OP_TYPE.UPDATE,true);
    } 
    
    public void assetDeleted(AssetId id) {
    	_processEntry(id,AssetIdQueueEntry.OP_TYPE.DELETE,true);
    } 
	
    public void assetAdded(AssetId id,boolean isPull){    		
	    _processEntry(id, AssetIdQueueEntry.OP_TYPE.ADD,isPull);
    }

    public void assetUpdated(AssetId id,boolean isPull){  
    	_processEntry(id,AssetIdQueueEntry.OP_TYPE.UPDATE,isPull);
    }
    
    public void assetDeleted(AssetId id,boolean isPull){  
    	_processEntry(id,AssetIdQueueEntry.OP_TYPE.DELETE,isPull);
    }
    
	/**
	 * Undoing a checkout is recorded as a DELETE operation for the asset.
	 */
	public void assetUndoCheckOut(AssetId id,boolean isPull){  
		_processEntry(id,AssetIdQueueEntry.OP_TYPE.DELETE,isPull);
    }
    

	@Override
	public void eventPerformed(AssetEvent e) throws EventException {
		onEvent(e);
		
	}
	
	
	/*
	 * Indexes the entry right away, or after the current transaction commits if one is active.
	 */
	private void _processEntry(final AssetId id,final AssetIdQueueEntry.OP_TYPE optype,final boolean isPull){
		if(null== TransactionBlockFct.getCurrentBlock()){
			_indexEntry(id, optype,isPull);			
		}
		else{
			TransactionBlock block = TransactionBlockFct.getCurrentBlock();
			// A POST_COMMIT callback with GLOBAL scope runs the indexing only after the enclosing
			// transaction commits, so the index never sees uncommitted changes.
			block.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback(){
				public void execute() throws Exception {
					_indexEntry(id,optype,isPull);			
				}
			}, TransactionBlock.Scope.GLOBAL);
			
		
		}
		
	}
	/*
	 * Iterates over the queues for the asset and either enqueues the operation (pull mode)
	 * or indexes it directly into the index source (push mode).
	 */
	
	
	private void _indexEntry(AssetId id,AssetIdQueueEntry.OP_TYPE optype, boolean isPull)
	{
		_logger.trace("SearchAssetIdEventListener has been involved with asset " + id + ", operation " + optype + ", and isPull mode set to " + isPull);

    	_queueLocator.setICS(ics);
    	// An asset with no matching queues produces no work.
    	List<PersistentAssetIdQueue> queues  = _queueLocator.locateQueuesFor(id);
    	for(PersistentAssetIdQueue q : queues){
    		
	    	AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
	    	// The queue name is also the name of the index source whose metadata is read.
	    	AssetIndexSourceMetadata  metadata = (AssetIndexSourceMetadata)config.getConfiguration(q.getName());
	    		    	
	    	boolean proxyAsset=false;
	    	try{
	    	// If the proxy check throws, the asset is treated as not being a proxy.
	    	proxyAsset = AssetUtil.isProxyAssetType(ics,id.getType());
	    	}
	    	catch(AssetAccessException ae){
	    	}
	    	
	    	
	    	// Indexing goes ahead only for non-proxy assets whose type is ENABLED in this source;
	    	// missing metadata or any other status skips the queue.
	    	final boolean add  = !proxyAsset && AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED.equals(metadata!=null?metadata.getAssetTypeIndexStatus(id.getType(),null):null);
	    		    	
	    	if(!add){
	    		continue;
		    }
			
    		final AssetIdQueueEntry entry  = new AssetIdQueueEntry(id,optype,isPull);
	   		 	   		
	   		if(isPull){
				try{
				 _logger.trace("In pull mode, enqueue the asset to queue " +q.getName());
				 q.enqueue(entry);
				}
				catch(QueueException e){
					e.printStackTrace();
				}
			}
			else{
     		  _logger.trace("In push mode, index the asset to indexSource " + q.getName());
			  SearchEngineConfig searchEngineConfig = new SearchEngineConfigImpl(ics);
			  List<AssetIdQueueEntry> _new = new ArrayList<AssetIdQueueEntry>();
			  List<AssetIdQueueEntry> _update = new ArrayList<AssetIdQueueEntry>();
			  List<AssetIdQueueEntry> _delete = new ArrayList<AssetIdQueueEntry>();
			  // ADD and UPDATE both go into the update list, and any other operation goes into the
			  // delete list.
			  if(optype.equals(AssetIdQueueEntry.OP_TYPE.ADD)){
				  _update.add(entry);
			  }
			  else if(optype.equals(AssetIdQueueEntry.OP_TYPE.UPDATE)){
				  _update.add(entry);
			  }
			  else{
				  _delete.add(entry);
			  }
			
			  // The source carries just this one entry, so each push-mode event runs its own index
			  // call.
			  IndexSource source  = new AssetIndexSourceImpl(ics,q.getName(),metadata,_new,_update,_delete);
			
			  // The engine is chosen by the search engine name in the source's configuration.
			  SearchEngine engine = searchEngineConfig.getEngine(source.getConfiguration().getSearchEngineName());
			
			try{
					
				engine.index(source);
				
			}
			catch(SearchEngineException e)
			{
				// A failed index call is logged and the loop moves on to the next queue.
				_logger.error("index operation failed with exception",e);
			}
			
		}
	}	
	}	
}

/*
 * Watches asset add, update and delete events and, for WCS_ABTest assets only, asks the
 * ABTestAssetManager to reload its active tests. Each event goes through _processEntry, which runs
 * the refresh at once when no transaction is open, or registers it to run after the current
 * transaction commits so the reload reads the committed asset.
 */
package com.ralbevex.assetapi.abtest;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.queue.AssetIdQueueEntry;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.event.AbstractAssetEventListener;

public class ABTestAssetEventListener  extends AbstractAssetEventListener {


	@Override
	public void assetAdded(AssetId id) {
		_processEntry(id, AssetIdQueueEntry.OP_TYPE.ADD);
	}
	@Override
	public void assetUpdated(AssetId id) {
		_processEntry(id, AssetIdQueueEntry.OP_TYPE.UPDATE);	
	}
	@Override
	public void assetDeleted(AssetId id) {
		_processEntry(id, AssetIdQueueEntry.OP_TYPE.DELETE);	
	}
	
	private void _processEntry(final AssetId id, final AssetIdQueueEntry.OP_TYPE optype) {
	
		String assetType = null;
		if (id != null)
			 assetType = id.getType();
		// A null id leaves assetType null, so the event is ignored like any other asset type.
		if ("WCS_ABTest".equals(assetType)) {
			if (null == TransactionBlockFct.getCurrentBlock()) {
				refreshABTest(id, optype);
			} else {
				// defer the refresh until the current transaction has committed
				TransactionBlock block = TransactionBlockFct.getCurrentBlock();
				block.registerCallback(TransactionEvent.POST_COMMIT,
						new TransactionCallback() {
							public void execute() throws Exception {
								refreshABTest(id, optype);
							}
						}, TransactionBlock.Scope.GLOBAL);
			}
		}			
		
	}
	
	
	/**
	 * Every add, update or delete leads to the same refreshActiveTests(false) call through a
	 * session from SessionFactory on the ICS given by init (a new one without it), whatever optype
	 * holds.
	 */
	protected void refreshABTest(AssetId id, AssetIdQueueEntry.OP_TYPE optype) {
		  Session ses = SessionFactory.getSession(ics);
		  ABTestAssetManager mgr = (ABTestAssetManager) ses.getManager(ABTestAssetManager.class.getName());
		  mgr.refreshActiveTests(false);
	}
}

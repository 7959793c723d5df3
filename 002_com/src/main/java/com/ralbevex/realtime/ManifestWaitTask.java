/*
 * First task of an unpack: waits until the publish's main manifest and parameters are in the data
 * store, then puts the manifest into the shared manifest list and the parameters into the shared
 * parameter map that the other tasks read.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.util.RealTimeConstants;

import java.util.Collections;
import java.util.List;
import java.util.Map;

final class ManifestWaitTask extends BasicTask {

	/**
	 * Shared with the other tasks; after a successful run it holds exactly one entry, the main
	 * manifest.
	 */
	private final List<ManifestInfo> mainManifest;

	private final Map<Object, Object> params;

	public ManifestWaitTask(DataStore<Storable> dataStore, Deserializer deserializer, Messenger messenger,
			List<ManifestInfo> mainManifest, Map<Object, Object> params) {
		super("ManifestWaitTask", dataStore, deserializer, messenger);
		this.mainManifest = mainManifest;
		this.params = params;
	}

	@Override
	public void execute(TaskStatus status) throws DataException {
		// Keys are built from the same constants and types that Publisher stores the main manifest
		// and parameters under, so both sides reach the same rows.
		String manifestKey = ds.getKey(new ResourceIdImpl<String>(RealTimeConstants.MANIFESTKEY, ResourceType.MANIFEST));
		String paramsKey = ds.getKey(new ResourceIdImpl<String>(RealTimeConstants.PARAMS, ResourceType.PARAMS));
		// Each waitFor claims its key until call ends, so the claims stay in place even when this
		// run returns early below.
		List<Storable> manifest = waitFor(manifestKey);
		List<Storable> paramStorables = waitFor(paramsKey);
		// A null list means another task holds the key, and an empty one means the data has not
		// arrived; either way the run reports one item waiting and returns without failing.
		if (manifest == null || manifest.isEmpty() || paramStorables == null || paramStorables.isEmpty()) {
			status.getWaiting().set(true);
			status.getWaitingListSize().set(1);
			return;
		}
		try {
			// Parameters go in before the manifest, so they are already in place when the manifest
			// appears in the shared list; data that is not a map is skipped.
			ResourceData paramData = des.execute(paramStorables);
			if (paramData.getData() instanceof Map) {
				params.putAll((Map<?, ?>) paramData.getData());
			}
			ResourceData manifestData = des.execute(manifest);
			// Clearing and adding under the list's lock means a reader that locks the same list
			// never sees it empty between the two steps.
			synchronized (mainManifest) {
				mainManifest.clear();
				mainManifest.add((ManifestInfo) manifestData.getData());
			}
		} catch (DataException e) {
			// The task is marked failed and the error rethrown; call still drops the claims.
			status.getFailed().set(true);
			throw e;
		}
		// Resets the waiting flags that an earlier run may have set.
		status.getWaiting().set(false);
		status.getWaitingListSize().set(0);
		msg.setLastAction("Manifest received");
	}

	/**
	 * The task handles no resource groups of its own.
	 */
	public List<ResourceGroup> getResources() {
		return Collections.emptyList();
	}
}

/*
 * Keeps the caches of a cluster in step through the shared file system; its settings come from
 * the product configuration store.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Platform.IFTCacheManager;
import COM.AldeNo.Properties.KeyValueStore;

public class FILESYSTEMCacheManager implements IFTCacheManager {

	private final KeyValueStore kvStore;

	public FILESYSTEMCacheManager(KeyValueStore kvStore) {
		this.kvStore = kvStore;
	}

	@Override
	public String getPlatformUIString() {
		return "FILESYSTEM";
	}

	/**
	 * @return the configuration store the manager's settings come from
	 */
	public KeyValueStore getKeyValueStore() {
		return kvStore;
	}
}

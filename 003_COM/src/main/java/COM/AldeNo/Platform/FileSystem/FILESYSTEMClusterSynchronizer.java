/*
 * Synchronizes the servers of a cluster through a folder they share, the sync folder of the
 * ft.usedisksync setting.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.IFTClusterSynchronizer;

public class FILESYSTEMClusterSynchronizer implements IFTClusterSynchronizer {

	private final ClusterSynchronizePlatform platform;

	public FILESYSTEMClusterSynchronizer(ClusterSynchronizePlatform platform) {
		this.platform = platform;
	}

	@Override
	public String getPlatformUIString() {
		return platform.getPlatformUIString();
	}

	/**
	 * @return the shared folder
	 */
	public String getSyncDir() {
		return platform.getSyncDir();
	}
}

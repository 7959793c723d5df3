/*
 * Gives the device manager built from the active device repository, and checks uploaded
 * repositories before they are stored.
 */
package COM.AldeNo.Mobility;

import COM.AldeNo.Mobility.Device.SitesDeviceManager;

import java.util.List;

public interface SitesDeviceManagerService {

	/**
	 * @return the device manager of the active repository, or null if none can be built
	 */
	public SitesDeviceManager getActiveSitesDeviceManager();

	/**
	 * @return true if a device manager can be built from the repository file of the given type
	 */
	public boolean verifyDeviceManager(String deviceRepositoryType, byte[] repositoryFileBytes);

	/**
	 * @return true if a device manager can be built from the repository file and its patches
	 */
	public boolean verifyDeviceManager(String deviceRepositoryType, byte[] repositoryFileBytes,
			List<byte[]> patchFilesBytes);

	/**
	 * @return true if the classes needed to read repositories of the type are available
	 */
	public boolean isRepositoryAPIAvailable(String deviceRepositoryType);
}

/*
 * One stored device repository file: its row id, its repository type, the folder and name of the
 * file, its contents and whether it is the active repository.
 */
package COM.AldeNo.Mobility;

public interface DeviceRepositoryObject {

	public String getId();

	/**
	 * @return the name of the DeviceRepositoryType
	 */
	public String getType();

	public String getFolder();

	public String getFileName();

	public byte[] getFileData();

	public boolean getActive();
}

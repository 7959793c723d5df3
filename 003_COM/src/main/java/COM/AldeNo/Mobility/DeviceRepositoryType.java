/*
 * The kinds of device repository files: a devices XML file, a WURFL repository as a zip or as a
 * root XML file, and a WURFL patch XML file. The name of a type is what the repository table
 * stores; the file extension is the one its files are saved with.
 */
package COM.AldeNo.Mobility;

public enum DeviceRepositoryType {
	DEVICESXML(".xml"), WURFLZIP(".zip"), WURFLROOTXML(".xml"), WURFLPATCHXML(".xml");

	private final String fileExtension;

	DeviceRepositoryType(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getName() {
		return name();
	}

	public String getFileExtension() {
		return fileExtension;
	}

	/**
	 * @return the type with the name, ignoring case, or null
	 */
	public static DeviceRepositoryType getDeviceRepositoryType(String name) {
		for (DeviceRepositoryType t : values()) {
			if (t.name().equalsIgnoreCase(name)) {
				return t;
			}
		}
		return null;
	}
}

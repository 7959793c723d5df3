/*
 * Read access to the properties of the installation.
 */
package COM.AldeNo.Interfaces;

public interface IProperties {

	/**
	 * @param sName name of the property
	 * @return the value of the property, or null
	 */
	public String GetProperty(String sName);
}

/*
 * The engine's own view of a list: the public IList plus access to a field's raw bytes and to the
 * name of the file a field holds.
 */
package COM.AldeNo.CS;

public interface IList extends COM.AldeNo.Interfaces.IList {

	/**
	 * @return the value of the field in the current row as bytes, null if there is none
	 */
	public byte[] getByteValue(String sFieldName) throws NoSuchFieldException;

	/**
	 * @return the name of the file the field in the current row holds, null if none
	 */
	public String getFileName(String sFieldName) throws IllegalArgumentException, NoSuchFieldException;
}

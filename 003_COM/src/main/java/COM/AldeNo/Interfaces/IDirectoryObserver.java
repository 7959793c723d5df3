/*
 * Told of each file a directory listing finds, and decides whether the listing goes on.
 */
package COM.AldeNo.Interfaces;

public interface IDirectoryObserver {

	/**
	 * @param fname name of the file found
	 * @return false to stop the listing
	 */
	public boolean more(String fname);
}

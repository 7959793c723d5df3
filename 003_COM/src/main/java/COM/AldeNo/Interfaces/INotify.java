/*
 * Notifications a cached object receives from the cache that holds it.
 */
package COM.AldeNo.Interfaces;

public interface INotify {

	/**
	 * The object moved in the cache's order of use.
	 */
	public void reorder();

	/**
	 * The object was read from the cache.
	 */
	public void fetched();

	/**
	 * The object left the cache.
	 */
	public void release();
}

/*
 * The page cache of the content server: pages stored under their cache keys with their headers,
 * text, creation and expiry dates, and the queries and deletes the cache manager and the cache
 * server run on them. Dates are JDBC date text; CacheManager.ANY_DATE stands for every page.
 */
package COM.AldeNo.Cache;

import java.util.Collection;
import java.util.Date;

public interface ISysPage
{
	boolean grab();

	void destroy();

	/**
	 * @return the page cached under the key; a page that is not valid when there is none
	 */
	CachedPage getPage(String sKey);

	/**
	 * Stores the page, replacing one cached under the same key, with the items the page now being
	 * built recorded.
	 * @return the id of the stored page, null when it could not be stored
	 */
	String addPage(String sKey, String sHeader, String sBody, Date created, Date expires);

	/**
	 * @return true when a page was cached under the key and is now removed
	 */
	boolean deletePage(String sKey);

	/**
	 * Removes the pages expired as of the date.
	 */
	boolean deleteOldPages(String jdbcDate);

	/**
	 * @return the keys of the pages that show one of the items
	 */
	Collection<String> getPagesByItems(String[] itemIds);

	/**
	 * @return the keys of the pages expired as of the date (bExpired) or cached since it
	 */
	Collection<String> getPagesByDate(boolean bExpired, String jdbcDate);
}

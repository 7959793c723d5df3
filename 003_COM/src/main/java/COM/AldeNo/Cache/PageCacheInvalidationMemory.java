/*
 * The invalidation memory as the page cache sees it: invalidations are kept by the wrapped memory
 * and an invalidation added here is also applied to the local page cache at once, so the pages of
 * this server (when it has a page cache) do not wait for the next read of the memory.
 */
package COM.AldeNo.Cache;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cache.PageCache;
import com.ralbevex.cache.ehcache.PageCacheProvider;

public class PageCacheInvalidationMemory implements InvalidationMemory
{
	private final InvalidationMemory memory;

	public PageCacheInvalidationMemory(InvalidationMemory memory)
	{
		this.memory = memory;
	}

	public void addInvalidations(InvalidationData data)
	{
		memory.addInvalidations(data);
		PageCache cache = PageCacheProvider.getCache();
		if (cache != null)
			cache.invalidateDependencies(data);
	}

	public Iterable<InvalidationData> getInvalidationsSince(long time)
	{
		return memory.getInvalidationsSince(time);
	}

	public void deleteInvalidationsBefore(long time)
	{
		memory.deleteInvalidationsBefore(time);
	}
}

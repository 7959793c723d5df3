/*
 * Implementations start with Initialize and stop with terminate; entries are stored, checked,
 * removed and expired by string key, with events passed as CacheFileEvent objects.
 */
package oracle.sites.nio.filesystem.cache;

/**
* Defines the main interface to be implemented by a cache provider. 
*/
public interface CacheFileProvider {

    public void Initialize() throws Exception;
    public void terminate();
    public CacheFileEvent getCacheFileEvent();
    public CacheFileEvent setCacheFileEvent(CacheFileEvent cacheFileEvent);
    public Object get(String key);
    public void put(String key, Object data);
    public boolean contains(String key);
    public Object remove(String key);
    public Object expire(String key);
}

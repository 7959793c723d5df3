/*
 * Keeps the caches of the servers of a cluster in step. The platform factory creates the cache
 * manager the cache manager platform setting selects, and the request object hands it out.
 */
package COM.AldeNo.Platform;

public interface IFTCacheManager {

    /**
     * @return the name of the platform the caches are kept in step through
     */
    public String getPlatformUIString();
}

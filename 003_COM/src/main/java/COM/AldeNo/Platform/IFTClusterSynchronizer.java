/*
 * Keeps the servers of a cluster in step. The platform factory creates the synchronizer the
 * ft.usedisksync setting selects, and the request object hands it out.
 */
package COM.AldeNo.Platform;

public interface IFTClusterSynchronizer {

    /**
     * @return the name of the platform the servers synchronize through
     */
    public String getPlatformUIString();
}

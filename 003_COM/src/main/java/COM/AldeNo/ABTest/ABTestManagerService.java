/*
 * Service contract that hands out whichever ABTestManager implementation is currently active.
 */
package COM.AldeNo.ABTest;

public interface ABTestManagerService {

    /**
     * Returns the active {@link COM.AldeNo.ABTest.ABTestManager} implementation.
     * @return the active {@link COM.AldeNo.ABTest.ABTestManager}
     */
    public ABTestManager getActiveABTestManager();

}

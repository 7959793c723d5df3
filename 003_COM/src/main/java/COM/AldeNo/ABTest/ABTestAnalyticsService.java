/*
 * Service contract that hands out whichever ABTestAnalyticsCache implementation is currently
 * active.
 */
package COM.AldeNo.ABTest;

public interface ABTestAnalyticsService {

    /**
     * Returns the active {@link COM.AldeNo.ABTest.ABTestAnalyticsCache} implementation.
     * @return the active {@link COM.AldeNo.ABTest.ABTestAnalyticsCache}
     */
    public ABTestAnalyticsCache getActiveABTestAnalyticsCache();

}

/*
 * Looks up the analytics results for one A/B test, given its test id, start date, variants and
 * scheduled test id.
 */
package COM.AldeNo.ABTest;

import COM.AldeNo.Interfaces.ICS;

import java.util.List;

public interface ABTestAnalyticsCache {
    ABTestAnalyticsInfo getTestAnalyticsInfo(ICS ics, Long testId, String startDate, List<String> variants, Long scheduledTestId);
}

/*
 * Read-only view of A/B test analytics. It gives total visitor and conversion counts for a test,
 * and for each variant a visitor count and the counts of each named conversion.
 */
package COM.AldeNo.ABTest;

import java.util.List;

public interface ABTestAnalyticsInfo {

    Long getTestId();

    long getVisitorCount();

    long getConversionCount(String convName);

    long getVariantVisitorCount(String variantName);

    long getVariantConversionCount(String variantName, String convName);

    List<ABTestAnalyticsVariantInfo> getVariants();

    public interface ABTestAnalyticsVariantInfo {
        String getName();
        long getCount();

        List<ABTestAnalyticsConversionInfo> getConversions();
    }

    public interface ABTestAnalyticsConversionInfo {
        String getId();
        long getCount();
    }
}

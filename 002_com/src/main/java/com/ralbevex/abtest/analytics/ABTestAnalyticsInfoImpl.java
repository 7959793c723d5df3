/*
 * Collects visitor counts and per-goal conversion counts for each named variant of a test, then
 * rebuilds them as sorted snapshot records. Setters fill two concurrent maps keyed by variant
 * name, and the second map nests a map keyed by conversion id; getters return 0 for anything never
 * set. getVariants walks the visitor map to build the variant and conversion records, and
 * getConversionCount sums over that list, so a variant only counts once it has a visitor count.
 */
package com.ralbevex.abtest.analytics;

import COM.AldeNo.ABTest.ABTestAnalyticsInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides analytics about a test including visitor and conversion counts for
 * each variant and the test overall.
 */
public class ABTestAnalyticsInfoImpl implements ABTestAnalyticsInfo {
    protected Long _testId;
    protected long _numVisitors;

    @Override
    public String toString() {
        return "ABTestAnalyticsInfoImpl{" + "_testId=" + _testId + ", _numVisitors=" + _numVisitors + ", _variantVisitorCountMap=" + _variantVisitorCountMap + ", _variantConversionCountMap=" + _variantConversionCountMap + '}';
    }

    /**
     * Both maps are ConcurrentHashMaps, which reject null keys and values, so setting or reading a
     * null variant name or conversion id throws NullPointerException.
     */
    protected Map<String, Long> _variantVisitorCountMap = new ConcurrentHashMap<String, Long>();
    /**
     * The outer key is the variant name and the inner key is the conversion id; inner maps are
     * created on first write by setVariantConversionCount.
     */
    protected Map<String, Map<String, Long>> _variantConversionCountMap = new ConcurrentHashMap<String, Map<String, Long>>();

    public void setVisitorCount(long count) {
        _numVisitors = count;
    }

    @Override
    public long getVisitorCount() {
        return _numVisitors;
    }

    public void setVariantVisitorCount(String variantName, long count) {
        _variantVisitorCountMap.put(variantName, count);
    }

    @Override
    public long getVariantVisitorCount(String variantName) {
        Long value = _variantVisitorCountMap.get(variantName);
        // An unknown variant reads as 0 rather than null, so callers cannot tell an unset variant
        // from one with no visitors.
        long count = (value != null) ? value : 0;
        return count;
    }

    /**
     * @param variantName  Name of the variant to assign the conversion to.
     * @param conversionId a specific conversion id
     * @param count        Number of conversions for the variant and conversion id
     */
    public void setVariantConversionCount(String variantName, String conversionId, long count) {
        // Creates the variant's inner map on first use; later calls for the same variant reuse it
        // and overwrite any count already stored for the same conversion id.
        Map<String, Long> conversionCountMap = _variantConversionCountMap.get(variantName);
        if (conversionCountMap == null) {
            conversionCountMap = new ConcurrentHashMap<String, Long>();
            _variantConversionCountMap.put(variantName, conversionCountMap);
        }
        conversionCountMap.put(conversionId, count);
    }

    @Override
    public long getVariantConversionCount(String variantName, String conversionId) {
        Long value = null;
        Map<String, Long> conversionCountMap = _variantConversionCountMap.get(variantName);
        if (conversionCountMap != null) {
            value = conversionCountMap.get(conversionId);
        }
        // Returns 0 when either the variant or the conversion id was never set.
        long count = (value != null) ? value.longValue() : 0;

        return count;
    }

    public void setTestId(Long testId) {
        _testId = testId;
    }

    public Long getTestId() {
        return _testId;
    }

    /**
     * Totals one goal across variants: A with 3 and B with 5 conversions gives 8. Conversions
     * stored for a variant that has no visitor count are left out, because getVariants only lists
     * visitor-map entries.
     */
    public long getConversionCount(String conversionId) {
        long conversionCount = 0;

        List<ABTestAnalyticsVariantInfo> variants = getVariants();
        for (ABTestAnalyticsVariantInfo variant : variants) {
            String variantName = variant.getName();
            long count = getVariantConversionCount(variantName, conversionId);
            conversionCount += count;
        }
        return conversionCount;
    }

    /**
     * Holds analytics for a conversion (goal) for a variant (design).
     */
    public class ABTestAnalyticsConversionInfoImpl implements ABTestAnalyticsConversionInfo {
        String _id;
        long _count;

        public ABTestAnalyticsConversionInfoImpl(String name, long count) {
            _id = name;
            _count = count;
        }

        @Override
        public String getId() {
            return _id;
        }

        public long getCount() {
            return _count;
        }

        @Override
        public String toString() {
            return "ABTestAnalyticsConversionInfoImpl{" + "_id=" + _id + ", _count=" + _count + '}';
        }
    }

    /**
     * Holds analytics for a variant (design).
     */
    public class ABTestAnalyticsVariantInfoImpl implements ABTestAnalyticsVariantInfo {
        String _name;
        long _count;
        /**
         * The list is kept as passed, not copied; getVariants always passes a fresh list sorted by
         * id.
         */
        List<ABTestAnalyticsConversionInfo> _conversions;

        public ABTestAnalyticsVariantInfoImpl(String name, long count, List<ABTestAnalyticsConversionInfo> conversions) {
            _name = name;
            _count = count;
            _conversions = conversions;
        }

        @Override
        public String getName() {
            return _name;
        }

        public long getCount() {
            return _count;
        }

        public List<ABTestAnalyticsConversionInfo> getConversions() {
            return _conversions;
        }

        @Override
        public String toString() {
            return "ABTestAnalyticsVariantInfoImpl{" + "_name=" + _name + ", _count=" + _count + ", _conversions=" + _conversions + '}';
        }
    }


    /**
     * Retrieves all known variants and their associated visit and conversion counts.
     * Variants without recorded conversions get an empty conversion list.
     *
     * @return list of available variants sorted by name, with conversions sorted by id.
     */
    public List<ABTestAnalyticsVariantInfo> getVariants() {

        // Builds new records on every call, so the result is a snapshot that later setter calls do
        // not change.
        List<ABTestAnalyticsVariantInfo> variantList = new ArrayList<ABTestAnalyticsVariantInfo>();

        Set<Map.Entry<String, Long>> entries = _variantVisitorCountMap.entrySet();

        for (Map.Entry<String, Long> entry : entries) {
            String name = entry.getKey();
            long count = entry.getValue();

            List<ABTestAnalyticsConversionInfo> conversionList = new ArrayList<ABTestAnalyticsConversionInfo>();

            // Looked up by the visitor map's key, so conversion data for a name missing from the
            // visitor map is never reached.
            Map<String, Long> conversionMap = _variantConversionCountMap.get(name);
            if (conversionMap != null) {
                Set<Map.Entry<String, Long>> conversionEntries = conversionMap.entrySet();

                for (Map.Entry<String, Long> conversionEntry : conversionEntries) {
                    String conversionId = conversionEntry.getKey();
                    long conversionCount = conversionEntry.getValue();
                    conversionList.add(new ABTestAnalyticsConversionInfoImpl(conversionId, conversionCount));
                }

                // Ids are sorted by String.compareTo, which is case-sensitive and compares
                // character by character, so "goal10" comes before "goal2".
                Collections.sort(conversionList, new Comparator<ABTestAnalyticsConversionInfo>() {

                    @Override
                    public int compare(ABTestAnalyticsConversionInfo o1, ABTestAnalyticsConversionInfo o2) {
                        return o1.getId().compareTo(o2.getId());
                    }
                });
            }

            variantList.add(new ABTestAnalyticsVariantInfoImpl(name, count, conversionList));
        }

        // Map iteration order is unspecified, so this sort is what makes the order stable;
        // duplicate names cannot occur because they come from map keys.
        Collections.sort(variantList, new Comparator<ABTestAnalyticsVariantInfo>() {

            @Override
            public int compare(ABTestAnalyticsVariantInfo arg1, ABTestAnalyticsVariantInfo arg2) {
                return arg1.getName().compareTo(arg2.getName());
            }
        });

        return variantList;
    }

}

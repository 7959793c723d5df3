/*
 * Contract for managing WCS_ABTest assets on top of AssetDataManager. It covers reading running or
 * all tests, resolving per-variant field values and slot templates at render time, and changing
 * test state. It also bridges to Google Analytics experiments and report data. The string
 * constants fix the asset type name, its attribute names and the separators used inside attribute
 * values, so implementations and callers agree on them. Render-path lookups such as getActiveTests
 * and getValueForField serve results from an earlier evaluation, which refreshActiveTests
 * triggers, and isTestField is meant to be checked before calling getValueForField.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.model.Experiment;
import com.google.api.services.analytics.model.GaData;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Manager for the A/B Test Data Object. The {@code WCS_ABTest} assets can be retrieved using this manager.
 */
@Exported
public interface ABTestAssetManager extends AssetDataManager {

    /**
     * Provider Id for Google Analytics test assets.
     */
    final String GA_PROVIDER_ID = "GA";

    /**
     * Provider Id for native test assets.
     */
    final String WCS_PROVIDER_ID = "EID";

    /**
     * Asset type name under which test assets are stored and read.
     */
    final String ABTEST_ASSET_NAME = "WCS_ABTest";
    /**
     * ID_ATTR through EXTERNAL_TESTID_ATTR are attribute names on that asset type, shared so every
     * reader and writer uses the same spelling.
     */
    final String ID_ATTR = "id";
    final String NAME_ATTR = "name";
    final String ENDDATE_ATTR = "enddate";
    final String STARTDATE_ATTR = "startdate";
    final String MINCOUNT_ATTR = "mincount";
    final String SCONFIDENCE_ATTR = "sconfidence";
    final String VARIANTS_ATTR = "variants";
    final String CONTEXT_ATTR = "context";
    final String EXCLUDEBASE_ATTR = "excludebase";
    final String EXITCRITERIA_ATTR = "exitcriteria";
    final String TARGETCRITERIA_ATTR = "targetcriteria";
    final String ELIGIBILITY_ATTR = "eligibility";
    final String ELIGIBILITYVISITORS_ATTR = "eligibilityvisitors";
    final String TARGETVISITORS_ATTR = "targetvisitors";
    final String CONVERSION_ATTR = "conversion";
    final String BLOBS_ATTR = "blobs";
    final String EXTERNAL_TESTID_ATTR = "externaltestid";
    /**
     * Recognized values of the exit criteria setting, one form per kind of criterion.
     */
    final String EXIT_CRITERIA_DATE = "date";
    final String EXIT_CRITERIA_VISITORS = "visitors";
    /**
     * Has the same string as EXIT_CRITERIA_VISITORS, so a value alone does not tell which
     * criterion it came from; read it together with the attribute it was taken from.
     */
    final String ELIGIBILITY_CRITERIA_VISITORS = "visitors";
    final String ELIGIBILITY_CRITERIA_SEGMENTS = "segments";
    /**
     * Splits a context value into parts; for example a:b yields a and b.
     */
    final String CONTEXT_SEPARATOR = ":";
    /**
     * Splits the segment list in an eligibility value; for example s1,s2 yields s1 and s2.
     */
    final String ELIGIBILITY_SEGMENTS_SEPARATOR = ",";

    /**
     * Access point to read all of the running {@code WCS_ABTest} assets and returns them as an {@code Iterable}. This
     * is an optimized call used in rendering methods and may get called in a tight loop, therefore its not expected to
     * use
     * caching or evaluation operations. This can return the running test details from the previous runs as resolved by
     * the evaluation call.
     * @return Iterable of all of the running test assets
     * @throws AssetAccessException if there are any failures retrieving the assets
     */
    Iterable<AssetData> getActiveTests() throws AssetAccessException;

    /**
     * Access point to read all of the {@code WCS_ABTest} assets and returns them as an {@code Iterable}. This is a high
     * cost call and needs to be used sparingly as it evaluates each and every test asset in the environment. This may
     * include stopped or long running tests.
     * @return Iterable of all of the test assets
     * @throws AssetAccessException
     */
    Iterable<AssetData> getAllTests() throws AssetAccessException;

    /**
     * Access point to read a given field of a {@code WCS_ABTest} asset and returns them as a {@code String}. This is an
     * optimized call used in rendering methods and may get called in a tight loop, therefore its not expected to use
     * caching or evaluation operations. This can return the field value as resolved by the evaluation call.
     * @param siteName - Site to which the fields need to be resolved.
     * @param templateId - Template asset id for look up
     * @param slotName - Slot that contains the parameters for the template
     * @param fieldName - Field name for which the value need to be resolved
     * @param variantIndex - Index of the variant for which the value need to be resolved. The look up index maps to the
     *            position of the variants in the SiteAPI call. If the {@code fieldName} is not present in the requested
     *            variant, then the call will fall back to the base variant.
     * @return String - the value of the field. This can be null if the template asset is not a tested one. One needs to
     *         call the {@link com.ralbevex.assetapi.data.ABTestAssetManager#isTestField(String, String, String)} to find
     *         if the field is under test before calling getValueForField
     */
    String getValueForField(String siteName, String templateId, String slotName, String fieldName, int variantIndex);

    /**
     * Takes the same lookup keys as getValueForField minus variantIndex and returns an array, so a
     * caller wanting one variant's value must index into the array or use getValueForField
     * instead.
     */
    String[] getValuesForField(String siteName, String templateId, String slotName, String fieldName);

    /**
     * Returns the value of the Template that is configured in the tree for the given slot on the provided site.
     * @param siteName - Site to which the fields need to be resolved.
     * @param templateId - Template asset id of the page asset in the site tree
     * @param slotName - Slot that contains the parameters for the template
     * @param subtype - Asset subtype for which the template need to be resolved
     * @return String - the path to the jsp template. This is the val in the {@code ((Template,"",""path))} non-OL expression
     */
    String getTemplateForSlot(String siteName, String templateId, String slotName, String subtype);

    /**
     * Takes the same lookup keys as getTemplateForSlot but returns a map from each name to a list
     * of values, so one name can carry several values.
     */
    Map<String, List<String>> getArgumentsForSlot(String siteName, String templateId, String slotName, String subtype);

    /**
     * Returns if the given field is under test for the given subtype. This looks up in the {@code WCS_ABTest}
     * configuration for the test coverage of the give subtype.
     * @param siteName - Site to which the fields need to be resolved.
     * @param subtype - Type of the asset to which the field need to belong for the check to validate the coverage.
     * @param fieldName - Field name for which the test coverage needs to be validated.
     * @return boolean - true if the require field is under test.
     * @throws AssetAccessException if there are any failures
     */
    boolean isTestField(String siteName, String subtype, String fieldName) throws AssetAccessException;

    /**
     * Returns the active {@code WCS_ABTest} based on the test id.
     * @param testId - Id of the test asset
     * @return AssetData - of the test.
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    AssetData getABTest(Long testId) throws AssetAccessException;

    /**
     * Returns the active {@code WCS_ABTest} based on the page to which it is associated.
     * @param pageId - Id of the page asset
     * @param countryCode - 2 character ISO country code NOT USED for native test
     * @param languageCode - 2 character language code NOT USED for native test
     * @param variant ofr which the test is effective NOT USED for native test
     * @return List<AssetData> - of the tests.
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    List<AssetData> getABTests(long pageId, String countryCode, String languageCode, String variant)
            throws AssetAccessException;


    /**
     * Returns the active {@code WCS_ABTest} based on the page to which it is associated.
     * @param pageId - Id of the page asset
     * @param countryCode - 2 character ISO country code NOT USED for native test
     * @param languageCode - 2 character language code NOT USED for native test
     * @return List<AssetData> - of the tests.
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    List<AssetData> getABTests(long pageId, String countryCode, String languageCode) throws AssetAccessException;

    /**
     * Returns all the currently runningactive {@code WCS_ABTest} based on the page to which it is associated.
     * @param pageId - Id of the page asset
     * @return List<AssetData> - of the tests.
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    List<AssetData> getABTests(long pageId) throws AssetAccessException;

    /**
     * Returns the list of variants configured for this test
     * @param testId - Id of the test asset
     * @return List<String> - of the variants.
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    List<String> getABTestVariants(Long testId) throws AssetAccessException;

    /**
     * Returns the Conversion script to be inserted in the page to record conversion for the given test id.
     * @param testId - Id of the test asset
     * @return Conversion script
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    String getABTestConversion(Long testId) throws AssetAccessException;

    /**
     * Returns if the active tests are refreshed for the evaluated setting triggering the evaluation in the background.
     * @param retriggerEvaluation - boolean to indicate if evaluation need to be reinitiated, regardless of the current
     *            running period. of the last evaluation
     */
    void refreshActiveTests(boolean retriggerEvaluation);

    /**
     * Returns the list of test states for all the active tests
     * @return Iterable<ABTestStateBean> - of the test states.
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    Iterable<ABTestStateBean> getTestStates() throws AssetAccessException;

    /**
     * Returns the state of a specific test
     * @param testId - to identify the test
     * @return ABTestStateBean - the test state
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    ABTestStateBean getTestState(Long testId) throws AssetAccessException;


    /**
     * Modify the test to new state provided
     * @param testId - to identify the test
     * @param state - to modify the test to
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    void setTestState(Long testId, String state) throws AssetAccessException;

    /**
     * Returns the list of publication targets for the asset - this is required to flush the cache
     * @param assetId - the asset id of the element to flush
     * @return list of publishtarget id's.
     * @throws AssetAccessException if there are any failures retrieving the field value
     */
    List<Long> getPublishTargetIds(Long assetId) throws AssetAccessException;

    /**
     * Returns a string-to-string map for the given site; this interface does not fix which keys it
     * holds.
     */
    Map<String, String> getABTestAccount(String siteName);

    AssetData createABTest(String name, String description) throws AssetAccessException;

    /**
     * Same as the two-argument form, but also takes a parentId passed as a String rather than an
     * AssetId.
     */
    AssetData createABTest(String name, String description, String parentId) throws AssetAccessException;

    /**
     * Both arguments are AssetIds, test first and parent second; swapped arguments still compile,
     * so the caller must keep the order.
     */
    boolean removeReferences(AssetId test, AssetId parent) throws AssetAccessException;

    /**
     * Public API to create external a/b test at GA site
     * @param test
     * @return AssetData created test
     * @throws AssetAccessException
     */
    AssetData createOrUpdateExternalTest(AssetData test) throws AssetAccessException;

    /**
     * Public API to update external test status at GA site
     * @param test
     * @return AssetData updated test
     * @throws AssetAccessException
     */
    String changeExternalTestStatus(AssetData test, String status) throws AssetAccessException;

    /**
     * @deprecated Use {@link #getGoogleAnalytics(String)} instead.
     */
    @Deprecated
    Analytics getGoogleAnalytics() throws GeneralSecurityException;

    /**
     * Returns the Google Analytics Experiment model for the given test asset and may fail with
     * AssetAccessException.
     */
    Experiment getExternalExperiment(AssetData test) throws AssetAccessException;

    /**
     * The two-argument overload further down, which also takes siteName, is the non-deprecated
     * form.
     */
    @Deprecated
    Map<String, String> getExternalConversion(String testId);

    /**
     * Declares AssetAccessException, unlike most of the Analytics-related lookups after it, which
     * declare no checked exception.
     */
    String getSitesVariant(String siteName, Long testId) throws AssetAccessException;

    /**
     * Maps a test asset to a site name; the result can be passed as the siteName argument of the
     * site-scoped methods that follow.
     */
    String getABTestSiteName(AssetData test);

    /**
     * Site-scoped form of the deprecated no-argument getGoogleAnalytics; unlike that one it
     * declares no GeneralSecurityException.
     */
    public Analytics getGoogleAnalytics(String siteName);

    /**
     * Dates and metrics are passed as raw strings and the result is the Analytics GaData report
     * model, so callers must format these values as the reporting API expects.
     */
    public GaData getGAReportData(String siteName, String profileId, String startDate, String endDate, String metrics);

    /**
     * Site-scoped form of the deprecated getExternalConversion(String); it returns a
     * string-to-string map.
     */
    public Map<String, String> getExternalConversion(String testId, String siteName);

    /**
     * Read-only view of one test's state, returned by getTestState and getTestStates; it has no
     * setters, so state changes go through setTestState.
     */
    @Exported
    public interface ABTestStateBean {
        /**
         * The id is a String here, while getTestState and setTestState take a Long test id, so
         * callers convert between the two forms.
         */
        String getId();

        String getName();

        String getDescription();

        /**
         * State as a String, the same form setTestState accepts when moving a test to a new state.
         */
        String getState();

        Date getStartDate();

        Date getEndDate();
    }
}

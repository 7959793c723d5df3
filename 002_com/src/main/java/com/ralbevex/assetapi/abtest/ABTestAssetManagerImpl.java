/*
 * Manages A/B test assets of type WCS_ABTest on top of the inherited asset API, with two optional
 * linked caches: one for test asset data and one for parsed variant beans. At render time it
 * resolves field values, templates and slot arguments from an "ab" string of testid-variant pairs
 * such as "2319-A|383-B". It also drives each test through the WCS_ABTestStates table: recorded as
 * pending, then made active, then finished or stopped. A static daemon timer rebuilds the shared
 * active-tests map every 10 seconds, while refreshActiveTests(boolean) holds a no-wait write lock
 * to make the state transitions before rebuilding the map. Finish decisions come from one of three
 * sources: a custom element, the date or visitor criteria plus significance statistics, or the
 * Google Analytics experiment status when the test's site account uses that provider. In the
 * Google Analytics case, experiments are also created, updated and switched between statuses
 * through the Analytics API.
 */
package com.ralbevex.assetapi.abtest;

import COM.AldeNo.ABTest.ABTestAnalyticsCache;
import COM.AldeNo.ABTest.ABTestAnalyticsInfo;
import COM.AldeNo.ABTest.ABTestAnalyticsService;
import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ralbevex.abtest.analytics.ABTestResults;
import com.ralbevex.abtest.analytics.ABTestStatisticsCalculator;
import com.ralbevex.abtest.beans.AllVariants;
import com.ralbevex.abtest.beans.SingleDiff;
import com.ralbevex.abtest.beans.SingleSlot;
import com.ralbevex.abtest.beans.SingleVariant;
import com.ralbevex.abtest.beans.StateBean;
import com.ralbevex.abtest.event.ABTestEventUtil;
import com.ralbevex.abtest.remote.ABTestStatesTable;
import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionExpressionImpl;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleCondition;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.ehcache.PageCacheProvider;
import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.queue.QueueException;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.analytics.Analytics;
import com.google.api.services.analytics.AnalyticsScopes;
import com.google.api.services.analytics.model.Experiment;
import com.google.api.services.analytics.model.GaData;
import com.google.api.services.analytics.model.Goal;
import com.google.api.services.analytics.model.Profile;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.util.BasicProperties;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.WCS_ABTestBlob;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockException;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.publish.PublishedTable;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ABTestAssetManagerImpl extends AssetDataManagerImpl implements ABTestAssetManager {
	/**
	 * Seed variants JSON for a brand-new test: a single variant named "A" with empty diffs and
	 * slots, so a new test starts with only the base variant until variants are added.
	 */
	public static final String INITIAL_VARIANTS_DATA = "{\"variants\":[{\"name\":\"A\",\"diffs\":[],\"slots\":[]}]}";

	/**
	 * Element name checked with IsElement in checkFinishCriteria; when it exists, it replaces the
	 * built-in date and visitor analysis for tests that don't use the Google Analytics provider.
	 */
	public static final String FINISH_ANALYSIS_ELEMENT = "ralbevex/abtest/checkForFinish";

	/**
	 * Element name checked in computeStatistics; when present, it computes ABTestResults instead
	 * of ABTestStatisticsCalculator.
	 */
	public static final String RESULTS_COMPUTATION_ELEMENT = "ralbevex/abtest/computeResults";

	protected ICS ics = null;

	/**
	 * Per-instance set of "type::id::field" keys built by populateCache from the diffs of active
	 * tests; stays null until the first isTestField, update or delete call on this instance.
	 */
	protected HashSet<String> testFieldCache = null;

	/**
	 * Shared across all instances and replaced as a whole by setActiveTestsMap rather than edited
	 * in place; volatile so the timer thread's new map is seen by request threads. It is null
	 * until the first refresh completes.
	 */
	protected static volatile Map<Long, AssetData> _activeTests = null;

	private static final Log log = LogFactory.getLog("oracle.wcsites.abtest");

	static final String abtesthashKey = "abtestassets";

	static final String abtestvariantshashKey = "abtestvariants";

	/**
	 * Static and overwritten by every constructor that finds the property, but it is only read
	 * when a cache region is first created, so later changes don't resize an existing region.
	 */
	protected static int abtestCacheSize = 500;

	/**
	 * Passed as both timeout arguments of CacheRegionConfigImpl when a cache region is created.
	 */
	protected static int abtestCacheTimeout = 20 * 60;

	/**
	 * Three-valued: null until the first _init call, then whether the linked cache provider is
	 * active; when false, every cache helper does nothing and reads fall through to the asset API.
	 */
	protected static Boolean rsCacheOverLinkedCache = null;

	protected static LinkedCache _testCache = null;

	protected static LinkedCache _variantsCache = null;
	/**
	 * Default account resolved from the ICS at construction; used only by the no-argument
	 * getGoogleAnalytics, getGoogleProxyTransport and the one-argument getExternalConversion,
	 * while the other Google calls resolve an account per test.
	 */
	private ABTestAccount abTestAccount = null;

	/**
	 * Constructor taking ICS
	 *
	 * @param ics
	 */
	public ABTestAssetManagerImpl(ICS ics) {
		// The superclass gets the same ICS, so asset reads and writes here and the state table
		// calls share one context.
		super(ics);
		this.ics = ics;
		try {
			// A non-numeric property value throws NumberFormatException into the outer catch,
			// which also skips the account lookup below and leaves abTestAccount null.
			if (null != ics.GetProperty("cs.manageABTestCacheSize")) {
				abtestCacheSize = Integer.parseInt(ics
						.GetProperty("cs.manageABTestCacheSize"));
			}

			if (null != ics.GetProperty("cs.manageABTestCacheTimeout")) {
				abtestCacheTimeout = Integer.parseInt(ics
						.GetProperty("cs.manageABTestCacheTimeout"));
			}

			// A missing or broken account configuration is not fatal: the manager still works for
			// tests that don't use an external provider.
			try {
				abTestAccount = new ABTestAccount(ics);
				log.debug(" Found the ABTestAccount from pubID : " + abTestAccount);
			} catch (Exception ex) {
				abTestAccount = null;
				log.debug("No ABTest account configuration found ");
			}

		} catch (Exception e) {
			log.debug(e.getMessage());
		}
	}

	/**
	 * Creates the test region once per JVM; an existing region under the same key is removed first
	 * so that createIfAbsent builds it with the current size and timeout values.
	 */
	private void _initTestCache() {
		if (rsCacheOverLinkedCache == null) {
			rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
		}
		// Unboxes the flag set just above; the region is only created when the provider is active
		// and no region reference is held yet.
		if (rsCacheOverLinkedCache && _testCache == null) {
			LinkedCacheProvider.INSTANCE.removeCache(abtesthashKey);
			CacheRegionConfig config = new CacheRegionConfigImpl(
					abtestCacheSize, false, abtestCacheTimeout,
					abtestCacheTimeout);
			_testCache = LinkedCacheProvider.INSTANCE.createIfAbsent(abtesthashKey,
					config);
		}
	}

	/**
	 * Same lazy setup as _initTestCache, for the region holding parsed AllVariants beans keyed by
	 * test id.
	 */
	private void _initVariantsCache() {
		if (rsCacheOverLinkedCache == null) {
			rsCacheOverLinkedCache = LinkedCacheProvider.isActive();
		}
		if (rsCacheOverLinkedCache && _variantsCache == null) {
			LinkedCacheProvider.INSTANCE.removeCache(abtestvariantshashKey);
			CacheRegionConfig config = new CacheRegionConfigImpl(
					abtestCacheSize, false, abtestCacheTimeout, abtestCacheTimeout);
			_variantsCache = LinkedCacheProvider.INSTANCE.createIfAbsent(
					abtestvariantshashKey, config);
		}
	}

	/**
	 * Returns null both on a miss and when linked caching is off, so callers always treat null as
	 * "read it from the asset API".
	 */
	private AssetData _getCachedTest(String testId) {
		_initTestCache();
		if (rsCacheOverLinkedCache) {
			if (_testCache != null) {
				return (AssetData) _testCache.get(testId);
			}
		}
		return null;
	}

	private void _putCachedTest(String testId, AssetData test) {
		_initTestCache();
		if (rsCacheOverLinkedCache) {
			if (_testCache != null) {
				_testCache.put(testId, test);
			}
		}
	}

	/**
	 * Unlike the get and put helpers, this doesn't call _initTestCache, so it relies on
	 * rsCacheOverLinkedCache having been set by an earlier cache access.
	 */
	private void _removeCachedTest(String testId) {
		if (rsCacheOverLinkedCache) {
			if (_testCache != null) {
				_testCache.remove(testId);
			}
		}
	}

	private AllVariants _getCachedVariants(String testId) {
		_initVariantsCache();
		if (rsCacheOverLinkedCache) {
			if (_variantsCache != null) {
				return (AllVariants) _variantsCache.get(testId);
			}
		}
		return null;
	}

	private void _putCachedVariants(String testId, AllVariants variants) {
		_initVariantsCache();
		if (rsCacheOverLinkedCache) {
			if (_variantsCache != null) {
				_variantsCache.put(testId, variants);
			}
		}
	}

	private void _removeCachedVariants(String testId) {
		if (rsCacheOverLinkedCache) {
			if (_variantsCache != null) {
				_variantsCache.remove(testId);
			}
		}
	}

	@Override
	public AssetData getABTest(Long testId) throws AssetAccessException {
		// Cache keys are the decimal id string, so test 383 is stored under "383"; the same key
		// form is used by the variants cache and by update and delete when evicting.
		AssetData abAsset = _getCachedTest(testId.toString());
		if (abAsset == null) { // Put on cache if not available
			List<AssetId> ids = new ArrayList<AssetId>();
			ids.add(new AssetIdImpl("WCS_ABTest", testId.longValue()));
			// Reads a one-element id list through the inherited asset API; an empty result leaves
			// abAsset null, and nulls are never cached, so a missing test is looked up again on
			// every call.
			Iterator<AssetData> iterator = read(ids).iterator();
			if (iterator.hasNext()) {
				abAsset = iterator.next();
			}
			if (abAsset != null) {
				_putCachedTest(testId.toString(), abAsset);
			}
		}
		return abAsset;
	}

	/**
	 * String form used by the render-time lookups: a non-numeric id is logged and an unreadable
	 * test is silently treated as absent, so both cases return null instead of throwing.
	 */
	protected AssetData getABTest(String strTestId) {
		Long testId = null;
		AssetData asset = null;

		try {
			testId = Long.parseLong(strTestId);
			asset = getABTest(testId);
		} catch (NumberFormatException e) {
			log.info("Invalid test id: " + strTestId, e);
		} catch (AssetAccessException e) {
			// No test found -- normal.
		}
		return asset;
	}

	/**
	 * Returns the parsed variants bean for a test, using the variants cache first and falling back
	 * to the asset's "variants" JSON attribute.
	 */
	protected AllVariants getABTestVariants(String strTestId) {
		ObjectMapper mapper;
		AllVariants allVarBean;
		try {
			// Validating the id first keeps non-numeric keys out of the variants cache and out of
			// the asset read.
			Long.parseLong(strTestId);
		} catch (NumberFormatException e) {
			log.info("Invalid test id: " + strTestId, e);
			return null;
		}

		allVarBean = _getCachedVariants(strTestId);
		if (allVarBean == null) {
			AssetData asset = getABTest(strTestId);
			if (asset == null) {
				return null;
			}
			String json = (String) asset.getAttributeData("variants").getData();
			mapper = new ObjectMapper();
			// An empty JSON string or any parse failure leaves the result null and caches nothing,
			// so the parse is attempted again on the next call.
			if (!json.isEmpty()) {
				try {
					allVarBean = mapper.readValue(json, AllVariants.class);
					_putCachedVariants(strTestId, allVarBean); // Put on cache for
																											// future retrievals
				} catch (JsonMappingException e) {
				} catch (JsonParseException e) {
				} catch (IOException e) {
				}
			}
		}

		return allVarBean;

	}

	/**
	 * Looks up one variant by name in the cached bean; the result is null when the test, its
	 * variants JSON or the named variant is missing.
	 */
	protected SingleVariant getABTestVariant(String strTestId, String variantName) {
		SingleVariant variant = null;
		AllVariants allVarBean = getABTestVariants(strTestId);
		if (allVarBean != null) {
			variant = allVarBean.getVariant(variantName);
		}
		return variant;
	}

	/**
	 * Convenience form that creates a fresh test seeded with INITIAL_VARIANTS_DATA rather than
	 * copying an existing one.
	 */
	public AssetData createABTest(String testName, String testContext) throws AssetAccessException {
		return createABTest(testName, testContext, "");
	}

	/**
	 * When copyFromAssetId is non-blank, the new asset is built from the source test's data; a
	 * non-numeric id throws NumberFormatException from Long.parseLong.
	 */
	public AssetData createABTest(String testName, String testContext, String copyFromAssetId) throws AssetAccessException {
		AssetData abAsset = null;
		if (copyFromAssetId != null && copyFromAssetId.trim().length() > 0) {
			abAsset = newAssetData("WCS_ABTest",
					getABTest(Long.parseLong(copyFromAssetId)));
			// Clearing externaltestid keeps the copy from pointing at the source test's external
			// experiment; createOrUpdateExternalTest will then insert a new experiment for it.
			abAsset.getAttributeData("externaltestid").setData("");
			// Evicts the source test from both caches, so the next read of the source goes back to
			// the asset API.
			_removeCachedTest(copyFromAssetId);
			_removeCachedVariants(copyFromAssetId);
		} else {
			abAsset = newAssetData("WCS_ABTest", (String) null);
			// A fresh test gets the single base variant "A" and an empty conversion.
			abAsset.getAttributeData("variants").setData(INITIAL_VARIANTS_DATA);
			abAsset.getAttributeData("conversion").setData("");
		}

		abAsset.getAttributeData("name").setData(testName);
		// The context is only set when it is a good string; otherwise a fresh test keeps whatever
		// newAssetData gave it, and a copy keeps the source's context.
		if (Utilities.goodString(testContext)) {
			abAsset.getAttributeData("context").setData(testContext);
		}
		// After the insert, the asset is read back by its id, so the caller receives the stored
		// version instead of the object it built.
		insert(Arrays.asList((AssetData) abAsset));
		abAsset = read(
				Arrays.asList((AssetId) abAsset.getAssetId())).iterator().next();
		return abAsset;
	}

	@Override
	public Iterable<AssetData> getActiveTests() throws AssetAccessException {
		Collection<AssetData> values = null;

		Map<Long, AssetData> activeTestsMap = getActiveTestsMap();
		if (activeTestsMap != null)
			values = Collections.unmodifiableCollection(activeTestsMap.values());
		else
			values = Collections.emptyList();
		return values;
	}

	@Override
	public Iterable<AssetData> getAllTests() throws AssetAccessException {
		// Reads every WCS_ABTest asset with all attributes, across all sites and regardless of
		// state or dates.
		Query query = new SimpleQuery("WCS_ABTest", null, null, null);
		query.getProperties().setReadAll(true);
		return read(query);
	}

	/**
	 * Retrieves the info for the provided test if it is active
	 *
	 * @param assetId
	 * @return the info or null.
	 */
	public AssetData getActiveTest(long assetId) {
		AssetData assetData = null;
		Map<Long, AssetData> activeTestsMap = getActiveTestsMap();
		if (activeTestsMap != null) {
			assetData = activeTestsMap.get(assetId);
		}
		return assetData;
	}

	/**
	 * Built with the time of each call; for example, a test with a start date yesterday and no end
	 * date matches, while one whose end date has passed does not.
	 */
	private Condition getActiveAssetCondition() {
		Condition condition = null;
		Date dateNow = new Date();

		// construct start_date condition
		Condition nullCheck1 = nullCheckCondition("startdate");
		Condition c1 = ConditionFactory.createCondition("startdate", OpTypeEnum.LESS_THAN, dateNow);
		c1 = nullCheck1.or(c1);

		// construct end_date condition
		Condition nullCheck2 = nullCheckCondition("enddate");
		Condition c2 = ConditionFactory.createCondition("enddate", OpTypeEnum.GREATER_THAN, dateNow);
		c2 = nullCheck2.or(c2);

		condition = c1;
		condition = condition.and(c2); // (startdate unset or < now) and (enddate unset or > now)

		return condition;
	}

	/**
	 * @param staged The staged asset id to remove from the test
	 * @param ref the test asset id or segment
	 * @return true if the staged asset was removed from the AB Test
	 * @throws AssetAccessException
	 */
	public boolean removeReferences(AssetId staged, AssetId ref) throws AssetAccessException {
		boolean success = false;

		// Called with the ref's numeric id whatever its type, so ref must identify a WCS_ABTest
		// asset for a test to be found.
		AssetData currentTest = getABTest(ref.getId());
		if (currentTest == null)
			return success;

		// If test is published, we cannot remove references.
		if (!getPublishTargetIds(ref).isEmpty())
			return success;

		switch (staged.getType()) {
		case "Segments": {
                        String segments = (String) currentTest.getAttributeData("eligibility").getData();
                        String assetIdStr = String.valueOf(staged.getId());
                        // Segment references live in the comma-separated "eligibility" attribute;
                        // the list is rebuilt without exact matches of the id, so "12, 345,6"
                        // minus 345 becomes "12,6".
                        if (Utilities.goodString(segments) && (segments.indexOf(assetIdStr) >= 0)) {
                                String newSegmentList = "";
                                String[] segmentsArray = segments.split(",");
                                for (String segmentId : segmentsArray) {
                                        segmentId = segmentId.trim();
                                        if (Utilities.goodString(segmentId) && !segmentId.equals(assetIdStr)) {
                                                // A comma is only prepended once something has been
                                                // written, so the rebuilt list never starts with a
                                                // separator.
                                                if (Utilities.goodString(newSegmentList))
                                                        newSegmentList += ",";
                                                newSegmentList += segmentId;
                                        }
                                }
                                currentTest.getAttributeData("eligibility").setData(newSegmentList);
                                success = true;
                        }
                        break;
                }
                default: {
                        // Iterate thru the asset variants and diffs to remove reference.
                        AllVariants testVariants = getABTestVariants(String.valueOf(ref.getId()));
                        // Diff values that reference assets take the "type:id" form, so that exact
                        // string is compared against each value.
                        String stagedAssetIDString = staged.getType() + ":" + staged.getId();

                        List<String> tempValues;
                        for (SingleVariant singleVariant : testVariants.getVariants()) {
                                for (SingleDiff sDiff : singleVariant.getDiffs()) {
                                        // The values are copied into a list because entries are
                                        // removed while the original array is being iterated; the
                                        // diff then gets a fresh, shorter array.
                                        tempValues = new ArrayList<String>();
                                        Collections.addAll(tempValues, sDiff.getValues());
                                        for (String currValue : sDiff.getValues()) {
                                                if (currValue.equals(stagedAssetIDString)) {
                                                        tempValues.remove(currValue);
                                                        success = true;
                                                }
                                        }
                                        sDiff.setValues(tempValues.toArray(new String[tempValues.size()]));
                                }
                        }

                // Write back to the asset.
                ObjectMapper mapper = new ObjectMapper();
                JsonNode root = mapper.valueToTree(testVariants);
                // The variants JSON is rewritten onto the asset even when nothing matched, but it
                // is only saved below when a match was removed.
                currentTest.getAttributeData("variants").setData(root.toString());                                                
                }
        }

		// Save test if changed
		if (success) {
			List<AssetData> assetList = new ArrayList<AssetData>();
			assetList.add(currentTest);
			// Calls this class's update, which also evicts the test from both caches and rebuilds
			// testFieldCache.
			update(assetList, true);
		}
		return success;
	}

	/**
	 * fieldIndex is 1-based: for values ["x","y"], index 2 gives "y", while 0 or 3 gives "". Null
	 * means no active diff overrides the field.
	 */
	@Override
	public String getValueForField(String ab, String assetType,
			String assetId, String fieldName, int fieldIndex) {
		String value = null;
		String[] values = getValuesForField(ab, assetType, assetId, fieldName);
		if (values != null) {
			if ((fieldIndex >0) && (fieldIndex <= values.length)) {
				value = values[fieldIndex-1];
			} else {
				value = "";
			}
		}
		return value;
	}

	@Override
	public String[] getValuesForField(String ab, String assetType, String assetId, String fieldName) {
		if (ab == null)
			return null;
		String[] s = ab.split("[|]");
		// Each s has testid-variantname
		// variants are null or length of one example A as in 383-A or 2319-A|383-B
		for (int i = 0; i < s.length; i++) {
			String[] tv = s[i].split("[-]");
			if (tv.length != 2) {
				continue;
			}
			String testId = tv[0];
			String variantName = tv[1];
			AssetData asset = getABTest(testId);
			if (asset == null) {
				continue;
			}
			if ("VO".equals(asset.getAttributeData("status").getData()))
				continue;
			SingleVariant variant = getABTestVariant(testId,variantName);
			if (variant == null) {
				continue;
			}
			List<SingleDiff> diffs = variant.getDiffs();
			if (diffs == null) {
				continue;
			}
			for (int d = 0; d < diffs.size(); d++) {
				SingleDiff diff = diffs.get(d);
				String parentType = diff.getParentType();
				String parentId = diff.getParentId();
				String parentField = diff.getParentField();
				String[] values = diff.getValues();
				if (parentType == null || parentId == null || parentField == null) {
					continue;
				}
				// A diff's parentId of "*" matches any asset id of the given type, while type and
				// field must match exactly.
				if (parentType.equals(assetType) &&
						(parentId.equals("*") || parentId.equals(assetId)) &&
						parentField.equals(fieldName)) {
					// For blob diffs, each value is swapped for the matching blob's stored value
					// from the test's "blobs" attribute; for a BlobObjectImpl, the blob address
					// identifier is used instead.
					if ("blob".equals(diff.getValueType())) {
						// Process the case where the asset is a blob.
						for (int v = 0; v < values.length; v++) {
							List<WCS_ABTestBlob> blobs = (List<WCS_ABTestBlob>) asset.getAttributeData("blobs").getData();
							if (blobs == null) {
								continue;
							}
							for (WCS_ABTestBlob blob : blobs) {
								if (blob.matches(variantName, assetType, assetId, fieldName, values[v])) {
									Object blobValue = blob.getBlobvalue();
									if (blobValue instanceof BlobObjectImpl) {
										BlobObject blobObject = (BlobObject) blobValue;
										blobValue = blobObject.getBlobAddress().getIdentifier();
									}
									// The replacement is written into the array the diff returns,
									// and that same array is returned below.
									values[v] = blobValue.toString();
								}
							}
						}
					}
					return values;  // Returns an array of 1 or n depending on the field type.
				}
			}
		} // for end
		return null;
	}

	/**
	 * Resolves the template name of the slot override, or null when no active variant overrides
	 * that slot.
	 */
	@Override
	public String getTemplateForSlot(String ab, String assetType,
			String assetId, String slotName) {
		String template = null;
		SingleSlot slot = getSingleSlot(ab, assetType, assetId, slotName);
		if (slot != null) {
			template = slot.getTemplateName();
		}
		return template;
	}

	@Override
	public Map<String, List<String>> getArgumentsForSlot(String ab, String assetType, String assetId, String slotName) {
		Map<String, List<String>> arguments = null;
		SingleSlot slot = getSingleSlot(ab, assetType, assetId, slotName);
		if (slot != null) {
			arguments = slot.getArguments();
		}
		return arguments;
	}

	/**
	 * Same entry parsing and skipping rules as getValuesForField, but the slot's parentId must
	 * equal assetId exactly: there is no "*" wildcard for slots.
	 */
	private SingleSlot getSingleSlot(String ab, String assetType, String assetId, String slotName) {
		if (ab == null)
			return null;
		String[] s = ab.split("[|]");
		// Each s has testid-variantname
		// variants are null or length of one example A as in 383-A or 2319-A|383-B
		for (int i = 0; i < s.length; i++) {
			String[] tv = s[i].split("[-]");
			if (tv.length != 2) {
				continue;
			}
			String testId = tv[0];
			String variantName = tv[1];
			AssetData asset = getABTest(testId);
			if (asset == null) {
				continue;
			}
			if ("VO".equals(asset.getAttributeData("status").getData()))
				continue;
			SingleVariant variant = getABTestVariant(testId,variantName);
			if (variant == null) {
				continue;
			}
			List<SingleSlot> slots = variant.getSlots();
			if (slots == null) {
				continue;
			}
			for (int d = 0; d < slots.size(); d++) {
				SingleSlot slot = slots.get(d);
				String parentType = slot.getParentType();
				String parentId = slot.getParentId();
				String slotId = slot.getSlotName();
				if (parentType == null || parentId == null || slotId == null) {
					continue;
				}
				if (parentType.equals(assetType) &&
						parentId.equals(assetId) &&
						slotId.equals(slotName)) {
					return slot;
				}
			}
		} // for end
		return null;
	}

	@Override
	public void update(List<AssetData> data, boolean keepCheckedOut)
	throws AssetAccessException {
		super.update(data, keepCheckedOut);
		for (int i = 0; i < data.size(); i++) {
			long testId = data.get(i).getAssetId().getId();
			_removeCachedTest(Long.toString(testId));
			_removeCachedVariants(Long.toString(testId));
		}
		// Rebuilds testFieldCache from the shared active map, which still holds the asset data
		// loaded at the last refresh.
		populateCache();
	}

	@Override
	public void delete(List<AssetId> data) throws AssetAccessException {
		super.delete(data);
		for (int i = 0; i < data.size(); i++) {
			long testId = data.get(i).getId();
			_removeCachedTest(Long.toString(testId));
			_removeCachedVariants(Long.toString(testId));
		}
		populateCache();
	}

	/**
	 * With a page name, only tests whose context equals "type:id:pagename" exactly are returned,
	 * for example "Page:123:Home". A blank page name falls back to matching type and id only.
	 */
	public List<AssetData> getABTests(long siteid, String assetType, String assetId, String pageName)
	throws AssetAccessException {

		if (!Utilities.goodString(pageName))
			return getABTests(siteid, assetType, assetId);

		ArrayList <AssetData> testAssetList = new ArrayList<AssetData>();
		Query query = new SimpleQuery("WCS_ABTest", null, null, null);
		query.getProperties().setReadAll(true);
		query.getProperties().setSite(siteid);

		String testContext = assetType + ":" + assetId + ":" + pageName;

		for (AssetData asset : read(query)) {
			String context = asset.getAttributeData("context").getData().toString();

			if (testContext.equals(context)) {
				testAssetList.add(asset);
			}
		}
		return testAssetList;
	}

	/**
	 * Returns the site's tests whose context starts with the given type and id, whatever page name
	 * follows.
	 */
	public List<AssetData> getABTests(long siteid, String assetType, String assetId)
	throws AssetAccessException {

		ArrayList <AssetData> testAssetList = new ArrayList<AssetData>();
		Query query = new SimpleQuery("WCS_ABTest", null, null, null);
		query.getProperties().setReadAll(true);
		query.getProperties().setSite(siteid);

		for (AssetData asset : read(query)) {
			String context = asset.getAttributeData("context").getData().toString();

			// Context is type:id:pagename; split off type and id at the first two ':'
			int p1 = context.indexOf(':');
			if (p1 == -1)
				continue;
			int p2 = context.indexOf(':', p1 + 1);
			if (p2 == -1)
				continue;
			String type = context.substring(0, p1);
			String id = context.substring(p1 + 1, p2);
			if (type.equals(assetType) && id.equals(assetId)) {
				testAssetList.add(asset);
			}
		}
		return testAssetList;
	}

	/**
	 * Lists every test of the site, with all attributes, without any context or state filtering.
	 */
	public List<AssetData> getABTests(long siteid) throws AssetAccessException {
		ArrayList <AssetData> testAssetList = new ArrayList<AssetData>();
		Query query = new SimpleQuery("WCS_ABTest", null, null, null);
		query.getProperties().setReadAll(true);
		query.getProperties().setSite(siteid);

		for (AssetData asset : read(query)) {
			testAssetList.add(asset);
		}
		return testAssetList;
	}

	/**
	 * Compares the field against both an empty string and null; used as the "unset" branch in
	 * getActiveAssetCondition, so tests without dates still match.
	 */
	private SimpleCondition nullCheckCondition(String fieldName) {
		return new SimpleCondition(new ConditionExpressionImpl(fieldName, OpTypeEnum.EQUALS, Arrays.asList("", null)));
	}


	/**
	 * @return the ics
	 */
	public ICS getIcs() {
		return ics;
	}


	private void log(String msg) {
		System.out.println(" ABTestAssetManager: [LOG]" + msg);
	}

	private void printValue(Iterable<AssetData> results) {
		for (AssetData r : results) {
			log("RESULT:: ABTestAssetManager [" + r.getAssetId() + "]"
					+ r.getAttributeData("name").getData() + " :"
					+ r.getAttributeData("startdate").getData());
		}
	}

	/**
	 * Checks if the field is being currently exercised in A/B test
	 * @param assetType - parent type
	 * @param assetId - parent id
	 * @param fieldName - field name on the parent asset
	 * @return returns true if the field is being A/B test
	 */
	public boolean isTestField(String assetType, String assetId, String fieldName)
	throws AssetAccessException {
		if (testFieldCache == null) {
			populateCache();
		}

		return testFieldCache.contains(getUniqueKey(assetType, assetId, fieldName));
	}

	/**
	 * Builds the set of fields that are tested by the active tests.
	 * @throws AssetAccessException
	 */
	protected void populateCache() throws AssetAccessException {
		// A new set replaces the old one instead of clearing it, so keys of tests that are no
		// longer active disappear.
		testFieldCache = new HashSet<String>();
		Iterable <AssetData> allActiveTests = getActiveTests();

		for (Iterator<AssetData> it = allActiveTests.iterator(); it.hasNext();) {
			AssetData ad = it.next();

			AttributeData aad = ad.getAttributeData("variants");
			String json = (String) aad.getData();
			ObjectMapper mapper = new ObjectMapper();
			JsonNode tree = null;
			try {
				tree = mapper.readTree(json);
			} catch (Exception e) {
				tree = null;
			}

			if (tree != null) {
				ArrayNode variants = (ArrayNode) tree.get("variants");
				if (variants != null) {
					for (int v = 0; v < variants.size(); v++) {

						JsonNode variantNode = variants.get(v);
						ArrayNode diffs = (ArrayNode) variantNode.get("diffs");
						if (diffs != null) {
							for (int d = 0; d < diffs.size(); d++) {
								String parentType = null;
								String parentId = null;
								String parentField = null;
								if (diffs.get(d).get("parentType") != null) {
									parentType = diffs.get(d).get("parentType").textValue();
								}
								if (diffs.get(d).get("parentId") != null) {
									parentId = diffs.get(d).get("parentId").textValue();
								}
								if (diffs.get(d).get("parentField") != null) {
									parentField = diffs.get(d).get("parentField").textValue();
								}
								if (parentType != null && parentId != null
										&& parentField != null) {
									testFieldCache
									.add(getUniqueKey(parentType, parentId, parentField));
								}
							}
						}
					}
				}
			}
		}
	}

	protected String getUniqueKey(String parentType, String parentId, String parentField) {
		return parentType + "::" + parentId + "::" + parentField;
	}

	/** {@inheritDoc} */
	@Override
	public List<String> getABTestVariants(Long testId) throws AssetAccessException {
		AssetData ad = getABTest(testId);
		return getABTestVariants(ad);
	}

	/**
	 * Reads the A/B Test asset data to get the names of its variants.
	 * @param abTestAssetData - the asset data to be analyzed
	 * @return - the variant names
	 */
	public List<String> getABTestVariants(
			AssetData abTestAssetData) {
		List<String> variantsList = new ArrayList<String>();
		AttributeData aad = abTestAssetData.getAttributeData("variants");
		String json = (String) aad.getData();
		ObjectMapper mapper = new ObjectMapper();
		JsonNode tree = null;
		try {
			tree = mapper.readTree(json);
		} catch (Exception e) {
			tree = null;
		}

		if (tree != null) {
			ArrayNode variants = (ArrayNode) tree.get("variants");
			if (variants != null) {
				for (int v = 0; v < variants.size(); v++) {

					JsonNode variantNode = variants.get(v);
					JsonNode nameNode = variantNode.get("name");
					if (nameNode != null) {
						String name = nameNode.textValue();
						if (Utilities.goodString(name)) {
							variantsList.add(name);
						}
					}
				}
			}
		}
		return variantsList;
	}

	/**
	 * Reads the A/B Test asset data to get a list of its variants.
	 * @param abTestAssetData - the asset data file to be analyzed
	 * @return - a map (key is name, value is desc) of the asset variants
	 */
	private Map<String, String> getABTestVariantsWithDesc(
			AssetData abTestAssetData) {
		Map<String, String> variantsList = new HashMap<String, String>();
		AttributeData aad = abTestAssetData.getAttributeData("variants");
		String json = (String) aad.getData();
		ObjectMapper mapper = new ObjectMapper();
		JsonNode tree = null;
		try {
			tree = mapper.readTree(json);
		} catch (Exception e) {
			tree = null;
		}

		if (tree != null) {
			ArrayNode variants = (ArrayNode) tree.get("variants");
			if (variants != null) {
				for (int v = 0; v < variants.size(); v++) {

					JsonNode variantNode = variants.get(v);
					JsonNode nameNode = variantNode.get("name");
					JsonNode descNode = variantNode.get("desc");
					if (nameNode != null) {
						String name = nameNode.textValue();
						if (Utilities.goodString(name)) {
							if (descNode != null) {
								variantsList.put(name, descNode.textValue());
							} else {
								variantsList.put(name, name);
							}
						}
					}
				}
			}
		}
		return variantsList;
	}

	/**
	 * Returns the conversion of the test with the given id, or an empty string.
	 */
	public String getABTestConversion(Long testId) throws AssetAccessException {
		AssetData ad = getABTest(testId);
		return getABTestConversion(ad);
	}

	/**
	 * Returns the conversion of the given test, or an empty string.
	 */
	public String getABTestConversion(
			AssetData abTestAssetData) {
		String conversion = "";
		AttributeData adConversion = abTestAssetData.getAttributeData("conversion");
		if (adConversion != null) {
			String strConversion = (String) adConversion.getData();
			if (Utilities.goodString(strConversion)) {
				conversion = strConversion;
			}
		}
		return conversion;
	}

	/**
	 * Extracts the single site name (if any) associated with an A/B Test.
	 *
	 * @param abTestAssetData A/B Test data
	 * @return null if no single site is associated with the test.  Otherwise returns the site name.
	 */
	@Override
	public String getABTestSiteName(AssetData abTestAssetData) {
		String siteName = null;
		List<String> pubList = getABTestPubList(abTestAssetData);
		if (pubList.size() == 1) {
			siteName = pubList.get(0);
		}
		return siteName;
	}

	/**
	 * Extracts list of sites associated with an A/B Test.
	 *
	 * @param abTestAssetData A/B Test data
	 * @return sites list, count varies.
	 */
	public List<String> getABTestPubList(AssetData abTestAssetData) {
		List<String> pubList = Collections.emptyList();
		AttributeData adPubList = abTestAssetData.getAttributeData("Publist");
		if ((adPubList != null) && (AttributeTypeEnum.ARRAY == adPubList.getType())) {
			List pubListData = adPubList.getDataAsList();
			if ((pubListData != null) && (pubListData.size() > 0)) {
				pubList = Collections.unmodifiableList(pubListData);
			}
		}
		return pubList;
	}


	//
	// Internal methods
	//

	private void _enterWriteLockNoWait(ICS ics) throws QueueException, LockException {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterWriteLockNoWait("WCS_ABTestStates");
		} catch (AssetException e) {
			throw new QueueException(e);
		}

	}

	private void _leaveWriteLock(ICS ics) throws QueueException {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveWriteLock("WCS_ABTestStates");
		} catch (AssetException e) {
			throw new QueueException(e);
		}
	}

	private void _leaveReadLock(ICS ics) throws QueueException {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveReadLock("WCS_ABTestStates");
		} catch (AssetException e) {
			throw new QueueException(e);
		}
	}

	@SuppressWarnings("unused")
	private void _enterReadLock(ICS ics) throws QueueException {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterReadLock("WCS_ABTestStates");
		} catch (AssetException e) {
			throw new QueueException(e);
		}
	}

	/**
	 * Centralized method for refreshing the active/running state of AB Tests.
	 *
	 * @param fullRefresh - passed on to the internal refresh.
	 */
	@Override
	public void refreshActiveTests(boolean fullRefresh) {
		try {
			_enterWriteLockNoWait(getIcs());
			try {
				refreshActiveTestsInternal(fullRefresh);
			} finally {
				_leaveWriteLock(getIcs());
			}

			// Runs only when the lock was obtained; a LockException or QueueException jumps past
			// it, leaving the current active map in place.
			refreshActiveTests();
		} catch (QueueException qe) {
			log.debug("Active tests lock cannot be obtained.", qe);
		} catch (LockException le){
			log.debug("Active tests lock already locked." ,le);
		}

	}

	/**
	 * This is the "critical" section for processing A/B Tests using 
	 * the ABTEST_STATES table to keep track of the pending, active, and finished states of the tests.
	 *
	 * It is expected to be single-threaded.
	 * 
	 * @param fullRefresh - currently not used.
	 */
	protected void refreshActiveTestsInternal(boolean fullRefresh) {
		ABTestStatesTable stateTable = getStateTable();

		log.debug("Refreshing tests.....");	
		
		// Remove any pending or active deleted tests
		try {
			Map<Long,String> deletedTestsMap = getDeletedTests();
			log.debug("Deleted Tests " + deletedTestsMap);

			for (Map.Entry<Long, String> entry : deletedTestsMap.entrySet()) {
				Long testId = entry.getKey();
				String state = entry.getValue();
				try {
					// Deleted pending tests lose their state row. Deleted active tests first have
					// any Google Analytics experiment ended, then are marked stopped with cause
					// "assetdeleted".
					if ("pending".equals(state)) {
						deletePendingTest(testId);
					} else if ("active".equals(state)) {					
						AssetData abTestData= getABTest(testId);
						// getABTestAccount returns null for a null asset, so the external step is
						// skipped when the deleted test can no longer be read.
						ABTestAccount account	= getABTestAccount(abTestData);
						if (account != null && account.isExternalProviderGA()) {
							log.debug("Attempting to end test " + testId);
							changeExternalTestStatus(abTestData, "ENDED", account);
						}
						stopTest(testId,"assetdeleted");
					}

				} catch (Exception ex) {
					log.info("Handled exception removing deleted pending A/B Tests." + testId, ex);
				}
			}

		} catch (Exception e) {
			log.info("Handled exception removing deleted pending A/B Tests.", e);
		}				
		// Find any tests that have not been recorded to the table.
		try {
			Iterable<AssetData> abTestAssets = getUnrecordedTests();

			for (AssetData abTestData : abTestAssets) {
				// Gives every non-"VO" test not yet in the state table a pending row carrying its
				// start date, so the next phase can pick it up once that date passes.
				makePendingTest(abTestData);
			}
		} catch (Exception e) {
			log.info("Handled exception recording new A/B Tests.", e);
		}

		// Find any pending tests whose start date is now.
		try {
			// Asks the table for pending tests that are due as of now.
			List<Long> pendingTestIds = stateTable.getPendingTests(new Date());
			log.debug("Pending Tests " + pendingTestIds);
			for (Long testId : pendingTestIds) {
				log.debug("Attempting to activate the test :" + testId);
				try {
					AssetData abTestData = getABTest(testId);
					if (abTestData != null) {
						ABTestAccount account 	= getABTestAccount(abTestData);
						// The finish check runs before activation, so a test whose criteria are
						// already met moves straight from pending to finished.
						String finishCause = checkFinishCriteria(abTestData, account);
						if (Utilities.goodString(finishCause)) {
							finishTest(testId, finishCause);
						} else {
							if (account != null && account.isExternalProviderGA()) {
								// When an experiment is already linked, the current asset settings
								// are pushed to it first. When none is linked,
								// changeExternalTestStatus below throws, the catch logs it, and
								// the test stays pending until a later refresh.
								Experiment experiment = getExternalExperiment(abTestData);
								if (experiment == null) {
									log.debug("Asset was not approved and created in GA :" + testId);
								} else {
									abTestData = createOrUpdateExternalTest(abTestData);
								}
								String externalStatus = changeExternalTestStatus(abTestData, "RUNNING");
								log.debug("Attempting to run the experiment in GA for "+ testId +"  => "+externalStatus);
								// Activation waits until the external experiment reports RUNNING;
								// any other returned status leaves the test pending, so it is
								// tried again on the next refresh.
								if ("RUNNING".equalsIgnoreCase(externalStatus)) {
									activateTest(testId);
								}
							} else {
								activateTest(testId);
							}
						}
					}
				} catch (Exception e) {
					log.info("Failed to load or activate data for active test " + testId + ".", e);
				}
			}
		} catch (Exception e) {
			log.info("Handled exception activating A/B Tests.", e);
		}

		// Find any active tests that should be finished now
		try {
			// Reads the shared map built at the previous rebuild, so tests activated in the phase
			// above are first checked for finishing on the next refresh.
			Iterable<AssetData> abTestAssets = getActiveTests();

			for (AssetData abTestData : abTestAssets) {
				String finishCause = checkFinishCriteria(abTestData);
				if (Utilities.goodString(finishCause)) {
					Long testId = abTestData.getAssetId().getId();
					log.debug("Finishing test " + testId + " with cause " + finishCause);
					finishTest(testId, finishCause);
				}
			}
		} catch (Exception e) {
			log.info("Handled exception finishing A/B Tests.", e);
		}


	}

	/**
	 * Centralized method for refreshing the active/running state of AB Tests.
	 * It is expected to be single-threaded.
	 */
	public synchronized void refreshActiveTests() {
		// Start with current active tests (avoids reloading for orig active)
		Map<Long, AssetData> previousTests = ABTestAssetManagerImpl.this
				.getActiveTestsMap();
		// A fresh ConcurrentHashMap is filled privately and then published in one assignment, so
		// readers never see a half-built map; it rejects null values, which is why only non-null
		// data is put.
		Map<Long, AssetData> currentTests = new ConcurrentHashMap<Long, AssetData>();

		// Read active ab test states and load data for any that are new.
		try {
			ABTestStatesTable stateTable = getStateTable();
			List<Long> activeTests = stateTable.getActiveTests();
			for (Long testId : activeTests) {
				AssetData abTestData = (previousTests != null) ? previousTests
						.get(testId) : null;

						if (abTestData == null) {
							try {
								abTestData = getABTest(testId);
							} catch (AssetAccessException e) {
								log.debug("Failed to load data for active test "
										+ testId + ".", e);
							}
						}

						if (abTestData != null) {
							currentTests.put(testId, abTestData);
						} else {
							log
							.debug("Failed to load asset data for active test "
									+ testId + ".");
						}
			}
		} catch (Exception e) {
			// Even after a failure here, the map built so far, possibly empty, is still published
			// below.
			log.info("Failed to refresh active tests map.", e);
		}

		// Set active tests for query
		ABTestAssetManagerImpl.this.setActiveTestsMap(currentTests);
	}

	/**
	 * Selects tests purely by their date window, using getActiveAssetCondition, without consulting
	 * the state table.
	 */
	public Iterable<AssetData> getABTestsForCurrentDate() throws AssetAccessException {

		Condition condition = getActiveAssetCondition();
		Query query = new SimpleQuery("WCS_ABTest", null, condition, null);
		query.getProperties().setReadAll(true);
		Iterable<AssetData> results = read(query);
		return results;
	}

	/**
	 * Retrieves a list of pending tests from the A/B Test States table
	 * whose assets (ABTest) have actually been deleted.
	 *
	 * @return a list of test ids
	 * @throws AssetException
	 */
	public List<Long> getDeletedPendingTests() throws AssetException {
		List<Long> testIds = new ArrayList<Long>();
		String subSql = "";
		String sql;
		
		ICS ics	= getIcs();
		
		subSql = "SELECT id FROM WCS_ABTest WHERE ( status != 'VO' )";
		
		sql = "";
		sql += "SELECT " + ABTestStatesTable.getAssetIDColumn() + " FROM " + "WCS_ABTestStates" + " WHERE ";
		sql += (ABTestStatesTable.getTestStateColumn() + " = " + BasicProperties.quoteSQLString(ics, "pending"));
		sql += " AND ";
		sql += "( " + ABTestStatesTable.getAssetIDColumn() + " NOT IN ( " + subSql + " ) )";
		
		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(new String[] {"WCS_ABTestStates"}));
		
		IList iList = ics.SQL(stmt, null, false);
		if (iList != null && iList.hasData()) {
			for (int i = 0; i < iList.numRows(); i++) {
				iList.moveTo(i+1);
				try {
					String assetId = iList.getValue(ABTestStatesTable.getAssetIDColumn());
					Long id = Long.parseLong(assetId);
					
					testIds.add(id);
				} catch (Exception e) {
					log.info("Failed to obtain deleted Pending ABTests.", e);
				}
			}
		}
		
		return testIds;
	}
	
	/**
	 * Retrieves the pending and active tests from the A/B State table
	 * whose assets (ABTest) have actually been deleted.
	 *
	 * @return  a Map<Long, String> of deleted tests and their states
	 * @throws AssetException
	 */
	
	public Map<Long, String> getDeletedTests() throws AssetException {
		Map<Long, String> testsMap = new HashMap<Long, String>();
		String subSql = "";
		String sql;

		ICS ics	= getIcs();

		subSql = "SELECT id FROM WCS_ABTest WHERE ( status != 'VO' )";

		sql = "";
		sql += "SELECT " + ABTestStatesTable.getAssetIDColumn() + "," + ABTestStatesTable.getTestStateColumn();
		sql += " FROM " + "WCS_ABTestStates" + " WHERE ";
		sql += "( ( " + ABTestStatesTable.getTestStateColumn() + " = " + BasicProperties.quoteSQLString(ics, "pending") + " ) OR ( ";
		sql += ABTestStatesTable.getTestStateColumn() + " = " + BasicProperties.quoteSQLString(ics, "active") + " ) )";
		sql += " AND ";
		sql += "( " + ABTestStatesTable.getAssetIDColumn() + " NOT IN ( " + subSql + " ) )";

		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(new String[] {"WCS_ABTestStates"}));

		IList iList = ics.SQL(stmt, null, false);
		if (iList != null && iList.hasData()) {
			for (int i = 0; i < iList.numRows(); i++) {
				iList.moveTo(i+1);
				try {
					String assetId = iList.getValue(ABTestStatesTable.getAssetIDColumn());
					String state = iList.getValue(ABTestStatesTable.getTestStateColumn());
					Long id = Long.parseLong(assetId);

					testsMap.put(id, state);
				} catch (Exception e) {
					log.info("Failed to obtain deleted ABTests.", e);
				}
			}
		}

		return testsMap;
	}
	
	/**
	 * Retrieves a list of test assets that are candidates for
	 * recording to the A/B Test States table (i.e. have not
	 * been previously recorded/known).
	 * 
	 * @return a list of test assets that have not been
	 *  recorded to the A/B Test States table in the database.
	 * @throws AssetAccessException
	 */
	Iterable<AssetData> getUnrecordedTests() throws AssetException,
	AssetNotExistException, AssetAccessException {
		Iterable<AssetData> abTestAssets = Collections.emptyList();

		String subSql = "SELECT " + ABTestStatesTable.getAssetIDColumn() + " FROM " + "WCS_ABTestStates";
		String sql = "";
		sql += "SELECT id FROM WCS_ABTest WHERE ( status != 'VO' ) AND ";
		sql += "( id NOT IN ( " + subSql + " ) )";

		PreparedStmt stmt = new PreparedStmt(sql, Arrays.asList(new String[] {"WCS_ABTest"}));

		List<AssetId> assetIds = new ArrayList<AssetId>();
		IList iList = ics.SQL(stmt, null, false);
		if (iList != null && iList.hasData()) {
			for (int i = 0; i < iList.numRows(); i++) {
				iList.moveTo(i+1);

				try {
					String assetId = iList.getValue("id");
					Long id = Long.parseLong(assetId);

					assetIds.add( new AssetIdImpl("WCS_ABTest", id.longValue()));
				} catch (Exception e) {
					log.info("Failed to obtain candidate ABTest assets.", e);
				}
			}
		}

		// Read in the assets for the future use.
		if (!assetIds.isEmpty()) {
			abTestAssets = read(assetIds);
		}

		return abTestAssets;
	}

	/**
	 * Looks up the analytics service and its active cache, and returns null when there is no cache
	 * or the test isn't tied to exactly one site. A non-numeric conversion is logged and passed on
	 * as a null conversion id.
	 */
	protected ABTestAnalyticsInfo getAnalyticsInfo(AssetData abTestData) {
		Long testId = abTestData.getAssetId().getId();
		ABTestAnalyticsInfo cacheInfo = null;

		ABTestAnalyticsService abas = (ABTestAnalyticsService) ServiceLocator.getService("ABTestAnalyticsService", ABTestAnalyticsService.class);
		ABTestAnalyticsCache cache = abas.getActiveABTestAnalyticsCache();

		if (cache != null) {

			List<String> variants = getABTestVariants(abTestData);
			String conversion = getABTestConversion(abTestData);
			String siteName = getABTestSiteName(abTestData);
			Long conversionId = null;

			try {
				if (Utilities.goodString(conversion)) {
					conversionId = Long.valueOf(conversion);
				}
			} catch (NumberFormatException nfe) {
				log.debug("Unable to convert ABTest conversion value.", nfe);
			}

			if (Utilities.goodString(siteName)) {
				cacheInfo = cache.getTestAnalyticsInfo(getIcs(), testId, siteName, variants, conversionId);
			} else {
				log.debug(
						"A/B Test " + testId.toString() +
						" (" + getABTestName(abTestData) + ")" +
						" is not associated with only one site.  Analytics information cannot be obtained to evaluate the stopping criteria.");
			}
		}

		return cacheInfo;
	}

	/**
	 * Convenience form that resolves the account from the test's first site.
	 */
	protected String checkFinishCriteria(AssetData abTestData) {
		return checkFinishCriteria(abTestData, null);
	}
	/**
	 * Returns a finish cause, or null to keep the test running. The decision comes from the
	 * external experiment for accounts using the Google Analytics provider, from
	 * FINISH_ANALYSIS_ELEMENT when that element exists, or else from the built-in exit criteria.
	 */
	protected String checkFinishCriteria(AssetData abTestData, ABTestAccount account) {

		String finishCause = null;
		if (account == null) {
			account = getABTestAccount(abTestData);
		}
		if (account != null && account.isExternalProviderGA()) {
			try {
				Experiment body = getExternalExperiment(abTestData, account);
				String status = null;
				if (body != null) {
					status = body.getStatus();
				}			
				// Only an ENDED experiment finishes the test, and its ended reason becomes the
				// cause; a fetch failure is logged and leaves the test running.
				if ("ENDED".equalsIgnoreCase(status)) {
					finishCause = getExternalExperiment(abTestData,account).getReasonExperimentEnded();

					log.debug("Test " + abTestData.getAssetId() + " finished in GA :" +finishCause);
				}
			} catch (AssetAccessException ex) {
				log.error(ex.getMessage());
				finishCause = null;
			}

		} else {
			if (getIcs().IsElement(FINISH_ANALYSIS_ELEMENT)) {
				// --------------------------------------------------------------
				// Call user-defined custom element to determine whether test's finished.
				// --------------------------------------------------------------
				final String IS_FINISHED_MANAGER_PARAM = "ABTestAssetManager";
				final String IS_FINISHED_ABTEST_PARAM = "ABTestAssetData";
				final String IS_FINISHED_RETURN_VAR = "ABTestIsFinished";

				// Removing the return variable first means a value left over from an earlier call
				// can't be read as this test's answer.
				getIcs().RemoveVar(IS_FINISHED_RETURN_VAR);

				FTValList args = new FTValList();
				args.setVal(IS_FINISHED_MANAGER_PARAM, 13, this);
				args.setVal(IS_FINISHED_ABTEST_PARAM, 13, abTestData);

				// The element signals completion by setting ABTestIsFinished to a value that
				// Boolean.parseBoolean reads as true, and the cause is then "custom".
				if (getIcs().CallElement(FINISH_ANALYSIS_ELEMENT, args)) {
					String isFinished = getIcs().GetVar(IS_FINISHED_RETURN_VAR);
					if (Boolean.parseBoolean(isFinished)) {
						finishCause = "custom";
					}
				}
			} else {
				// --------------------------------------------------------------
				// Perform default state analysis of pending, active, and finished tests to
				// determine the active/running test id's for a particular
				// asset/page.
				// --------------------------------------------------------------

				// Check if the test is actually finished, according to the criteria defined.
				boolean bDoConfidenceCheck = false;
				ABTestAnalyticsInfo cacheInfo = null;

				String exitCriteria = getABTestExitCriteria(abTestData);
				// With exit criteria "date", the test finishes once now is after enddate. With
				// "visitors", it finishes once the analytics visitor count reaches mincount, for
				// example 500 of 500. Any other value never finishes by default.
				if ("date".equals(exitCriteria)) {
					Date endDate = getABTestEndDate(abTestData);
					if (endDate != null) {
						Date currentDate = new Date();
						if (currentDate.after(endDate)) {
							finishCause = "enddate";
							bDoConfidenceCheck = true;
						}
					}
				} else if ("visitors".equals(exitCriteria)) {
					// Check to see if the visitor count has been exceeded
					long visitorCount = getABTestVisitorCount(abTestData);
					if (visitorCount > 0) {
						cacheInfo = getAnalyticsInfo(abTestData);
						if ((cacheInfo != null) && (cacheInfo.getVisitorCount() >= visitorCount)) {
							finishCause = "visitorcount";
							bDoConfidenceCheck = true;
						}
					}
				}

				// When a valid confidence, a conversion and at least two variants are set, the
				// earlier cause is dropped and only a significant result finishes the test, with
				// cause "confidence". For example, an end date that has passed with sconfidence
				// 0.95 keeps running until the variants differ significantly.
				if (bDoConfidenceCheck) {
					double confidence = getABTestConfidence(abTestData);
					if (!Double.isNaN(confidence)) {
						//
						// If it has, and has a statistical confidence value and conversion specified,
						// then check to see if we meet that criteria.
						List<String> variants = getABTestVariants(abTestData);
						String conversion = getABTestConversion(abTestData);

						if (Utilities.goodString(conversion) && (variants.size() >= 2)) {
							finishCause = null;

							// Reuses the analytics info already fetched for the visitor check; for
							// the date criterion it is fetched here. Missing info or a statistics
							// failure also keeps the test running.
							cacheInfo = (cacheInfo == null) ? getAnalyticsInfo(abTestData) : cacheInfo;
							if (cacheInfo != null) {
								ABTestResults results;
								try {
									results = computeStatistics(abTestData, variants, conversion, cacheInfo);
									if ((results != null) && (results.isSignificant())) {
										finishCause = "confidence";
									}
								} catch (Exception e) {
									log.info("Failed to compute A/B Test statistics.", e);
								}
							}
						}
					}
				}
			}
		}


		return finishCause;
	}

	/**
	 * Reads mincount as an INT attribute; 0 means it is unset or of the wrong type, and the
	 * visitor criterion then never triggers.
	 */
	public long getABTestVisitorCount(AssetData abTestData) {
		long visitorCount = 0;

		AttributeData ad = abTestData.getAttributeData("mincount");
		if ((ad != null) && (ad.getType() == AttributeTypeEnum.INT)) {
			Integer count = (Integer) ad.getData();
			if (count != null) {
				visitorCount = count.longValue();
			}
		}

		return visitorCount;
	}

	/**
	 * Accepts sconfidence only within (0, 1]: 0.95 is kept, while 95 or 0 gives NaN, which
	 * disables the confidence check in checkFinishCriteria.
	 */
	public double getABTestConfidence(AssetData abTestData) {
		double confidence = Double.NaN;

		AttributeData ad = abTestData.getAttributeData("sconfidence");
		if ((ad != null) && (ad.getType() == AttributeTypeEnum.FLOAT)) {
			Double value = (Double) ad.getData();
			if (value != null) {
				double doubleValue = value.doubleValue();
				if ((doubleValue > 0) && (doubleValue <= 1.0)) {
					confidence = doubleValue;
				}
			}
		}

		return confidence;
	}

	/**
	 * Returns the exitcriteria string only when the attribute is a STRING and non-blank, else
	 * null, which matches neither "date" nor "visitors".
	 */
	public String getABTestExitCriteria(AssetData abTestData) {
		String exitCriteria = null;

		AttributeData ad = abTestData.getAttributeData("exitcriteria");
		if ((ad != null) && (ad.getType() == AttributeTypeEnum.STRING)) {
			String value = (String) ad.getData();
			if (Utilities.goodString(value)) {
				exitCriteria = value;
			}
		}

		return exitCriteria;
	}

	/**
	 * Null unless startdate is a DATE attribute holding a Date.
	 */
	public Date getABTestStartDate(AssetData abTestData) {
		Date startDate = null;

		AttributeData ad = abTestData.getAttributeData("startdate");
		if ((ad != null) && (ad.getType() == AttributeTypeEnum.DATE)) {
			Object value = ad.getData();
			if (value instanceof Date) {
				startDate = (Date) value;
			}
		}

		return startDate;
	}
	/**
	 * Null unless enddate is a DATE attribute holding a Date; a null end date never finishes a
	 * "date" test.
	 */
	public Date getABTestEndDate(AssetData abTestData) {
		Date endDate = null;

		AttributeData ad = abTestData.getAttributeData("enddate");
		if ((ad != null) && (ad.getType() == AttributeTypeEnum.DATE)) {
			Object value = ad.getData();
			if (value instanceof Date) {
				endDate = (Date) value;
			}
		}
		return endDate;
	}
	/**
	 *
	 * @param abTestData  Asset data for AB Test
	 * @return the test name, or null if it is not set.
	 */
	public String getABTestName(AssetData abTestData) {
		String testName = null;

		AttributeData ad = abTestData.getAttributeData("name");
		if ((ad != null) && (ad.getType() == AttributeTypeEnum.STRING)) {
			String value = (String) ad.getData();
			if (Utilities.goodString(value)) {
				testName = value;
			}
		}

		return testName;
	}

	/**
	 *
	 * @param abTestData  Asset data for AB Test
	 * @return true if test should exclude the base page (i.e. first variant).
	 */
	public boolean getABTestExcludeBase(AssetData abTestData) {
		boolean excludeBase = false;

		AttributeData ad = abTestData.getAttributeData("excludebase");
		if ((ad != null) && (ad.getType() == AttributeTypeEnum.STRING)) {
			String value = (String) ad.getData();
			excludeBase = "Y".equals(value);
		}

		return excludeBase;
	}

	/**
	 * Builds per-variant visitor and conversion counts from the analytics info and hands them to
	 * the custom element or the built-in calculator. Index 0 is the control unless the base
	 * variant is excluded, in which case it is removed from the caller's list and controlIndex
	 * becomes -1.
	 */
	public ABTestResults computeStatistics(	AssetData abTestData,
			List<String> variants,
			String conversionId,
			ABTestAnalyticsInfo cacheInfo) throws IllegalArgumentException {
		int controlIndex = getABTestExcludeBase(abTestData) ? -1 : 0;
		if (getABTestExcludeBase(abTestData))
			variants.remove(0);

		// Invalid or unset confidence falls back to 0.95.
		double confidenceLevel = getABTestConfidence(abTestData);
		if ((confidenceLevel <= 0) || (confidenceLevel > 1.0)) {
			confidenceLevel = 0.95;
		}

		long[] conversionCounts = new long[variants.size()];
		long[] visitorCounts = new long[variants.size()];

		// extract visitor count for test
		for (int i = 0; i < variants.size(); i++) {
			String variantName = variants.get(i);

			long conversionCount = cacheInfo.getVariantConversionCount(variantName, conversionId);
			long visitorCount = cacheInfo.getVariantVisitorCount(variantName);
			// Counts must be non-negative, and conversions can't exceed visitors; 100 visitors
			// with 120 conversions throws IllegalArgumentException, which checkFinishCriteria logs
			// before keeping the test running.
			if ((visitorCount < 0) || (conversionCount < 0) ||
					(visitorCount < conversionCount))
			{
				// Error
				throw new IllegalArgumentException();
			}
			visitorCounts[i] = visitorCount;
			conversionCounts[i] = conversionCount;
		}

		ABTestResults results = null;

		// --------------------------------------------------------------
		// Call user-defined custom element to compute the test's statistical results
		// Otherwise, call built-in default calculations (placed in ABTestStatistics)
		// --------------------------------------------------------------
		if (getIcs().IsElement(RESULTS_COMPUTATION_ELEMENT)) {
			results = computeTestStatisticsWithCustomElement(abTestData, conversionCounts, visitorCounts, controlIndex, confidenceLevel);
		} else {
			// Compute result statistics using builtin element.
			results = ABTestStatisticsCalculator.computeResults(
					ics,
					conversionCounts,
					visitorCounts,
					controlIndex,
					confidenceLevel);
		}
		return results;
	}

	/**
	 * Passes data for custom statistics computation to an element and
	 * returns the ABTestResults presented on a context variable.
	 *
	 * @param abTestData
	 * @param conversionCounts
	 * @param visitorCounts
	 * @return
	 */
	protected ABTestResults computeTestStatisticsWithCustomElement(
			AssetData abTestData,
			long[] conversionCounts,
			long[] visitorCounts,
			int controlIndex,
			double confidenceLevel)
	{
		ABTestResults results = null;

		try {
			final String NUMVARIANTS_FIELDNAME = "numVariants";
			final String CONTROLINDEX_FIELDNAME = "controlIndex";
			final String CONFIDENCELEVEL_FIELDNAME = "confidenceLevel";
			final String ASSETID_FIELDNAME = "assetId";
			final String STATISTICS_PURPOSE_FIELDNAME = "statisticsPurpose";
			final String CONVERSIONCOUNT_PREFIX_FIELDNAME = "conversionCount";
			final String VISITORCOUNT_PREFIX_FIELDNAME = "visitorCount";

			FTValList ftValList = new FTValList();
			ftValList.setValInt(NUMVARIANTS_FIELDNAME, visitorCounts.length);
			ftValList.setValInt(CONTROLINDEX_FIELDNAME, controlIndex);
			ftValList.setVal(CONFIDENCELEVEL_FIELDNAME, 5, Double.valueOf(confidenceLevel));
			ftValList.setValString(ASSETID_FIELDNAME, abTestData.getAssetId().toString());
			ftValList.setValString(STATISTICS_PURPOSE_FIELDNAME, "finishCriteria");
			for (int i = 0; i < visitorCounts.length; i++) {
				ftValList.setVal(VISITORCOUNT_PREFIX_FIELDNAME + i, 4, Long.valueOf(visitorCounts[i]));
				ftValList.setVal(CONVERSIONCOUNT_PREFIX_FIELDNAME + i, 4, Long.valueOf(conversionCounts[i]));
			}

			// clear last ABTestResults object
			getIcs().SetObj("ABTestResults", null);

			if (getIcs().CallElement(RESULTS_COMPUTATION_ELEMENT, ftValList)) {
				results = (ABTestResults) getIcs().GetObj("ABTestResults");
			}
		} catch (Exception e) {
			log.info("Failed to compute custom A/B test statistics.", e);
		} finally {
			getIcs().SetObj("ABTestResults", null);
		}

		return results;
	}
	/**
	 * Writes a "pending" row with the test's name and start date; failures are only logged, so the
	 * test is picked up again as unrecorded on the next refresh.
	 */
	protected void makePendingTest(AssetData abTestData) {
		// Write test to database.
		Long testId = abTestData.getAssetId().getId();
		String testName = getABTestName(abTestData);
		Date startDate = getABTestStartDate(abTestData);

		log.debug("Setting test '" + testName + "' (" + testId + ") to pending.");
		try {
			ABTestStatesTable stateTable = getStateTable();
			stateTable.setState(testId, testName, "pending", null, startDate);
		} catch (AssetException e) {
			log.info("Failed to make pending test " + testId, e);
		}
	}

	/**
	 * Removes the pending row of a test whose asset is gone; failures are only logged.
	 */
	protected void deletePendingTest(Long testId) {
		// Delete test from database.
		log.debug("Deleting pending test (" + testId + ").");

		try {
			ABTestStatesTable stateTable = getStateTable();
			stateTable.deletePendingTest(testId);
		} catch (AssetException e) {
			log.info("Failed to delete pending test " + testId, e);
		}

	}

	/**
	 * The "activate" event is fired only after the state write succeeds, because both calls share
	 * one try.
	 */
	protected void activateTest(Long testId) {
		// Activate test within table
		log.debug("Activating test (" + testId + ").");

		try {
			ABTestStatesTable stateTable = getStateTable();
			stateTable.setState(testId, null, "active");
			ABTestEventUtil._fireEvent(this.getIcs(), testId,
					"activate");
		} catch (AssetException e) {
			log.info("Failed to activate test " + testId, e);
		}
	}

	/**
	 * Records the cause with the "finished" state, then fires "finish"; a failed write skips the
	 * event.
	 */
	protected void finishTest(Long testId, String cause) {
		log.debug("Finishing test (" + testId + ") with cause '" + cause + "'.");

		try {
			ABTestStatesTable stateTable = getStateTable();
			stateTable.setState(testId, null, "finished", cause, null);
			ABTestEventUtil._fireEvent(this.getIcs(), testId,
					"finish");
		} catch (AssetException e) {
			log.info("Failed to finish test " + testId, e);
		}
	}

	/**
	 * Records the cause with the "stopped" state, then fires "stop"; a failed write skips the
	 * event.
	 */
	protected void stopTest(Long testId, String cause) {
		log.debug("Stopping test (" + testId + ").");

		try {
			ABTestStatesTable stateTable = getStateTable();
			stateTable.setState(testId, null, "stopped", cause, null);
			ABTestEventUtil._fireEvent(this.getIcs(), testId,
					"stop");
		} catch (AssetException e) {
			log.info("Failed to stop test " + testId, e);
		}
	}

	/**
	 * @return the activeTests
	 */
	protected Map<Long, AssetData> getActiveTestsMap() {
		return ABTestAssetManagerImpl._activeTests;
	}


	/**
	 * @param map the active tests to set
	 */
	protected void setActiveTestsMap(Map<Long, AssetData> map) {
		ABTestAssetManagerImpl._activeTests = map;
	}


	/**
	 * The daemon thread doesn't keep the JVM alive on shutdown.
	 */
	protected static Timer _timer = new Timer(true);

	static {
		// Every 10 seconds, starting immediately, a new ICS and manager rebuild only the active
		// map; state transitions need refreshActiveTests(boolean). Any Throwable is swallowed, and
		// close is skipped when an earlier step throws.
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				try {
					ICS ics = Factory.newCS();
					(new ABTestAssetManagerImpl(ics)).refreshActiveTests();
					ics.close();
				} catch (Throwable t) {
					// Ignore -- it's okay, we'll be re-run later.
				}
			}
		};

		_timer.schedule(task, 0, 10000);
	}


	/**
	 * A new table wrapper is built on each call, bound to this manager's ICS.
	 */
	protected ABTestStatesTable getStateTable() {
		ABTestStatesTable stateTable = new ABTestStatesTable(this.getIcs());
		return stateTable;
	}

	/**
	 * Failures are logged and yield an empty read-only list rather than an exception.
	 */
	public Iterable<ABTestAssetManager.ABTestStateBean> getTestStates() throws AssetAccessException {
		List<StateBean> stateInfo = new ArrayList<StateBean>();

		try {
			ABTestStatesTable stateTable = getStateTable();
			stateInfo = stateTable.getTestStates();
		} catch (Exception e) {
			log.error("Failed to obtain test state information.", e);
		}

		return Collections.unmodifiableList(stateInfo);
	}

	@Override
	public ABTestAssetManager.ABTestStateBean getTestState(Long testId) throws AssetAccessException {
		ABTestAssetManager.ABTestStateBean stateInfo = null;

		try {
			ABTestStatesTable stateTable = getStateTable();
			stateInfo = stateTable.getTestState(testId);
		} catch (Exception e) {
			log.error("Failed to obtain test state information for " + testId + ".", e);
		}

		return stateInfo;
	}

	/**
	 * Only "stopped" can be set; any other value throws IllegalArgumentException straight to the
	 * caller, because that exception isn't caught here. Table failures are rethrown as
	 * AssetAccessException, and a linked external experiment is then ended.
	 */
	public void setTestState(Long testId, String testState) throws AssetAccessException {

		try {
			if (!"stopped".equals(testState)) {
				throw new IllegalArgumentException("Invalid test state.");
			}

			ABTestStatesTable stateTable = getStateTable();
			stateTable.setTestState(testId, testState);
			AssetData abTestData	= getABTest(testId);
			ABTestAccount account	= getABTestAccount(abTestData);
			if (account != null && account.isExternalProviderGA()) {
				changeExternalTestStatus(abTestData, "ENDED");
			}		

		} catch (AssetException e) {
			log.info("Failed to set test state for " + testId, e);
			throw new AssetAccessException(e);
		}
	}

	@Override
	public List<Long> getPublishTargetIds(Long testId) throws AssetAccessException {
		List<Long> targetIds = new ArrayList<Long>();
		AssetId abTestAssetId = null;

		AssetData assetData = getABTest(testId);
		if (assetData != null) {
			abTestAssetId = assetData.getAssetId();
		}

		if (abTestAssetId != null) {
			targetIds = getPublishTargetIds(abTestAssetId);
		}

		return targetIds;
	}

	/**
	 * Published target ids come back as a fixed-size list view over the table's array, or as an
	 * empty list when there are none.
	 */
	protected List<Long> getPublishTargetIds(AssetId assetId) throws AssetAccessException {
		List<Long> targetIds = new ArrayList<Long>();

		String assetType = assetId.getType();
		long id = assetId.getId();

		PublishedTable pubTable = new PublishedTable(getIcs());
		try {
			Long[] targets = pubTable.findPublishedTargets(assetType, id );
			if ((targets != null) && (targets.length != 0)) {
				targetIds = Arrays.asList(targets);
			}
		} catch (AssetException e) {
			log.info("Failed to find published targets for " + assetId, e);
			throw new AssetAccessException(e);
		}

		return targetIds;
	}
	/**
	 * Creates or updates the external test coding it with an externaltestid
	 * Based on the attribute values of the A/B Test asset.
	 *
	 * @param abAsset  Asset data for WCS_ABTest
	 * @return  AssetData of the updated Asset
	 */
	public AssetData createOrUpdateExternalTest(AssetData abAsset) throws AssetAccessException {
		log.debug("Create or Update an external test :"+ abAsset.getAssetId().getId());
		String experimentId = null;
		if (abAsset.getAttributeData("externaltestid").getData() != null) {
			experimentId = abAsset.getAttributeData("externaltestid").getData().toString();
		}
		ABTestAccount abTestAccount	= getABTestAccount(abAsset);
		Analytics analytics = null;
		try {
			analytics = getGoogleAnalytics(abTestAccount);
		} catch (GeneralSecurityException ex) {
			log.error(ex.getMessage(), ex);
			throw new AssetAccessException(ex.getMessage(), ex);
		}
		Experiment body = null;
		if (Utilities.goodString(experimentId)) {
			try {
				body = analytics.management().experiments().get(abTestAccount.getAccountId(),
						abTestAccount.getWebPropertyId(),
						abTestAccount.getProfileId(),
						experimentId).execute();
			} catch (IOException ex) {
				log.error(ex.getMessage(), ex);
				throw new AssetAccessException(ex.getMessage(), ex);				
			} 
		} else {
			body = new Experiment();
			body.setStatus("DRAFT");
		}
		if (body == null) {
			throw new AssetAccessException("Cannot get the external test for id:"+experimentId);
		}
		body.setServingFramework("API");
		body.setName(getABTestName(abAsset));
		if (Utilities.goodString(getABTestConversion(abAsset))) {
			// The objective metric comes from getExternalConversion, so conversion "5" becomes
			// "ga:goal5Completions", while a "ga:" value is used as given.
			String objMetrics = (String)getExternalConversion(abTestAccount, getABTestConversion(abAsset)).get("metric");
			body.setObjectiveMetric(objMetrics);
		}

		ArrayList<Experiment.Variations> variationList = new ArrayList<Experiment.Variations>();
		String profileSiteUrl = null;
		String variantSiteUrl = null;
		try {
			Profile currProfile = analytics.management().profiles().get(abTestAccount.getAccountId(), abTestAccount.getWebPropertyId(), abTestAccount.getProfileId()).execute();
			profileSiteUrl = currProfile.getWebsiteUrl();
			// Variation URLs hang off the profile's website URL. Variant "A" uses "<site>/"
			// itself; for a test named "Home Banner", variant B gets "<site>/home_banner/B".
			if (!profileSiteUrl.endsWith("/")) {
				profileSiteUrl += "/";
			}
			variantSiteUrl = profileSiteUrl + getABTestName(abAsset).replaceAll(" ","_").toLowerCase();
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new AssetAccessException(ex.getMessage(), ex);
		}
		Map<String, String> abTestVariants = getABTestVariantsWithDesc(abAsset);
		// Variations follow the HashMap order of getABTestVariantsWithDesc, and each is named by
		// its desc.
		for (String variant : abTestVariants.keySet()) {
			if (profileSiteUrl != null) {
				if ("A".equalsIgnoreCase(variant)) {
					variationList.add(new Experiment.Variations().setName(abTestVariants.get(variant)).setUrl(profileSiteUrl));
				} else {
					// Each other variant gets a unique url: the variant name is added to the URL
					variationList.add(new Experiment.Variations().setName(abTestVariants.get(variant)).setUrl(variantSiteUrl+"/"+variant));
				}
			}
		}
		body.setVariations(variationList);
		// With target criteria "visitors", targetvisitors is read as a percentage: 40 gives
		// coverage 0.4, and a missing or unreadable value gives 1.0.
		if (abAsset.getAttributeData("targetcriteria").getData().equals("visitors")) {
			int visitorPct  = 100;
			AttributeData tvAttributeData = abAsset.getAttributeData("targetvisitors");
			try {
				if (tvAttributeData !=null && tvAttributeData.getData() !=null) {
					visitorPct = (Integer)tvAttributeData.getData();
				}
			} catch (Exception exp) {
				visitorPct =100;
			}
			body.setTrafficCoverage(visitorPct / 100.0);
		}
		if (abAsset.getAttributeData("exitcriteria").getData().equals("date")) { // length of experiment
			AttributeData startDate   = abAsset.getAttributeData("startdate");
			// The length is counted from the start date, or from now when none is set; whole days
			// are taken by integer division and clamped to 3..90. For example, 10 days stays 10,
			// 1.5 days becomes 3 and 120 becomes 90. An end date not after the start sets no
			// minimum.
			long nowTime				 = System.currentTimeMillis();
			if (startDate != null && startDate.getData() != null) {
				nowTime = ((Date)startDate.getData()).getTime();
			}
			AttributeData endDate = abAsset.getAttributeData("enddate");
			if (endDate != null && endDate.getData() != null) {
				long endTime = ((Date)endDate.getData()).getTime();
				if (endTime > nowTime) {
					int days = (int)((endTime - nowTime)/24/60/60/1000);
					if (days > 90) {
						days = 90;
					} else if (days < 3) {
						days = 3;
					}
					if (days > 0) {
						body.setMinimumExperimentLengthInDays(days);
					}
				}
			}
		}

		// getABTestConfidence returns NaN for invalid values, and NaN fails both comparisons, so
		// such tests get 0.95.
		Double confLevel = getABTestConfidence(abAsset);
		if (confLevel != null && (confLevel <= 1.0) && (confLevel > 0.0)) {
			body.setWinnerConfidenceLevel(getABTestConfidence(abAsset));
		} else {
			body.setWinnerConfidenceLevel(0.95);
		}
		try {
			if (Utilities.goodString(experimentId)) {
				analytics.management().experiments().update(abTestAccount.getAccountId(), 
						abTestAccount.getWebPropertyId(), 
						abTestAccount.getProfileId(),
						experimentId,											
						body).execute();
			} else {
				Experiment experiment3 = analytics.management().experiments().insert(abTestAccount.getAccountId(),
						abTestAccount.getWebPropertyId(), 
						abTestAccount.getProfileId(),
						body).execute();
				// Only the insert path stores the new experiment id on the asset and saves it
				// through this class's update, which evicts the caches; the update path leaves the
				// asset untouched.
				experimentId	= experiment3.getId();
				abAsset.getAttributeData("externaltestid").setData(experimentId);
				this.update(Arrays.asList(abAsset), true);
				log.debug("Created new experiment for testid ["+abAsset.getAssetId().getId()+"] with experiment id :"+experimentId);
			}
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
			throw new AssetAccessException(ex.getMessage(), ex);
		}
		return abAsset;
	}

	/**
	 * Change the Status of the external test when updating the status of an internal test. It doesn't change the dates
	 * @param abAsset
	 * @param newStatus
	 */
	public String changeExternalTestStatus(AssetData abAsset, String newStatus) throws AssetAccessException {
		return changeExternalTestStatus(abAsset, newStatus, null);
	}

	/**
	 * Fetches the linked experiment and throws when there is none. When newStatus is blank or
	 * already equal to the current status, which is a case-sensitive comparison, it returns that
	 * status without calling the API.
	 */
	private String changeExternalTestStatus(AssetData abAsset, String newStatus, ABTestAccount account) throws AssetAccessException {
		Analytics analytics = null;
		String experimentId = null;
		if (abAsset.getAttributeData("externaltestid").getData() != null) {
			experimentId = abAsset.getAttributeData("externaltestid").getData().toString();
		}

		ABTestAccount abTestAccountLocal	= account;
		if (abTestAccountLocal == null) {
			abTestAccountLocal	= getABTestAccount(abAsset);
		}

		Experiment body = getExternalExperiment(abAsset, abTestAccountLocal);
		if (body == null) {
			throw new AssetAccessException("Cannot get the external test for id:"+experimentId);
		}
		if (!Utilities.goodString(newStatus) || newStatus.equals(body.getStatus())) {
			return body.getStatus();
		}		

		try {
			if (Utilities.goodString(experimentId)) {						
				try {
					analytics = getGoogleAnalytics(abTestAccountLocal);						
				} catch (GeneralSecurityException ex) {
					log.error(ex.getMessage(), ex);
					throw new AssetAccessException(ex.getMessage(), ex);
				}
				body.setStatus(newStatus);
				body = analytics.management().experiments().update(abTestAccountLocal.getAccountId(), 
						abTestAccountLocal.getWebPropertyId(), 
						abTestAccountLocal.getProfileId(),
						experimentId,											
						body).execute();					
			}
			log.debug("Changed external test status for test id ["+abAsset.getAssetId().getId()+"] to :"+newStatus);

			// Invalidate the pagename field
			String context = abAsset.getAttributeData("context").getData().toString();
			if (Utilities.goodString(context)) {
				String pagename = context.substring(context.lastIndexOf(":")+1,context.length());
				if (Utilities.goodString(pagename)) {
					List<String> deps = new ArrayList<String>();
					deps.add(pagename);
					InvalidationData data = new InvalidationData(deps, System.currentTimeMillis());
					PageCacheProvider.getCache("ss-cache").invalidateDependencies(data);					
				}
			}
		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
			throw new AssetAccessException(ex.getMessage(), ex);
		}
		return body.getStatus();
	}

	/**
	 * Retrieves GoogleAccount details from the property file or the database 
	 * from the siteName.
	 * 
	 * @param abAsset
	 * @return
	 */
	private ABTestAccount getABTestAccount(AssetData abAsset) {
		ABTestAccount account = null;
		String siteName = null;

		if (abAsset != null) {
			AttributeData data = abAsset.getAttributeData("Publist");
			siteName = (data != null) ? (String) data.getDataAsList().get(0) : null;

			try {
				account = new ABTestAccount(this.ics, siteName);
				log.debug(abAsset.getAssetId() + "Found the ABTest for account : "+account+ " for Site "+ siteName);
			} catch (AccountSetupException e) {
				log.error(e.getMessage(), e);
			}
		}
		return account;
	}

	/**
	 * Gets the GA experiment for an A/B Test asset, or null if it has none.
	 */
	public Experiment getExternalExperiment(AssetData abAsset) throws AssetAccessException {
		return getExternalExperiment(abAsset, null);
	}

	/** 
	 * Gets the Experiment asset from GA for an internal AB Test asset data
	 * It might return null if the experiment is not created in GoogleAnalytics
	 * through the Content Server AB Test UI, so the experiment is not linked to a Content Server AB Test asset  data
	 * 
	 */
	private Experiment getExternalExperiment(AssetData abAsset, ABTestAccount abAccount) throws AssetAccessException {
		String experimentId 	= null;
		if (abAsset.getAttributeData("externaltestid").getData() != null) {
			experimentId = abAsset.getAttributeData("externaltestid").getData().toString();
		}
		String siteName 		= null;
		AttributeData data 	= abAsset.getAttributeData("Publist");
		siteName 				= (data != null) ? (String) data.getDataAsList().get(0) : null;
		ABTestAccount account = null;

		try {
			account = ((abAccount != null) ? abAccount : new ABTestAccount(this.ics, siteName));
			log.debug(abAsset.getAssetId() + " Trying to refresh with account : " + account);
			if (account != null && StringUtils.isEmpty(account.getWebPropertyId())) {
				account = null;
				log.info(" No ABTest account is configured with : " + abAsset.getAssetId() + " account " +account);
			}
		} catch (AccountSetupException e) {
			log.error(e.getMessage(), e);
		}

		Experiment body = null;
		Analytics analytics = null;
		if (Utilities.goodString(experimentId) && account != null) {
			try {
				analytics 	= getGoogleAnalytics(account);
			} catch (GeneralSecurityException ex) {
				log.error(ex.getMessage(), ex);
				throw new AssetAccessException(ex.getMessage(), ex);
			}
			try {
				body = analytics.management().experiments().get(account.getAccountId(), 
						account.getWebPropertyId(), 
						account.getProfileId(),
						experimentId).execute();
			} catch (IOException ex) {
				body = null;
				log.error(ex.getMessage(), ex);
				throw new AssetAccessException(ex.getMessage(), ex);	 			
			}
		}
		return body;
	}

	/**
	 * Gets an authorized Analytics from GA for the master account
	 * Access account based on Service Email and the key put in the WEB-INF
	 * @return
	 * @throws java.security.GeneralSecurityException
	 */
	public Analytics getGoogleAnalytics() throws GeneralSecurityException {

		Analytics analytics	= null;
		try {
			HttpTransport httpTransport 			= getGoogleProxyTransport();
			log.debug("Got Google Proxy Transport :"+httpTransport);
			GoogleCredential credential 	= null;
			if (abTestAccount.getKeyFileName() == null) {
				log.error(abTestAccount.getKeyFileName() + " property is not defined.");
			}
			if (abTestAccount.getKeyFileName().endsWith(".p12")) {
				URL fileLoc = getClass().getClassLoader().getResource(abTestAccount.getKeyFileName());
				if (fileLoc == null) {
					log.error("Cannot read keystore file " + abTestAccount.getKeyFileName());
				}
				File keystoreFile = new File(fileLoc.toURI());
				if ((keystoreFile == null) || (!keystoreFile.exists() || !keystoreFile.canRead())) {
					log.error("Cannot read keystore file " + fileLoc.toURI());
				}
				credential = new GoogleCredential.Builder()
				.setTransport(httpTransport)
				.setJsonFactory(GsonFactory.getDefaultInstance())	 		
				.setServiceAccountId(abTestAccount.getServiceEmail())
				.setServiceAccountPrivateKeyFromP12File(keystoreFile)
				.setServiceAccountScopes(AnalyticsScopes.all())
				.build();
			} else if (abTestAccount.getKeyFileName().endsWith(".json")) {

				InputStreamReader inputStreamReader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(abTestAccount.getKeyFileName()),"UTF-8");

				if (inputStreamReader == null) {
					log.error("Cannot read keystore file " + abTestAccount.getKeyFileName());
				}
				GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(GsonFactory.getDefaultInstance(), inputStreamReader);
				credential = new GoogleCredential.Builder()
				.setTransport(httpTransport)
				.setJsonFactory(GsonFactory.getDefaultInstance())
				.setServiceAccountId(abTestAccount.getServiceEmail())				
				.setClientSecrets(clientSecrets)
				.setServiceAccountScopes(AnalyticsScopes.all())
				.build();
			}
			// Construct the Analytics service object.
			analytics = new Analytics.Builder(httpTransport, GsonFactory.getDefaultInstance(), credential)
			.setApplicationName(abTestAccount.getApplicationName()).build();

		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
			throw new GeneralSecurityException(ex);			
		} catch (URISyntaxException ex) {
			log.error(ex.getMessage(), ex);
			throw new GeneralSecurityException(ex);
		}		
		return analytics;
	}

	/**
	 * Gets the HttpTransport for this GA account. It reads this configuration from the ABTest data
	 * @return
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected HttpTransport getGoogleProxyTransport() throws GeneralSecurityException,IOException {
		HttpTransport httpTransport = null;
		// Now using proxy to send and recieve values
		if (Utilities.goodString(abTestAccount.getProxyProtocol()) 
				&& Utilities.goodString(abTestAccount.getProxyAddress())
				&& Utilities.goodString(abTestAccount.getProxyPortStr())) {
			log.debug("Using GA specific Proxy :"+abTestAccount.getProxyProtocol() +" : "+ abTestAccount.getProxyAddress() + " : "+abTestAccount.getProxyPortStr());	
			NetHttpTransport.Builder builder = new NetHttpTransport.Builder();
			builder.trustCertificates(GoogleUtils.getCertificateTrustStore());
			Proxy.Type proxyType 		= Proxy.Type.DIRECT;
			if ("http".equalsIgnoreCase(abTestAccount.getProxyProtocol().trim())) {
				proxyType = Proxy.Type.HTTP;
			} else if ("socks".equalsIgnoreCase(abTestAccount.getProxyProtocol().trim())) {
				proxyType =Proxy.Type.SOCKS;
			}
			int proxyPort = Integer.parseInt(abTestAccount.getProxyPortStr());
			InetSocketAddress proxySocketAddress = new InetSocketAddress(abTestAccount.getProxyAddress().trim(), proxyPort);
			if (Utilities.goodString(abTestAccount.getProxyUsername()) && Utilities.goodString(abTestAccount.getProxyPassword())) {
				Authenticator authenticator = new Authenticator() {

					@Override
					public PasswordAuthentication getPasswordAuthentication() {
						return (new PasswordAuthentication(abTestAccount.getProxyUsername().trim(),	abTestAccount.getProxyPassword().trim().toCharArray()));
					}
				};
				// Authenticator.setDefault is JVM-wide, so these credentials answer authentication
				// requests from any connection in the process.
				Authenticator.setDefault(authenticator);
			}
			log.debug("GA Proxy set up :"+ proxySocketAddress);
			builder.setProxy(new Proxy(proxyType, proxySocketAddress));
			httpTransport = builder.build();
		} else { // Use the default trusted transport
			httpTransport = GoogleNetHttpTransport.newTrustedTransport();
		}
		return httpTransport;
	}

	/**
	 * Gets an authorized Analytics from GA for the account especified
	 * Access account based on Service Email and the key put in the WEB-INF
	 * @return
	 * @throws java.security.GeneralSecurityException
	 */
	public Analytics getGoogleAnalytics(ABTestAccount account) throws GeneralSecurityException {

		Analytics analytics	= null;
		try {
			HttpTransport httpTransport 			= getGoogleProxyTransport(account);
			log.debug("Got Google Proxy Transport :"+httpTransport);
			GoogleCredential credential 	= null;
			if (account.getKeyFileName() == null) {
				log.error(account.getKeyFileName() + " property is not defined.");
			}
			if (account.getKeyFileName().endsWith(".p12")) {
				URL fileLoc = getClass().getClassLoader().getResource(account.getKeyFileName());
				if (fileLoc == null) {
					log.error("Cannot read keystore file " + account.getKeyFileName());
				}
				File keystoreFile = new File(fileLoc.toURI());
				if ((keystoreFile == null) || (!keystoreFile.exists() || !keystoreFile.canRead())) {
					log.error("Cannot read keystore file " + fileLoc.toURI());
				}
				credential = new GoogleCredential.Builder()
				.setTransport(httpTransport)
				.setJsonFactory(GsonFactory.getDefaultInstance())	 		
				.setServiceAccountId(account.getServiceEmail())
				.setServiceAccountPrivateKeyFromP12File(keystoreFile)
				.setServiceAccountScopes(AnalyticsScopes.all())
				.build();
			} else if (account.getKeyFileName().endsWith(".json")) {

				InputStreamReader inputStreamReader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream(account.getKeyFileName()),"UTF-8");

				if (inputStreamReader == null) {
					log.error("Cannot read keystore file " + account.getKeyFileName());
				}
				GoogleClientSecrets clientSecrets = GoogleClientSecrets.load(GsonFactory.getDefaultInstance(), inputStreamReader);
				credential = new GoogleCredential.Builder()
				.setTransport(httpTransport)
				.setJsonFactory(GsonFactory.getDefaultInstance())
				.setServiceAccountId(account.getServiceEmail())				
				.setClientSecrets(clientSecrets)
				.setServiceAccountScopes(AnalyticsScopes.all())
				.build();
			}
			// Construct the Analytics service object.
			analytics = new Analytics.Builder(httpTransport, GsonFactory.getDefaultInstance(), credential)
			.setApplicationName(account.getApplicationName()).build();

		} catch (IOException ex) {
			log.error(ex.getMessage(), ex);
			throw new GeneralSecurityException(ex);			
		} catch (URISyntaxException ex) {
			log.error(ex.getMessage(), ex);
			throw new GeneralSecurityException(ex);
		}		
		return analytics;
	}


	/**
	 * Gets the HttpTransport for this GA account
	 * @return
	 * @throws GeneralSecurityException
	 * @throws IOException
	 */
	protected HttpTransport getGoogleProxyTransport(final ABTestAccount account) throws GeneralSecurityException,IOException {
		// Same proxy rules as the no-argument form, taken from the given account; it is final so
		// the anonymous Authenticator can read it.
		HttpTransport httpTransport = null;
		// Now using proxy to send and recieve values
		if (Utilities.goodString(account.getProxyProtocol()) 
				&& Utilities.goodString(account.getProxyAddress())
				&& Utilities.goodString(account.getProxyPortStr())) {
			log.debug("Using GA specific Proxy :"+account.getProxyProtocol() +" : "+ account.getProxyAddress() + " : "+account.getProxyPortStr());	
			NetHttpTransport.Builder builder = new NetHttpTransport.Builder();
			builder.trustCertificates(GoogleUtils.getCertificateTrustStore());
			Proxy.Type proxyType 		= Proxy.Type.DIRECT;
			if ("http".equalsIgnoreCase(account.getProxyProtocol().trim())) {
				proxyType = Proxy.Type.HTTP;
			} else if ("socks".equalsIgnoreCase(account.getProxyProtocol().trim())) {
				proxyType =Proxy.Type.SOCKS;
			}
			int proxyPort = Integer.parseInt(account.getProxyPortStr());
			InetSocketAddress proxySocketAddress = new InetSocketAddress(account.getProxyAddress().trim(), proxyPort);
			if (Utilities.goodString(account.getProxyUsername()) && Utilities.goodString(account.getProxyPassword())) {
				Authenticator authenticator = new Authenticator() {

					@Override
					public PasswordAuthentication getPasswordAuthentication() {
						return (new PasswordAuthentication(account.getProxyUsername().trim(),	account.getProxyPassword().trim().toCharArray()));
					}
				};
				Authenticator.setDefault(authenticator);
			}
			log.debug("GA Proxy set up :"+ proxySocketAddress);
			builder.setProxy(new Proxy(proxyType, proxySocketAddress));
			httpTransport = builder.build();
		} else { // Use the default trusted transport
			httpTransport = GoogleNetHttpTransport.newTrustedTransport();
		}
		return httpTransport;
	}

	/**
	 * Getting the export fields for an offsiteconversion in Google Analytics, so we can fetch the results dinamically
	 * 
	 * @param abTestConversion
	 * @return
	 */
	public Map<String, String> getExternalConversion(ABTestAccount abTestAccount, String abTestConversion) {		
		Map<String, String> conversion = new HashMap<String, String>();
		if (!Utilities.goodString(abTestConversion)) {
			return conversion;
		}
		if (!Utilities.goodString(abTestConversion.trim())) {
			return conversion;
		}
		conversion.put("name", abTestConversion);
		try {
			if (abTestConversion.startsWith("ga:")) {
				conversion.put("metric", abTestConversion);
				conversion.put("reportlabel", abTestConversion);
				conversion.put("thumblabel", abTestConversion);
				conversion.put("query", abTestConversion);
			} else {
				Goal goal =  getGoogleAnalytics(abTestAccount).management().goals().get(abTestAccount.getAccountId(), 
						abTestAccount.getWebPropertyId(), 
						abTestAccount.getProfileId(),
						abTestConversion).execute();
				conversion.put("metric", "ga:goal"+abTestConversion+"Completions");
				conversion.put("thumblabel", goal.getName());
				conversion.put("reportlabel", goal.getName());
				conversion.put("query", "ga:goal"+abTestConversion+"Completions");
			}
		} catch (Exception exp) {
			conversion.put("metric", "ga:goal"+abTestConversion+"Completions");
			conversion.put("thumblabel", "Conversions");
			conversion.put("reportlabel", "Conversions");
			conversion.put("query", "ga:goal"+abTestConversion+"Completions");
		} 

		// Two metrics get special handling: "ga:pageviews" keeps its query with a per-session
		// label, and "ga:sessionduration" is queried as ga:avgSessionDuration.
		if (abTestConversion.startsWith("ga:")) {
			if ("ga:pageviews".equalsIgnoreCase(abTestConversion)) {
				conversion.put("query", "ga:pageviews");
				conversion.put("reportlabel", "Pageviews per Session");
			} else if ("ga:sessionduration".equalsIgnoreCase(abTestConversion)) {
				conversion.put("query", "ga:avgSessionDuration");
				conversion.put("reportlabel", "Avg. Session Duration (in sec)");
			} 
		}
		return conversion;
	}


	/**
	 * Getting the export fields for an offsiteconversion in Google Analytics, so we can fetch the results dinamically
	 * 
	 * @param abTestConversion
	 * @return
	 */
	public Map<String, String> getExternalConversion(String abTestConversion) {		
		Map<String, String> conversion = new HashMap<String, String>();
		if (!Utilities.goodString(abTestConversion)) {
			return conversion;
		}
		if (!Utilities.goodString(abTestConversion.trim())) {
			return conversion;
		}
		conversion.put("name", abTestConversion);
		try {
			if (abTestConversion.startsWith("ga:")) {
				conversion.put("metric", abTestConversion);
				conversion.put("reportlabel", abTestConversion);
				conversion.put("thumblabel", abTestConversion);
				conversion.put("query", abTestConversion);
			} else {
				Goal goal =  getGoogleAnalytics().management().goals().get(abTestAccount.getAccountId(), 
						abTestAccount.getWebPropertyId(), 
						abTestAccount.getProfileId(),
						abTestConversion).execute();
				conversion.put("metric", "ga:goal"+abTestConversion+"Completions");
				conversion.put("thumblabel", goal.getName());
				conversion.put("reportlabel", goal.getName());
				conversion.put("query", "ga:goal"+abTestConversion+"Completions");
			}
		} catch (Exception exp) {
			conversion.put("metric", "ga:goal"+abTestConversion+"Completions");
			conversion.put("thumblabel", "Conversions");
			conversion.put("reportlabel", "Conversions");
			conversion.put("query", "ga:goal"+abTestConversion+"Completions");
		} 

		if (abTestConversion.startsWith("ga:")) {
			if ("ga:pageviews".equalsIgnoreCase(abTestConversion)) {
				conversion.put("query", "ga:pageviews");
				conversion.put("reportlabel", "Pageviews per Session");
			} else if ("ga:sessionduration".equalsIgnoreCase(abTestConversion)) {
				conversion.put("query", "ga:avgSessionDuration");
				conversion.put("reportlabel", "Avg. Session Duration (in sec)");
			} 
		}
		return conversion;
	}

	/**
	 * Maps an external variant label such as "ga2" to the third variant name. An index past the
	 * end, for example "ga5" with variants [A,B], gives the first variant, while a missing "ga"
	 * prefix, a non-numeric suffix or a negative index gives null.
	 */
	@Override
	public String getSitesVariant(String externalVariant, Long testId) throws AssetAccessException {
		if (externalVariant.startsWith("ga")) {
			String beVariant = externalVariant.substring(2);
			int variantIndex = -1;
			try {
				variantIndex = Integer.parseInt(beVariant);				
			} catch (NumberFormatException exp) {
				variantIndex = -1;
			}
			List<String> variantList = getABTestVariants(testId);
			if (variantIndex >= 0) {
				if (variantIndex >=variantList.size()) {
					variantIndex = 0;
				}
				return variantList.get(variantIndex);
			}
		}
		return null;
	}

	/**
	 * Returns the account settings under the abtest.ga.* keys; a non-numeric test id gives an
	 * empty map.
	 */
	public Map<String, String> getABTestAccount(String testId) {
		Map<String, String> properties = new HashMap<String, String>();
		if (StringUtils.isNumeric(testId)) {
			try {
				AssetData abAsset = getABTest(Long.parseLong(testId));
				ABTestAccount account = getABTestAccount(abAsset);

				properties.put("abtest.ga.webproperty.id", account.getWebPropertyId());
				properties.put("abtest.ga.profile.id", account.getProfileId());

				properties.put("abtest.ga.account.id", account.getAccountId());
				properties.put("abtest.ga.application.name", account.getApplicationName());
				properties.put("abtest.ga.keyfile.name", account.getKeyFileName());
				properties.put("abtest.ga.service.email", account.getServiceEmail());
			} catch (AssetAccessException e) {
				log.error(e.getMessage(), e);
			}
		}
		return properties;		
	}

	/**
	 * Null for a non-numeric id or an unreadable test; otherwise the account of the test's first
	 * site.
	 */
	private ABTestAccount getABTestAccountByTestId(String testId) {
		ABTestAccount account = null;
		if (StringUtils.isNumeric(testId)) {
			try {
				AssetData abAsset = getABTest(Long.parseLong(testId));
				account = getABTestAccount(abAsset);
			} catch (AssetAccessException e) {
				log.error(e.getMessage(), e);
			}
		}		
		return account;
	}

	/**
	 * Queries users plus the conversion metric, for example "ga:users,ga:goal5Completions", broken
	 * down by experiment variant and filtered to one experiment; the end date defaults to "today".
	 * Any failure is logged and returns null.
	 */
	public GaData getGAReportData(
			String testId, 
			String expStartTime, 
			String expEndTime,
			String convQuery, 
			String experimentId) {
		try {
			ABTestAccount account = getABTestAccountByTestId(testId);
			Analytics analytics = getGoogleAnalytics(account);
			GaData gaData 	= null;
			String endTime	= "today";
			if (Utilities.goodString(expEndTime)) {
				endTime = expEndTime;
			}	
			gaData = analytics.data().ga()
					.get("ga:" + account.getProfileId(), expStartTime, endTime, "ga:users," + convQuery)
					.setDimensions("ga:experimentId,ga:experimentVariant")
					.setFilters("ga:experimentId==" + experimentId)
					.setSort("ga:experimentVariant")
					.execute();			
			return gaData;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return null;
		}
	}

	/**
	 * Per-test client, or null on any failure.
	 */
	public Analytics getGoogleAnalytics(String testId) {
		try {
			ABTestAccount account = getABTestAccountByTestId(testId);
			Analytics analytics = getGoogleAnalytics(account);
			return analytics;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);		
			return null;
		}
	}
	/**
	 * Per-test conversion mapping, or null on any failure.
	 */
	public Map<String, String> getExternalConversion(String testId, String abTestConversion) {
		try {
			ABTestAccount account = getABTestAccountByTestId(testId);
			Map<String, String> conversion = getExternalConversion(account, abTestConversion);
			return conversion;
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			return null;
		}
	}

}

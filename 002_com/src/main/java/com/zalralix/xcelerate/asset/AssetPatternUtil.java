/*
 * Builds attribute maps for assets, evaluates UnifiedJEXL URL patterns against them, and runs
 * optional elements that may rewrite an asset's web references. Attribute maps come either from
 * the asset type definition or from asset data read through the asset API. getUrlFor evaluates a
 * pattern against such a map, using one JexlEngine shared through EngineCache whose functions are
 * loaded once from an element. The web-reference hook picks the most specific existing element and
 * calls it. Data passes to and from elements through the ICS object pool, so each exchange follows
 * a set, call, read and clear order.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftTimedHashtable;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataReadStrategy;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.data.WebReference;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.ralbevex.cache.Cacheable;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.zalralix.basic.interfaces.AssetException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.UnifiedJEXL;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Util methods to get asset map which can be used in generating pattern based
 * url. It also contains getUrlFor method which takes a JEXL pattern and a asset
 * Map object and returns an URL based on the pattern expression.
 * 
 */
public class AssetPatternUtil {

	/**
	 * Request context used for element lookups, element calls and the object pool through which
	 * elements exchange data with this class.
	 */
	private ICS ics;

	/**
	 * Supplies the shared JEXL engine. The public constructor uses the process-wide singleton, and
	 * the package-private one lets another instance be passed in.
	 */
	private EngineCache engineCache;

	private static Log patternLog = LogFactory.getLog(AssetPatternUtil.class
			.getName());

	private static final String functionElement = "OpenMarket/Xcelerate/Util/GetUrlExpressions";

	private static final String webrefSiteAssetTypeElement = "CustomElements/VanityUrl/sitename/assettype/ModifyWebrefs";

	private static final String webrefAssetTypeElement = "CustomElements/VanityUrl/assettype/ModifyWebrefs";

	private static final String webrefSiteElement = "CustomElements/VanityUrl/sitename/ModifyWebrefs";

	private static final String webrefGenericElement = "CustomElements/VanityUrl/ModifyWebrefs";
	
	/**
	 * Element expected to leave a List of attribute names under the ICS object excludedAttrList;
	 * both attribute-map methods read it.
	 */
	private static final String excludedAttrElement = "OpenMarket/Xcelerate/WebRefPattern/GetExcludedAttributes";

	public AssetPatternUtil(ICS ics) {
		this(ics, EngineCache.getInstance());
	}

	AssetPatternUtil(ICS ics, EngineCache engineCache) {
		this.ics = ics;
		this.engineCache = engineCache;
	}

	/**
	 * Looks up the definition for the type and subtype and returns its attribute definitions; an
	 * AssetAccessException from the lookup is rethrown wrapped in an AssetException.
	 */
	private List<AttributeDef> _getAllAttributeDefs(final String assettype,
			final String subtype) throws AssetException {

		AssetTypeDef def = null;

		AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
		try {
			def = atdm.findByName(assettype, subtype);

		} catch (AssetAccessException e) {
			throw new AssetException(e);
		}

		return def.getAttributeDefs();
	}
	
	/**
	 * Get attribute names and types for an assettype and subtype, plus the
	 * locale entry, leaving out the excluded attributes.
	 */
	public Map<String, String> getAttributesAsMap(final String assettype,
			final String subtype) throws AssetException {

		// A TreeMap keeps the returned attribute names in sorted order.
		Map<String, String> ret = new TreeMap<String, String>();

		List<String> excludedAttrList = null;
		
		// The excluded-attribute element is optional, and excludedAttrList is read from the object
		// pool only when the element exists and the call succeeds.
		if(ics.IsElement(excludedAttrElement)) {
			FTValList inputList = new FTValList();
			
			if(ics.CallElement(excludedAttrElement, inputList)) {
				excludedAttrList = (List<String>)ics.GetObj("excludedAttrList");
			}
		}

		List<AttributeDef> attributeDefs = _getAllAttributeDefs(assettype,
				subtype);

		for (AttributeDef aDef : attributeDefs) {
			
			if(excludedAttrList!=null && 
				!excludedAttrList.contains(aDef.getName())) {
				
				ret.put(aDef.getName(), aDef.getType().getName());
			}
		}

		// The locale is not a defined attribute, so it is added by hand under the lowercase key
		// locale with the string type name, unless the list names it.
		if(excludedAttrList!=null &&
			!excludedAttrList.contains("Locale".toLowerCase())) {
			
			ret.put("Locale".toLowerCase(), AttributeTypeEnum.STRING.getName());
		}
		
		return ret;

	}
	
	/**
	 * Get blob and URL attribute names and types for an assettype and
	 * subtype, leaving out the excluded attributes.
	 */
	public Map<String, String> getBlobAttributesAsMap(final String assettype,
			final String subtype) throws AssetException {

		Map<String, String> ret = new TreeMap<String, String>();

		List<String> excludedAttrList = null;
		
		if(ics.IsElement(excludedAttrElement)) {
			FTValList inputList = new FTValList();
			
			if(ics.CallElement(excludedAttrElement, inputList)) {
				excludedAttrList = (List<String>)ics.GetObj("excludedAttrList");
			}
		}
		
		List<AttributeDef> attributeDefs = _getAllAttributeDefs(assettype,
				subtype);

		for (AttributeDef aDef : attributeDefs) {
			
			// Only attributes whose type name is the blob or URL type qualify.
			if((aDef.getType().getName()==AttributeTypeEnum.BLOB.getName() || 
					aDef.getType().getName()==AttributeTypeEnum.URL.getName()) && 
					(excludedAttrList!=null && !excludedAttrList.contains(aDef.getName()))) {
					
				ret.put(aDef.getName(), aDef.getType().getName());
			}
		}

		return ret;

	}

	/**
	 * Convert Asset data to Map
	 * 
	 * @param assetData
	 * @return Map with all attributes and the locale
	 */
	public Map<String, Object> assetDataAsMap(AssetData assetData) {
		// Null asset data yields null rather than an empty map.
		if (null == assetData)
			return null;
		Map<String, Object> ret = new HashMap<String, Object>();
		for (String attribute : assetData.getAttributeNames()) {
			AttributeData aData = assetData.getAttributeData(attribute);
			AttributeDefProperties.ValueCount vCount = aData.getAttributeDef().getProperties()
					.getValueCount();
			// Single-valued attributes map to their value, and multi-valued ones map to the list
			// from getDataAsList.
			if (vCount == AttributeDefProperties.ValueCount.SINGLE
					|| vCount == AttributeDefProperties.ValueCount.SINGLEUNIQUE) {
				// The Dimension attribute is not stored as such. Only the name of a dimension in
				// the Locale group goes into the map, under locale, and if several are in that
				// group the last one iterated wins.
				if("Dimension".equals(attribute)) {
					@SuppressWarnings("unchecked")
					java.util.Collection<Dimension> dimensions = (java.util.Collection<Dimension>) aData.getData();
					for(Dimension dim : dimensions) {
						if("Locale".equals(dim.getGroup())) {
							ret.put("Locale".toLowerCase(), dim.getName());
						}
					}
				} else {
					ret.put(attribute, aData.getData());
				}
			} else {
				ret.put(attribute, aData.getDataAsList());
			}
		}
		return ret;
	}

	/**
	 * Use the asset data API to get asset data object for an input asset id
	 * 
	 * @param id
	 * @return Asset Data
	 * @throws AssetException
	 */
	public AssetData getAssetData(AssetId id) throws AssetException {
		try {
			// The read strategy is chosen by whether AssetUtil reports the type as a flex asset
			// type.
			@SuppressWarnings("unchecked")
			AssetDataReadStrategy readStr = AssetDataStrategyFactory
					.getReadStrategy(ics, id.getType(),
							AssetUtil.isFlexAsset(ics, id.getType()));
			Iterable<MutableAssetData> assetData = readStr.read(Collections
					.singletonList(id));

			// Only the first result is used, since exactly one id was requested; an empty result
			// gives null.
			AssetData aData = assetData.iterator().hasNext() ? assetData
					.iterator().next() : null;

			if (null == aData)
				return null;
			return aData;
		} catch (AssetNotExistException e) {
			throw new AssetException(e);
		} catch (AssetAccessException e) {
			throw new AssetException(e);
		}
	}

	/**
	 * Build the asset object HashMap based on the input asset id
	 * 
	 * @return Map with all attributes and the locale
	 */
	public Map<String, Object> getAssetDataAsMap(AssetId id)
			throws AssetException {
		AssetData assetData = getAssetData(id);
		return assetDataAsMap(assetData);
	}

	/**
	 * Build the asset object HashMap based on the input asset
	 * 
	 * @return Map with all attributes and the locale
	 */
	protected Map<String, Object> getAssetDataAsMap(Asset asset)
			throws AssetException {
		AssetData assetData = getAssetData(asset.getId());
		return assetDataAsMap(assetData);
	}
	
	/**
	 * Use the jexl expression and map values to return the url to be used in
	 * pattern based url generation
	 * 
	 * @param pattern
	 * @param data
	 * @return url string based on the input pattern expression
	 */
	public String getUrlFor(String pattern, Map<String, Object> data) {
		String returnStr = null;

		// Only the pattern is checked here; the data map goes to MapContext as given.
		if (null == pattern) {
			throw new IllegalArgumentException(
					"Incorrect parameters to generate pattern based URL");
		}

		try {
			// A new UnifiedJEXL wrapper is built on each call around the cached engine, so the
			// functions registered on that engine are available to the pattern. For example,
			// pattern /${name}.html with name=home in the map evaluates to /home.html.
			UnifiedJEXL jexl = new UnifiedJEXL(engineCache.get(ics));
			UnifiedJEXL.Expression exp = jexl.parse(pattern);

			Object r = exp.evaluate(new MapContext(data));
			returnStr = null != r ? r.toString() : null;
		} catch (Exception e) {
			patternLog.warn("Unable to generate URL for pattern " + pattern, e);
		}

		return returnStr;
	}

	/**
	 * Holds one JexlEngine under a single key, either in a LinkedCache when that provider is
	 * active or in a timed hashtable. Both ways are tied to ElementCatalog.
	 */
	static class EngineCache {
		private static EngineCache INSTANCE;

		final static String cacheKey = "engine";

		/**
		 * Ten years in seconds, 60*60*24*365*10 = 315,360,000, used as both the idle and the live
		 * timeout.
		 */
		final static long TEN_YEARS = 60L * 60 * 24 * 365 * 10;

		/**
		 * Fixed when the instance is built. It decides whether lc or ht is used, and the other one
		 * stays null.
		 */
		private boolean linkedCache = LinkedCacheProvider.isActive();

		private LinkedCache lc;

		private ftTimedHashtable ht;

		public EngineCache() {
			if (linkedCache) {
				CacheRegionConfigImpl config = new CacheRegionConfigImpl(1);
				config.setEternal(true);
				config.setTimeToIdleSeconds(TEN_YEARS);
				config.setTimeToLiveSeconds(TEN_YEARS);
				lc = LinkedCacheProvider.INSTANCE.createIfAbsent(
						"JEXLEngine-Cache", config);
			} else {
				ht = ftTimedHashtable.getInstance("JEXLEngine-Cache", 1,
						TEN_YEARS, true, false);
				// Links the table to ElementCatalog, the same dependency that JEXMLCacheWpapper
				// reports for the linked cache.
				ht.addLinks(Collections
						.singletonList("ElementCatalog"));
			}
		}

		/**
		 * Lazily creates the single instance; synchronized so that concurrent first calls build
		 * only one.
		 */
		public static synchronized EngineCache getInstance() {
			if (INSTANCE == null) {
				INSTANCE = new EngineCache();
			}
			return INSTANCE;
		}

		/**
		 * Returns the cached engine. On a miss it builds one with an expression cache of 1000
		 * entries, plus any functions supplied by the functions element.
		 */
		public JexlEngine get(ICS ics) {
			JEXMLCacheWpapper wrapper;
			if (linkedCache) {
				wrapper = (JEXMLCacheWpapper) lc.get(cacheKey);
			} else {
				wrapper = (JEXMLCacheWpapper) ht.get(cacheKey);
			}
			if (wrapper == null) {
				JexlEngine engine = new JexlEngine();

				engine.setCache(1000);

				Map functions = engine.getFunctions();

				// The functions element is optional. If it is absent, its call fails, or it leaves
				// no map under the ICS object f, the engine has no custom functions.
				if (functions == null || functions.isEmpty()) {
					if (ics.IsElement(functionElement)) {

						FTValList inputList = new FTValList();

						if (ics.CallElement(functionElement, inputList)) {

							functions = (Map) ics.GetObj("f");

							if (null != functions) {
								engine.setFunctions(functions);
								// Clears f after use so the map does not stay in the request's
								// object pool.
								ics.SetObj("f", null);
							}
						}
					}
				}

				wrapper = new JEXMLCacheWpapper(engine);

				KeyValueStore kvStore = KeyValueStoreProvider.getStore();
				// Reads ft.filecheck with an empty default; only the exact value yes disables
				// caching.
				String fileCheck = kvStore.getValue("ft.filecheck", "").toString();

				// With file checking on, the engine is not cached
				if ("yes".equals(fileCheck)) {
					// The engine is returned without being stored, so with file checking on, every
					// call builds a new engine and calls the functions element again.
					return wrapper.engine;
				}

				if (linkedCache) {
					// Stored with ElementCatalog as its dependency.
					lc.put(cacheKey, wrapper, "ElementCatalog");
				} else {
					ht.put(cacheKey, wrapper);
				}
			}
			return wrapper.engine;
		}
		
	}

	/**
	 * Cacheable holder that lets the engine be stored in either cache.
	 */
	private static class JEXMLCacheWpapper implements Cacheable {

		private JexlEngine engine;

		JEXMLCacheWpapper(JexlEngine engine) {
			this.engine = engine;
		}

		/**
		 * The expiry is recomputed on each call as five years from now.
		 */
		public Date getExpireTime() {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, 5);
			return cal.getTime();
		}

		public Date getCreatedTime() {
			return null;
		}

		public List<String> getDeps() {
			return Collections
					.singletonList("ElementCatalog");
		}
		
	}
	
	/**
	 * The param webrefs which is passed to this method
	 * and the returned webrefs list do not necessarily 
	 * refer to same object.
	 */
	List<WebReferencesBean> callWebRefHook(List<WebReferencesBean> webrefs, 
			AssetData assetData) {
		
		// Looks for a modify-webrefs element from most to least specific: site and asset type,
		// then asset type only, then site only, then the generic element. The first one that
		// exists wins.
		String sitename = ics.GetSSVar("PublicationName");
		
		String assettype = assetData.getAssetId().getType();
		
		String elementName = null;
		String name = null;
		
		if(Utilities.goodString(sitename) && 
				Utilities.goodString(assettype)) {
			
			// For site S and type Page the candidate is
			// CustomElements/VanityUrl/S/Page/ModifyWebrefs; replace swaps every occurrence of the
			// placeholder words.
			name =  webrefSiteAssetTypeElement.replace("sitename", sitename)
					.replace("assettype", assettype);
			
			if(ics.IsElement(name)) {
				elementName = name;
			}			
		}
		
		if(elementName==null && Utilities.goodString(assettype)) {
			
			name =  webrefAssetTypeElement.replace("assettype", assettype);
			
			if(ics.IsElement(name)) {
				elementName = name;
			}
		}
		
		if(elementName==null && Utilities.goodString(sitename)) {
			
			name = webrefSiteElement.replace("sitename", sitename);
			if(ics.IsElement(name)) {
				elementName = name;				
			}
		}
		
		if(elementName==null) {
			
			name = webrefGenericElement;
			if(ics.IsElement(name)) {
				elementName = name;
			}			
		}		
		
		// When an element ran, a null result becomes a new empty list. When no element exists, the
		// input is returned unchanged, which may be null.
		if(elementName!=null) {			
			webrefs = callElement(elementName, webrefs, assetData);
			
			if(webrefs!=null) {
				return webrefs;
			}
			
			return new ArrayList<WebReferencesBean>();
		}
		
		return webrefs;
	}
	
	/**
	 * Hands the element a copy of the asset data under the ICS object assetData, and the
	 * references converted to WebReference under webrefs, then reads webrefs back as the result.
	 */
	List<WebReferencesBean> callElement(String elementName, 
			List<WebReferencesBean> webRefsBean,
			AssetData assetData) {
		
		AssetData copy = null;
		
		try {
			copy = copyAssetData(assetData);
		} catch(AssetAccessException e) {
			patternLog.error("Unable to create a copy of asset data. Skipping call to element " + elementName);
			// If copying fails, the element is skipped and the input list is returned as it was.
			return webRefsBean;
		}
		
		List<WebReference> webRefsList = _toWebReferenceList(webRefsBean);
		
		ics.SetObj("assetData", copy);
		ics.SetObj("webrefs", webRefsList);

		FTValList inputList = new FTValList();
		try {
			// Only a successful call replaces the list; if the call fails or throws, the original
			// beans are returned.
			if (ics.CallElement(elementName, inputList)) {
				// Class.cast throws if the element left something that is not a List, and the
				// catch below then keeps the original beans.
				webRefsList = List.class.cast(ics.GetObj("webrefs"));
				webRefsBean = _toWebReferencesBeanList(webRefsList);				
			}
		} catch (Exception e) {
			patternLog.error("Error met evaluating element " + elementName
					+ ". Saving the asset with auto generated web references (if any).", 
					e);
		}

		// Both objects are cleared after the call on every path that reaches the element, so later
		// code in the request does not see them.
		ics.SetObj("assetData", null);
		ics.SetObj("webrefs", null);
		
		return webRefsBean;
	}
	
	/**
	 * @param assetData
	 * @return copy of original asset data
	 * @throws AssetAccessException
	 */
	AssetData copyAssetData(AssetData assetData) 
		throws AssetAccessException {
		
		// Builds a new AssetDataImpl, as an anonymous subclass, from the input, so the element
		// receives a different object from the caller's.
		return new AssetDataImpl(assetData) {
			
		};
	}
	
	/**
	 * Converts each bean with WebReferenceHelper. Null or empty input gives a new empty list,
	 * never null.
	 */
	List<WebReference> _toWebReferenceList(List<WebReferencesBean> webRefsBean) {

		List<WebReference> webRefsList = new ArrayList<WebReference>();

		if (webRefsBean != null && !webRefsBean.isEmpty()) {

			for (WebReferencesBean webRefBean : webRefsBean) {

				WebReference webRef = WebReferenceHelper.getInstance().
								toWebReference(webRefBean);

				webRefsList.add(webRef);
			}
		}

		return webRefsList;
	}

	/**
	 * Converts each WebReference back to a bean. Null or empty input gives a new empty list, never
	 * null.
	 */
	List<WebReferencesBean> _toWebReferencesBeanList(List<WebReference> webRefsList) {

		List<WebReferencesBean> webRefsBean = new ArrayList<WebReferencesBean>();

		if (webRefsList != null && !webRefsList.isEmpty()) {

			for (WebReference webRef : webRefsList) {

				WebReferencesBean webRefBean = WebReferenceHelper.getInstance().
								toWebReferencesBean(webRef);

				webRefsBean.add(webRefBean);
			}
		}

		return webRefsBean;
	}
	
}

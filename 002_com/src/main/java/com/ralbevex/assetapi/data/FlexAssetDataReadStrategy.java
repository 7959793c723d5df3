/*
 * Reads flex assets for the asset API by extending the basic read strategy. Each read splits the
 * requested attribute names into metadata (basic) and flex names using the asset type definition.
 * A basic search goes through the parent's read and then adds flex and tag attributes asset by
 * asset. Any other query is parsed into a search state, wrapped in an asset set, and sent through
 * _getAssetsDataFromAssetSet. That method pages and de-duplicates the asset ids, can filter them
 * by subtype with chunked SQL, and turns the bulk-fetched "assetdata:<id>:<attribute>" lists into
 * typed AttributeData. Public reads clear the ICS error number before they return.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.ConditionParser;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.QueryProperties;
import com.ralbevex.assetapi.query.SortOrder;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.assetset.AssetSet;
import com.zalralix.gator.blobservice.BlobService;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.interfaces.IAttributableAssetManager;
import com.zalralix.gator.interfaces.IAttributeManager;
import com.zalralix.gator.interfaces.IFlexGroupManager;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.BulkAsset;
import com.zalralix.xcelerate.asset.WebReferenceHelper;
import com.zalralix.xcelerate.asset.WebReferencesManager;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.sites.nio.nioPath;

/**
 * Read strategy for FlexAsset
 */
class FlexAssetDataReadStrategy extends BasicAssetDataReadStrategy implements
		AssetDataReadStrategy {

	/**
	 * Standard column names that only flex assets have; the static block below appends them to the
	 * basic standard names.
	 */
	public static List<String> flexStandAttributes = Arrays.asList(
			"flextemplateid", "externalid", "renderid", "flexgrouptemplateid");

	/**
	 * Union of the basic and flex standard names, filled once by the static block and checked by
	 * allStandardAttributes.
	 */
	public static List<String> allFlexStandardAttributes = new ArrayList<String>();

	/**
	 * Maximum number of ids in one IN list when filtering by subtype; for example, 1200 ids become
	 * queries of 500, 500 and 200.
	 */
	private final static int chunkSize = 500;

	static {
		// The superclass is initialised before this class, so basicStandAttributes is already
		// populated when this block runs.
		allFlexStandardAttributes.addAll(basicStandAttributes);
		allFlexStandardAttributes.addAll(flexStandAttributes);
	}

	/**
	 * Column names compared with the subtype id in _filterSubtypeQuery; the group-template column
	 * is used when the type's manager is a flex group manager.
	 */
	private static String flextemplateid = "flextemplateid";
	private static String flexgrouptemplateid = "flexgrouptemplateid";

	public FlexAssetDataReadStrategy(ICS ics) {
		super(ics);
	}

	@Override
	public Iterable<MutableAssetData> read(Query query)
			throws AssetAccessException {

		// _checkQuery may return a different query object, so every later step reads from the
		// returned one.
		query = _checkQuery(query);

		Iterable<MutableAssetData> ret = null;
		List<String> attributeNames = query.getAttributeNames();

		AssetTypeDef atd = _getAssetTypeDef(query.getAssetType(), query
				.getSubtype());
		if (null == atd) {
			return new ArrayList<MutableAssetData>(); // no definition of that name, so no assets of it
		}

		List<String> flexAttributeNames = new ArrayList<String>();
		List<String> BasicAttributeNames = new ArrayList<String>();
		// Both lists are filled in place; flexAttributeNames is used only by the basic-search
		// branch.
		_divideAttributes(atd, attributeNames, flexAttributeNames,
				BasicAttributeNames);

		boolean useBasicSearch = false;
		QueryProperties queryPros = query.getProperties();
		if (null != queryPros) {
			// Without query properties the basic-search flag stays false, so the asset-set path is
			// taken.
			useBasicSearch = queryPros.getIsBasicSearch();
		}
		if (useBasicSearch) {
			// Here getProperties() is non-null, because useBasicSearch can only be true when the
			// properties exist.
			boolean immediateonly = query.getProperties().getIsImmediateOnly();
			// The parent returns assets that carry only basic data; each one then gets its flex
			// attributes through its own single-asset set, plus its tag attribute.
			ret = super.read(query);
			for (MutableAssetData data : ret) {
				_loadFlexAttributes(data, flexAttributeNames, immediateonly);
				_loadTagAttribute(data);
			}
		} else {
			ret = _getFlexAssets(atd, query, query.getAssetType());
		}
		// Clears the ICS error number so that a caller checking it after a successful read does
		// not see a code left behind by the inner calls.
		_ics.ClearErrno();
		return ret;
	}

	@Override
	public MutableAssetData read(IAsset asset, AssetId id)
			throws AssetAccessException {
		// The parent loads the basic data, and _populate then adds every flex attribute that the
		// type definition declares.
		MutableAssetData mad = super.read(asset, id);
		_populate(mad);
		_ics.ClearErrno();
		return mad;
	}

	@Override
	public Iterable<MutableAssetData> read(List<AssetId> ids)
			throws AssetAccessException, AssetNotExistException {
		// Delegates completely to the parent; this override only clears the error number.
		Iterable<MutableAssetData> ret = super.read(ids);
		_ics.ClearErrno();
		return ret;
	}

	/**
	 * Resolves the subtype from the asset id, collects every attribute name in that subtype's
	 * definition and loads only the flex share of them. The basic share is already present from
	 * the parent read.
	 */
	private void _populate(MutableAssetData data) throws AssetAccessException {
		String assettype = data.getAssetId().getType();
		String subtype = AssetUtil.getSubtype(_ics, data.getAssetId());
		AssetTypeDef def = _getAssetTypeDef(assettype, subtype);
		List<String> aNames = new ArrayList<String>();

		for (AttributeDef aDef : def.getAttributeDefs()) {
			aNames.add(aDef.getName());
		}

		List<String> bAttributes = new ArrayList<String>();
		List<String> fAttributes = new ArrayList<String>();
		_divideAttributes(def, aNames, fAttributes, bAttributes);

		// The immediateOnlyAttributes variable set to "true" leaves out inherited attributes, and
		// readForUpdate set to "true" forces that as well. For example, immediateOnlyAttributes
		// unset with readForUpdate "true" gives immediateonly = true.
		boolean immediateonly = "true".equals(_ics
				.GetVar("immediateOnlyAttributes"));

		if ("true".equals(_ics.GetVar("readForUpdate"))) {
			immediateonly = true;
		}

		_loadFlexAttributes(data, fAttributes, immediateonly);
		_loadTagAttribute(data);
	}

	@Override
	public MutableAssetData readAttributes(AssetId id,
			List<String> attributeNames) throws AssetAccessException {

		String assettype = id.getType();
		final Long assetid = id.getId();

		String subtype = AssetUtil.getSubtype(_ics, id);
		MutableAssetData assetdata = null;

		try {
			// With no names requested, the result is a bare data object that holds only the id; it
			// returns before the ClearErrno call below.
			if (null == attributeNames || attributeNames.size() == 0) {
				assetdata = new AssetDataImpl(id);
				return assetdata;
			}

			List<String> basicAttributes = new ArrayList<String>();
			List<String> flexAttributes = new ArrayList<String>();
			AssetTypeDef atd = _getAssetTypeDef(assettype, subtype);
			_divideAttributes(atd, attributeNames, flexAttributes,
					basicAttributes);

			// The parent reads the metadata attributes, and the flex ones are merged in from a
			// single-asset set.
			assetdata = super.readAttributes(id, basicAttributes);

			IAssetSet as = new AssetSet(_ics);
			as.setSingleAsset(assettype, assetid.toString());

			AssetData flexData = null;
			boolean immediateonly = "true".equals(_ics
					.GetVar("immediateOnlyAttributes"));
			// A null sort order with start 0 and count 0 means no sorting and no row limit,
			// because a count of 0 or less removes the upper bound.
			List ret = _getAssetsDataFromAssetSet(as, assettype, subtype,
					flexAttributes, null, 0, 0, immediateonly);

			if (null != ret && ret.size() > 0) {
				flexData = (MutableAssetData) ret.get(0);
			}

			if (null != flexData) {
				// Copies only the flex names that were requested from the first returned asset
				// into the result that already holds the basic data.
				for (String name : flexAttributes) {
					// in place of the empty value the basic read gave the flex attribute
					assetdata.removeAttributeData(name);
					assetdata.addAttributeData(flexData
							.getAttributeData(name));
				}
			}
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
		_ics.ClearErrno();
		return assetdata;
	}

	/**
	 * convert searchstate to assetset and retrieve assets
	 * 
	 * @param atd
	 * @param query
	 * @param assettype
	 * @return
	 * @throws AssetAccessException
	 */
	private List _getFlexAssets(AssetTypeDef atd, Query query,
			String assettype) throws AssetAccessException {

		_logger
				.debug("asset type is flex asset and use assetset/searhstate to retrieve data");
		// The type's manager is cast to an attributable manager so that its attribute asset type
		// can be passed to the condition parser.
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(_ics);
		String attributeType;
		try {
			IAttributableAssetManager manager = ((IAttributableAssetManager) atm
					.locateAssetManager(assettype));
			attributeType = manager.getAttributeAssetType();
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}

		_logger.debug("parsing conidtions into searchstate");
		// Turns the query condition into a flex search state, resolved against the type definition
		// and the attribute asset type.
		ISearchState ss = ConditionParser.parseFlexCondition(_ics, atd,
				attributeType, query.getCondition());

		IAssetSet as = new AssetSet(_ics);
		try {
			// One-row list with an assettype column that names the single type the asset set
			// searches.
			IListObject list = new ListObject();
			list.setColumns("assettype");
			list.startNewRow();
			list.setColumnValue(0, assettype);
			QueryProperties queryPros = query.getProperties();
			int count = 0;
			// Defaults used when the query has no properties: no row limit, immediate attributes
			// only, no site restriction.
			boolean immediateonly = true;
			Long site = null;

			if (null != queryPros) {
				count = queryPros.getMaxRows();
				immediateonly = queryPros.getIsImmediateOnly();
				site = queryPros.getSite();
			}
			_logger.debug("Creating AssetSet with fixedlist set to "
					+queryPros.isFixedList());
			// The site id is passed as a decimal string, or null when the properties give no site.
			as.setSearchedAssets(null == site ? null : Long.toString(site
					.longValue()), list.getList(), ss, queryPros.isFixedList());

			_logger
					.debug("Retrieving flex asset data from AssetSet for asset type "
							+ assettype
							+ " with immediateonly set to "
							+ immediateonly);
			// Paging and sorting are applied inside _getAssetsDataFromAssetSet, not by the asset
			// set.
			return _getAssetsDataFromAssetSet(as, assettype,
					query.getSubtype(), query.getAttributeNames(), query
							.getSortOrder(), query.getProperties()
							.getStartIndex(), count, immediateonly);
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		} catch (AssetException ae) {
			throw new AssetAccessException(ae);
		}
	}

	@Override
	protected boolean allStandardAttributes(List<String> attributeNames) {
		// A null list counts as all standard; otherwise every name must be in the combined
		// basic-plus-flex list, so a single name outside it makes the result false.
		boolean ret = true;
		if (null != attributeNames) {
			ret = allFlexStandardAttributes.containsAll(attributeNames);
		}
		return ret;
	}

	/**
	 * divide attributes into basic attribute and flex attribute list
	 * 
	 * @param def
	 * @param attributes
	 * @param flexAttributes
	 * @param basicAttributes
	 */
	private void _divideAttributes(AssetTypeDef def, List<String> attributes,
			List<String> flexAttributes, List<String> basicAttributes) {
		// Walks the definitions in declaration order. A requested name that matches a definition
		// goes to basic if it is a metadata attribute and to flex otherwise. Names with no
		// definition go to flex in request order. Both output lists are appended to, not replaced.
		List<AttributeDef> defs = def.getAttributeDefs();
		List<String> names = new ArrayList<String>();
		// Works on a copy, so the remove below never changes the caller's list.
		names.addAll(attributes);
		for (AttributeDef attribute : defs) {
			String name = attribute.getName();
			if (names.contains(name)) {
				if (attribute.isMetaDataAttribute()) {
					basicAttributes.add(name);
				} else {
					flexAttributes.add(name);
				}
				// Removes only the first equal entry; if the same name is requested twice, the
				// second copy is left over and also lands in the flex list.
				names.remove(name);
			}
		}
		/**
		 * add the attributes which can't be found in the asset type
		 * definition to the flex attribute list
		 */
		if (names.size() > 0) {
			flexAttributes.addAll(names);
		}
	}

	/**
	 * Collect the flex attribute names of the given parent definitions and
	 * of their ancestors, visiting each parent once.
	 * 
	 * @param parentDefs
	 * @param processedParents
	 * @return
	 * @throws AssetAccessException
	 */

	private List<String> _recursivelyRetrieveParentFlexAttributes(
			List<AttributeDef> parentDefs, List<String> processedParents)
			throws AssetAccessException {

		// Each parent def is treated as a subtype: its name is the subtype and its properties give
		// the asset type. The flex attribute names of each unvisited parent are gathered and then
		// those of its own parents. Names shared by several parents can occur more than once, so
		// callers check contains before adding.
		List<String> inheritedAttributes = new ArrayList<String>();

		if (null == processedParents) {
			// One visited list is created at the top call and passed down, so each parent is
			// processed once across the whole recursion and cycles stop.
			processedParents = new ArrayList<String>();
		}

		for (AttributeDef def : parentDefs) {
			if (processedParents.contains(def.getName())) {
				continue;
			}
			processedParents.add(def.getName());

			List<String> eachParentsAttr = new ArrayList<String>();
			AssetTypeDef patd = _getAssetTypeDef(def.getProperties()
					.getAssetType(), def.getName());
			for (AttributeDef pdef : patd.getAttributeDefs()) {
				eachParentsAttr.add(pdef.getName());
			}
			// The basic list is a throwaway, so only the flex names of the parent reach
			// inheritedAttributes.
			_divideAttributes(patd, eachParentsAttr, inheritedAttributes,
					new ArrayList<String>());

			if (!(patd.getParentDefs().isEmpty())) {
				// Recursion is skipped when the parent's own parent list has exactly the same
				// names in the same order as the list being walked.
				if (!__isIdenticalParentDefs(parentDefs, patd.getParentDefs()))
					inheritedAttributes
							.addAll(_recursivelyRetrieveParentFlexAttributes(
									patd.getParentDefs(), processedParents));
			}
		}
		return inheritedAttributes;
	}

	private boolean __isIdenticalParentDefs(List<AttributeDef> parentDefA,
			List<AttributeDef> parentDefB) {

		// Both lists are required; a null one throws instead of being treated as empty.
		if (parentDefA == null || parentDefB == null)
			throw new NullPointerException();

		if (parentDefA.size() != parentDefB.size())
			return false;

		List<String> inA = new ArrayList<String>();
		List<String> inB = new ArrayList<String>();

		for (AttributeDef bad : parentDefB) {
			inB.add(bad.getName());
		}

		for (AttributeDef aad : parentDefA) {
			inA.add(aad.getName());
		}

		// Compares names in order, so [A, B] and [B, A] are not identical even though they hold
		// the same parents.
		return inA.equals(inB);
	}

	/**
	 * Flex asset read entry.
	 * 
	 * @param as
	 * @param assettype
	 * @param subtype
	 * @param attributes
	 * @param sos
	 * @param startIndex
	 * @param count
	 * @param immediateonly
	 * @return
	 * @throws AssetAccessException
	 */
	@SuppressWarnings("unchecked")
	private List _getAssetsDataFromAssetSet(IAssetSet as, String assettype,
			String subtype, List<String> attributes, List<SortOrder> sos,
			int startIndex, int count, boolean immediateonly)
			throws AssetAccessException {
		// Builds one MutableAssetData for each asset returned by the asset set. Flex values come
		// from a single bulk fetch and basic values are loaded per asset. Every call returns newly
		// created data objects.
		List<MutableAssetData> assets = new ArrayList<MutableAssetData>();
		IList list = null;
		Set<String> flexAttribSet = new HashSet<String>();

		List<String> basicAttributes = new ArrayList<String>();
		List<String> flexAttributes = new ArrayList<String>();
		AssetTypeDef atd = _getAssetTypeDef(assettype, subtype);
		String attributetype = null;

		List<String> inheritedAttributes = new ArrayList<String>();

		// By operator precedence this reads as (non-empty attributes) OR (not immediate only).
		// With no names and immediate only, list stays null and flexAttribSet stays empty, so no
		// flex values are fetched.
		if (null != attributes && 0 != attributes.size() || !immediateonly) {
			_divideAttributes(atd, attributes, flexAttributes, basicAttributes);

			if (!immediateonly) {
				/**
				 * not immediate only: add the inherited flex attributes of
				 * the parents to the flex attributes list as well
				 */
				List<String> parentAttributes = _recursivelyRetrieveParentFlexAttributes(
						atd.getParentDefs(), null);
				// Only inherited names that were not already requested directly are recorded as
				// inherited, so only those later get a copied definition marked as inherited.
				for (String attrname : parentAttributes) {
					if (!flexAttributes.contains(attrname)) {
						flexAttributes.add(attrname);
						inheritedAttributes.add(attrname);
					}
				}
			}

			/**
			 * build flex attributes list for assetset getMultipleAttributes
			 */
			IListObject listobject = new ListObject();
			// Same three columns as the sort list; direction is "none" because these rows only say
			// which attribute values to fetch.
			String columns = "attributetypename,attributename,direction";
			attributetype = AssetUtil.getAttributeType(_ics, assettype);

			listobject.setColumns(columns);
			// The set drops duplicate names, such as one that comes from two parents, so each
			// attribute is requested once. HashSet order is unspecified, so attribute data does
			// not follow the requested order.
			flexAttribSet = new HashSet<String>(flexAttributes);
			for (String attribute : flexAttribSet) {
				listobject.startNewRow();
				listobject.setColumnValue("attributetypename", attributetype);
				listobject.setColumnValue("attributename", attribute);
				listobject.setColumnValue("direction", "none");
			}
			list = listobject.getList();
		}

		try {
			/**
			 * build sort attributes list for assetset getAssets
			 * getMultipleAttributes
			 */
			IListObject sortOrder = new ListObject();
			String columns = "attributetypename,attributename,direction";
			// The attribute type is looked up only if the flex block above did not already do it.
			if (null == attributetype) {
				attributetype = AssetUtil.getAttributeType(_ics, assettype);
			}
			sortOrder.setColumns(columns);
			// Each sort order becomes one row naming the attribute and "ascending" or
			// "descending".
			if (null != sos) {
				for (SortOrder so : sos) {
					sortOrder.startNewRow();
					sortOrder.setColumnValue("attributetypename", attributetype);
					sortOrder.setColumnValue("attributename", so.getAttribute());
					sortOrder.setColumnValue("direction", _getDirection(so
							.getDirection()));
				}
			}

			/**
			 * start index and max rows are applied below, not by the asset set
			 */
			IList returnAssets = as.getAssets(sortOrder.getList(), 0, 0,
					immediateonly, false);

			// Stays empty unless a subtype is given; it is consulted only when hasSubtype is true.
			List<String> filteredIds = Collections.<String> emptyList();

			// A null or empty subtype turns subtype filtering off.
			boolean hasSubtype = null != subtype && subtype.length() > 0;

			/**
			 * keep only the ids whose template matches the subtype
			 */
			if (hasSubtype) {
				filteredIds = _filterBySubtype(returnAssets, assettype, subtype);
			}

			if (!flexAttribSet.isEmpty()) {
				// One call fetches the values for all assets in the set and registers them as ICS
				// lists named "assetdata:<id>:<attribute>", which the loop below reads back.
				as.getMultipleAttributeValues(list, "assetdata", true,
						immediateonly);
			}

			// local cache of attribute definitions, extended with each flex
			// attribute definition looked up below
			List<AttributeDef> localAttributeDefCache = new ArrayList<AttributeDef>();
			// The cache is seeded with the type's definitions, and _findAndAppendAttributeDef
			// appends any definition it has to look up, so later assets reuse it.
			localAttributeDefCache.addAll(atd.getAttributeDefs());

			/**
			 * populate AssetData for each returned asset in the requested range
			 */
			List<String> assetids = new ArrayList<String>();

			// List rows are 1-based, so the window runs from startIndex+1 up to but not including
			// total. For example, startIndex 10 and count 5 read rows 11 to 15. Skipped duplicate
			// or filtered rows still use up positions, so a page can hold fewer than count assets.
			int total = startIndex + 1 + count;
			if (count <= 0) {
				total = Integer.MAX_VALUE;
			}

			for (int i = (startIndex + 1); null != returnAssets
					&& i <= returnAssets.numRows() && i < total; i++) {
				String id;
				returnAssets.moveTo(i);
				id = returnAssets.getValue("assetid");

				// An id that appears on several rows yields only one data object, the one for its
				// first row in the window.
				if (assetids.contains(id)) {
					continue;
				}

				if (hasSubtype && !filteredIds.contains(id)) {
					continue;
				}

				assetids.add(id);
				AssetId assetid = new AssetIdImpl(assettype, Long
						.parseLong(id));
				MutableAssetData data = new AssetDataImpl(assetid);
				if (!flexAttribSet.isEmpty()) {
					/**
					 * convert getMultipleAttribute result to ics ilist by
					 * attributename/tablename/id
					 */
					List<AttributeData> attributeData = new ArrayList<AttributeData>();
					AttributeData aData = null;
					for (String attribute : flexAttribSet) {
						// Must match the naming that getMultipleAttributeValues used with the
						// "assetdata" prefix; a missing list comes back as null and is handled
						// below.
						String listname = "assetdata:" + id + ":" + attribute;					
						IList attrList = _ics.GetList(listname);
						AttributeDef ad = _findAndAppendAttributeDef(assettype,
								localAttributeDefCache, attribute);
						// An attribute with no definition, neither cached nor found by lookup, is
						// left out of this asset's data entirely.
						if (null == ad) {
							continue;
						}
						if (inheritedAttributes.contains(attribute)) {
							// Copies the definition before flagging it, so the inherited flag does
							// not leak into the shared cached definition used for other assets and
							// attributes.
							ad=ad.copy();
							ad.getProperties().setInheritedFlexAttribute(true);
						}

						// large text values are read separately for this asset
						if (ad.getType().equals(AttributeTypeEnum.LARGE_TEXT)) {
							// For large-text attributes the bulk list is replaced by values read
							// through a separate single-asset set for this id.
							IAssetSet assetset = new AssetSet(_ics);
							assetset.setSingleAsset(assettype, id);
							attrList = assetset.getAttributeValues(1,
									attributetype, ad.getName(), immediateonly);
						}

						/**
						 * Attribute read policy: 1. multiple data: all string
						 * data or url are read as a whole list and store as one
						 * attribute data with multiple values 2. return only
						 * one value, if value =1 and singlevalued = true, even
						 * if it's multiple attribute. 3. single data: one
						 * attribute with one ptr
						 */

						if (null == attrList) {
							// No value list: the attribute is still returned, with a null string
							// value and its definition attached.
							aData = new AttributeDataImpl(assettype, subtype,
									attribute, ad.getType(), (String) null);
							((AttributeDataImpl) aData).setAttributeDef(ad);
						} else {
							int num = attrList.numRows();
							boolean singleValued = true;
							// Treated as single-valued when the definition has no properties or
							// its value count is SINGLE or SINGLEUNIQUE.
							singleValued = (null == ad.getProperties()) ? singleValued
									: ad.getProperties().getValueCount()
											.equals(
													AttributeDefProperties.ValueCount.SINGLE)
											|| ad.getProperties()
													.getValueCount()
													.equals(
															AttributeDefProperties.ValueCount.SINGLEUNIQUE);

							// BLOB and URL values are both turned into BlobObject entries, each
							// carrying the web references registered for its blob id.
							if (ad.getType().equals(AttributeTypeEnum.BLOB)
									|| ad.getType().equals(
											AttributeTypeEnum.URL)) {
								BlobService blobManager = new BlobService(_ics);
								List<BlobObject> blobObjects = new ArrayList<BlobObject>();
								WebReferencesManager webReferencesManager = new WebReferencesManager(
										_ics);
								// The single-row path differs from the loop below: for BLOB it
								// embeds the file bytes when the file is missing under the doc
								// base, while the loop never embeds bytes.
								if (1 == num) {
									String blobid = attrList.getValue("value");
									List<WebReferencesBean> webReferencesBeans = null;
									try {
										webReferencesBeans = webReferencesManager
												.getUrls(attribute,
														"MungoBlobs:" + blobid);
									} catch (AssetException e) {
										// A failed web-reference lookup is only logged; the blob
										// is still returned with an empty reference list.
										_logger.error(" Error fetching WebRefenrences for the blob Field, "
												+ attribute
												+ "of type, "
												+ assettype
												+ "with id: " + id);
									}
									List<WebReference> refs = new ArrayList<WebReference>();
									if (webReferencesBeans != null
											&& webReferencesBeans.size() > 0) {
										for (WebReferencesBean webReferencesBean : webReferencesBeans) {
											WebReference ref = WebReferenceHelper
													.getInstance()
													.toWebReference(
															webReferencesBean);
											refs.add(ref);
										}
									}
									if (ad.getType().equals(
											AttributeTypeEnum.URL)) {
										// A URL value is named as it was given, carries no
										// bytes, and gets its address from the type's _Mungo
										// table row for this owner and attribute.
										String folder = AssetUtil.getDocBase(
												_ics, assettype, true, ad
														.getType());
										BlobObject blobObject = new BlobObjectImpl(
												blobid, folder, refs, null,
												_getMungoUrlAddress(assettype,
														Long.valueOf(Long
																.parseLong(id)),
														attribute));
										blobObject.setFilename(_givenName(blobid));
										blobObjects.add(blobObject);
									} else {
										IListBasic blobdata = blobManager
												.readBinaryData(blobid);

										if (null != blobdata
												&& blobdata.hasData()) {
											// The stored filename is appended directly to the
											// doc-base folder to form the path that is checked on
											// disk.
											String filename = blobdata
													.getValue("urldata");
											String folder = AssetUtil
													.getDocBase(_ics,
															assettype, true,
															ad.getType());
											Path binaryfile = nioPath
													.get(folder + filename);
											BlobObject blobObject = null;
											// If the file exists on disk, only its name and folder
											// are returned; otherwise the bytes are read from the
											// blob row into the object. Either way it is named as it
											// was given.
											if (Files.exists(binaryfile)) {
												blobObject = new BlobObjectImpl(
														filename,
														folder,
														refs,
														null,
														_getMungoBlobsBlobAddress(blobid));
											} else {
												byte[] binary = blobdata
														.getFileData("urldata");
												blobObject = new BlobObjectImpl(
														filename,
														folder,
														refs,
														binary,
														_getMungoBlobsBlobAddress(blobid));
											}
											blobObject.setFilename(_givenName(filename));
											blobObjects.add(blobObject);
											// Flushes the blob list once its values have been
											// copied into the BlobObject.
											blobdata.flush();
										}
									}
								} else {
									// Iterates list rows 1 to num; each blob id yields one
									// BlobObject, and BLOB rows whose blob data is empty are
									// skipped.
									for (int k = 0; k < num; k++) {
										attrList.moveTo(k + 1);
										String blobid = attrList.getValue("value");
										List<WebReferencesBean> webReferencesBeans = null;
										try {
											webReferencesBeans = webReferencesManager
													.getUrls(
															attribute,
															"MungoBlobs:"
																	+ blobid);
										} catch (AssetException e) {
											_logger.error(" Error fetching WebRefenrences for the blob Field, "
													+ attribute
													+ "of type, "
													+ assettype
													+ "with id: " + id);
										}
										List<WebReference> refs = new ArrayList<WebReference>();
										if (webReferencesBeans != null
												&& webReferencesBeans.size() > 0) {
											for (WebReferencesBean webReferencesBean : webReferencesBeans) {
												WebReference ref = WebReferenceHelper
														.getInstance()
														.toWebReference(
																webReferencesBean);
												refs.add(ref);
											}
										}
										if (ad.getType().equals(
												AttributeTypeEnum.URL)) {
											String folder = AssetUtil
													.getDocBase(_ics,
															assettype, true,
															ad.getType());
											BlobObject blobObject = new BlobObjectImpl(
													blobid, folder, refs, null,
													_getMungoUrlAddress(
															assettype, Long
																	.valueOf(Long
																			.parseLong(id)),
															attribute));
											blobObject.setFilename(_givenName(blobid));
											blobObjects.add(blobObject);
										} else {
											IListBasic blobdata = blobManager
													.readBinaryData(blobid);
											if (null != blobdata
													&& blobdata.hasData()) {
												String filename = blobdata
														.getValue("urldata");
												String folder = AssetUtil
														.getDocBase(_ics,
																assettype,
																true, ad
																		.getType());
												BlobObject blobObject = new BlobObjectImpl(
														filename,
														folder,
														refs,
														null,
														_getMungoBlobsBlobAddress(blobid));
												blobObject.setFilename(_givenName(filename));
												blobObjects.add(blobObject);
												blobdata.flush();
											}

										}
									}
								}
								// A single blob is stored as one value only when the attribute is
								// single-valued. A multi-valued attribute with one blob, or any
								// attribute with zero blobs, gets a list.
								if (blobObjects.size() == 1 && singleValued) {
									aData = new AttributeDataImpl(assettype,
											subtype, attribute, ad.getType(),
											blobObjects.get(0));
									((AttributeDataImpl) aData)
											.setAttributeDef(ad);
								} else {
									aData = new AttributeDataImpl(assettype,
											subtype, attribute, ad.getType(),
											blobObjects);
									((AttributeDataImpl) aData)
											.setAttributeDef(ad);
								}

							} else {
								// Asset-type attributes carry a target type in their properties;
								// their values become AssetIdImpl objects instead of raw strings.
								String assetype = null;
								if (ad.getType().equals(
										AttributeTypeEnum.ASSET)
										&& ad.getProperties() != null) {
									assetype = ad.getProperties()
											.getAssetType();
								}
								// Exactly one row on a single-valued attribute gives a scalar
								// value. Zero rows, several rows, or a multi-valued attribute give
								// a list; for example, a multi-valued attribute with one row
								// yields a list of one.
								if (1 == num && singleValued) {
									if (assetype != null) {
										aData = new AttributeDataImpl(assettype,
												subtype, attribute, ad
														.getType(),
												new AssetIdImpl(
														assetype,
														Long
																.parseLong(attrList
																		.getValue("value"))));
										((AttributeDataImpl) aData)
												.setAttributeDef(ad);
									} else {
										aData = new AttributeDataImpl(assettype,
												subtype, attribute, ad
														.getType(), attrList
														.getValue("value"));
										((AttributeDataImpl) aData)
												.setAttributeDef(ad);
									}
								} else {
									/**
									 * list rows start from 1
									 */
									List values = new ArrayList();
									// Values are parsed row by row; an asset-reference value that
									// is not numeric throws NumberFormatException.
									for (int j = 0; j < attrList.numRows(); j++) {
										attrList.moveTo(j + 1);
										if (assetype != null) {
											values.add(new AssetIdImpl(assetype,
													Long
															.parseLong(attrList
																	.getValue("value"))));
										} else {
											values.add(attrList.getValue("value"));
										}
									}
									aData = new AttributeDataImpl(assettype,
											subtype, attribute, ad.getType(),
											values);
									((AttributeDataImpl) aData)
											.setAttributeDef(ad);
								}
							}
						}
						// Registers null under the per-asset list name once its values have been
						// consumed.
						_ics.RegisterList(listname, null);
						attributeData.add(aData);
					}
					// Sets the flex attributes first; the basic ones are then added on top by
					// _loadBasicAttributes.
					data.setAttributeData(attributeData);
				}
				// Basic attributes are loaded per asset through BulkAsset; with an empty basic
				// list this returns at once.
				_loadBasicAttributes(data, basicAttributes);
				assets.add(data);
			}
			return assets;
		} catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
	}

	/**
	 * Find existing AttributeDef in defs by name. Create new one via
	 * AssetUtil.getFlexAttributeDef if it does not exist
	 * 
	 * @param assettype
	 * @param defs
	 * @param name
	 * @return
	 */
	AttributeDef _findAndAppendAttributeDef(String assettype,
			List<AttributeDef> defs, String name) {
		// Scans the whole list without stopping, so when several definitions share the name the
		// last one wins.
		AttributeDef def = null;
		if (0 != defs.size() && null != name) {
			for (AttributeDef d : defs) {
				if (name.equals(d.getName())) {
					def = d;
				}
			}
		}
		if (null == def) {
			// On a miss, or when defs is empty or name is null, the definition is looked up and
			// appended to the caller's list, which mutates that cache.
			def = AssetUtil.getFlexAttributeDef(_ics, assettype, name);
			if (null != def) {
				defs.add(def);
			}
		}
		return def;
	}

	/**
	 * filter returnassets by subtype name
	 * 
	 * @param returnAssets,
	 *            the ilist contains flex asset ids
	 * @param assettype
	 * @param subtype
	 * @return
	 * @throws AssetAccessException
	 */
	private List<String> _filterBySubtype(IList returnAssets, String assettype,
			String subtype) throws AssetAccessException {
		List<String> ret = new ArrayList<String>();
		// Resolves the subtype name to its id once for all chunks.
		String subtypeid = AssetUtil.getSubtypeIdWithName(_ics, assettype,
				subtype);

		boolean flexparent = false;
		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(_ics);
		try {
			final IAssetManager manager = atm.locateAssetManager(assettype);
			// Flex group managers are matched on the group-template column; if the manager lookup
			// fails the error is logged and the plain template column is used.
			if (manager instanceof IFlexGroupManager) {
				flexparent = true;
			}
		} catch (AssetException e) {
			_logger.error(e);
		}

		if (null != returnAssets && returnAssets.hasData()) {
			List<String> ids = new ArrayList<String>();

			int numOfRows = returnAssets.numRows();
			// Rows are 1-based; a row without an assetid column adds nothing but still counts
			// toward the chunk boundary.
			for (int i = 1; i <= numOfRows; i++) {
				returnAssets.moveTo(i);
				try {
					ids.add(returnAssets.getValue("assetid"));
				} catch (NoSuchFieldException e) {
				}

				// Flushes every full chunk; for example, 1000 rows query at rows 500 and 1000, and
				// the final call gets an empty list and returns straight away.
				if (i % chunkSize == 0) {
					ret.addAll(_filterSubtypeQuery(assettype, subtypeid, ids,
							flexparent));
					ids = new ArrayList<String>();
				}
			}
			// Handles the partial last chunk, or all ids when there are fewer than chunkSize.
			ret.addAll(_filterSubtypeQuery(assettype, subtypeid, ids,
					flexparent));
		}
		return ret;
	}

	/**
	 * query the asset table for the given ids having the given subtype id
	 * 
	 * @param assettype
	 * @param subtypeid
	 * @param ids
	 * @param flexparent
	 * @return
	 */
	private List<String> _filterSubtypeQuery(String assettype,
			String subtypeid, List<String> ids, boolean flexparent) {
		List<String> ret = new ArrayList<String>();

		// An empty id list returns an empty result without issuing SQL.
		if (ids.size() == 0) {
			return ret;
		}

		StringBuilder query = new StringBuilder();
		// Produces SELECT id FROM <type> WHERE <template column>=<subtype id> AND id IN(?,...)
		// with one placeholder per id.
		query.append("SELECT id FROM ").append(assettype).append(" WHERE ");
		if (flexparent) {
			query.append(flexgrouptemplateid);
		} else {
			query.append(flextemplateid);
		}
        
        // Builds the comma-separated placeholders; for example, three ids give "?,?,?".
        StringBuilder s = new StringBuilder();
        boolean needComma = false;
        for(String id : ids) {
            if (needComma) {
                s.append(",");
            }
            else {
                needComma = true;
            }
            s.append("?");
        }

		query.append("=").append(subtypeid).append(" AND ").append("id").append(" IN(").append(s).append(")");

		// Each placeholder is declared as the id column of the type's table, so the parameters
		// below are bound as longs.
		PreparedStmt stmt = new PreparedStmt(query.toString(), Collections
				.singletonList(assettype));
        for (int i = 0; i < ids.size(); i++)
            stmt.setElement(i, assettype, "id");

		StatementParam param = stmt.newParam();
		for (int i = 0; i < ids.size(); i++)
			param.setLong(i, Long.parseLong(ids.get(i)));
		IList results = _ics.SQL(stmt, param, true);

		if (null != results && results.hasData()) {
			// Collects the matching ids as strings; rows without an id column are logged and
			// skipped.
			for (int i = 1; i <= results.numRows(); i++) {
				results.moveTo(i);
				try {
					ret.add(results.getValue("id"));
				} catch (NoSuchFieldException e) {
					_logger.error(e);
				}
			}
		}
		return ret;
	}

	/**
	 * Maps a true ascending flag to "ascending" and false to "descending", the strings used in the
	 * sort list's direction column.
	 */
	private String _getDirection(boolean _asc) {
		if (_asc) {
			return "ascending";
		} else {
			return "descending";
		}
	}

	/**
	 * Finds the row of the type's _Mungo table that belongs to this owner id and attribute, and
	 * addresses its urlvalue column by row id. Any lookup or SQL failure is logged and returns
	 * null.
	 */
	private BlobObject.BlobAddress _getMungoUrlAddress(String assettype, Long id,
			String attributename) {
		BlobObject.BlobAddress ret = null;
		try {
			final String tablename = assettype + "_Mungo";
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(_ics);
			String attributeType = AssetUtil.getAttributeType(_ics, assettype);

			IAttributeManager attributeManager = ((IAttributeManager) atm
					.locateAssetManager(attributeType));
			// Resolves the attribute name to its id through the attribute manager; a null id means
			// no query is made and the result is null.
			String attribteID = attributeManager.locate(attributename);

			if (null != attribteID) {

				StringBuilder sb = new StringBuilder();
				sb.append("select id from ").append(tablename);
				sb.append(" where cs_ownerid=? AND ").append("cs_attrid=?");

				PreparedStmt stmt = new PreparedStmt(sb.toString(), Collections
						.singletonList(tablename));
                stmt.setElement(0, tablename, "cs_ownerid");
                stmt.setElement(1, tablename, "cs_attrid");

				StatementParam param = stmt.newParam();
				param.setLong(0, id);
				param.setLong(1, Long.parseLong(attribteID));

				IList result = _ics.SQL(stmt, param, false);
				if (null != result && result.hasData()) {
					// Reads the id from the result's current row, so only one address is built
					// even if several rows match.
					String blobid = result.getValue("id");
					ret = new BlobAddressImpl(assettype + "_Mungo",
							"id", Long.parseLong(blobid), "urlvalue");
				}
			}
		} catch (AssetException e) {
			_logger.error(e);
		} catch (AssetAccessException e) {
			_logger.error(e);
		} catch (NoSuchFieldException e) {
			_logger.error(e);
		}
		return ret;
	}

	/**
	 * The name a file (of a url or blob attribute) was given: its upload's name without the row id
	 * that the save put before it; the file itself is read through the blob address.
	 */
	private static String _givenName(String upload) {
		return null == upload ? null : upload.replaceFirst("^\\d+_", "");
	}

	/**
	 * Addresses the urldata column of the MungoBlobs row with the given blob id.
	 */
	private BlobObject.BlobAddress _getMungoBlobsBlobAddress(Object blobid) {
		return new BlobAddressImpl("MungoBlobs", "id",
				blobid, "urldata");
	}

	/**
	 * Loads the asset through BulkAsset to read its metadata attributes, then copies each
	 * requested one into the given data object; a load that returns null raises
	 * AssetAccessException.
	 */
	private void _loadBasicAttributes(MutableAssetData assetdata,
			List<String> attributes) throws AssetAccessException {
		if (null == attributes || attributes.size() == 0) {
			return;
		}

		AssetId id = assetdata.getAssetId();
		String subtype = AssetUtil.getSubtype(_ics, id);

		IAsset asset = (IAsset) BulkAsset.Load(_ics,
				Long.valueOf(assetdata.getAssetId().getId()), null, false,
				assetdata.getAssetId().getType(),
				Integer.valueOf(2), 3);

		if (null == asset) {
			throw new AssetAccessException("failed to load asset " + id);
		}

		AssetData data = _getAssetDataFromAsset(asset, subtype, false,
				attributes, true, false, new ArrayList<String>(), true);

		for (String attribute : attributes) {
			assetdata.addAttributeData(data.getAttributeData(attribute));
		}
	}

	private void _loadFlexAttributes(MutableAssetData assetdata,
			List<String> attributes, boolean immediateonly)
			throws AssetAccessException {

		// Returns early only when there are no names and inherited attributes are excluded; with
		// immediateonly false, inherited flex attributes are loaded even without requested names.
		if ((null == attributes || attributes.size() == 0) && immediateonly) {

			return;
		}

		AssetId id = assetdata.getAssetId();
		String subtype = AssetUtil.getSubtype(_ics, id);
		IAssetSet assetset = new AssetSet(_ics);
		try {
			// Builds a one-asset set; the id is passed as its decimal string.
			assetset.setSingleAsset(id.getType(), "" + id.getId());
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
		// No sort, start 0 and count 0, so the single asset is read with no paging.
		List data = _getAssetsDataFromAssetSet(assetset, id.getType(), subtype,
				attributes, Collections.<SortOrder> emptyList(), 0, 0,
				immediateonly);

		if (null != data && data.size() > 0) {
			// Copies every attribute of the first returned asset into the caller's data.
			for (AttributeData d : ((MutableAssetData) data.get(0))
					.getAttributeData()) {
				assetdata.removeAttributeData(d.getAttributeName());
				assetdata.addAttributeData(d);
			}
		}
	}

}

/*
 * Runs a saved ContentQuery asset as a search and returns each hit as an AssetResultRow. A query
 * given by name is first resolved to an asset id through an AssetDataManager name lookup, then
 * handled like a query given by id. Executing by id loads the asset, stores it and the resolved
 * list size in instance fields, and builds SearchCriteria from the asset's JSON "urlquery"
 * attribute and the site id. It then calls the SearchService with that size and an optional single
 * sort order. Every search hit is copied field by field into a result row keyed by its "AssetType"
 * and "id" values.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.AssetResultRow;
import com.ralbevex.assetapi.query.AssetResultRowImpl;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.realtime.util.Util;
import com.ralbevex.search.query.SortOrderImpl;
import com.ralbevex.search.util.SearchUtils;
import com.ralbevex.services.SearchService;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.beans.search.SearchCriteria;
import com.ralbevex.services.exception.ServiceException;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.javatools.annotations.Exported;

import org.apache.commons.lang3.StringUtils;

/**
 * This manager facilitates execution of ContentQuery type AMAssets. The
 * SearchService is used for ContentQuery execution.
 * 
 */
@Exported
public class ContentQueryManagerImpl implements ContentQueryManager {

	/**
	 * Used when neither the caller nor the asset supplies a list size, and also when the resolved
	 * size is zero or negative.
	 */
	public final static Integer DEFAULT_LIST_SIZE = 100; // 100 is just a default default. 

	/**
	 * The asset type used both for the name lookup query and when loading the asset by id.
	 */
	private static final String CQ_ASSET_TYPE = "ContentQuery";
	/**
	 * Index field names read from every search hit; the "id" and "AssetType" values together
	 * rebuild the hit's AssetId.
	 */
	private static final String CQ_ATTR_ID = "id";
	private static final String CQ_ATTR_ASSET_TYPE = "AssetType";
	/**
	 * Attribute names read from the ContentQuery asset: urlquery holds the JSON search criteria,
	 * and the other three hold defaults that non-blank or non-null caller arguments override.
	 */
	private static final String CQ_ATTR_URL_QUERY = "urlquery";
	private static final String CQ_ATTR_SORT_FIELD = "sortfield";
	private static final String CQ_ATTR_SORT_ORDER = "sortorder";
	private static final String CQ_ATTR_LIST_SIZE = "listsize";

	private final ICS _ics;
	private final Session currentSession;

	/**
	 * Per-call state, overwritten on every execute by id and read by setListSize and
	 * _createSortOrderList during that same call.
	 */
	private Integer listSize;
	private AMAsset contentQueryAsset;

	public ContentQueryManagerImpl(ICS ics) {
		this._ics = ics;
		// During construction currentSession is still null when _getSession reads it, so the
		// session always comes from SessionFactory here and is reused afterwards.
		this.currentSession = _getSession();
	}

	public List<AssetResultRow> execute(String contentQueryName, String siteName) throws AssetAccessException {
		// Passing nulls makes list size, sort field and sort order all fall back to the asset's
		// own attribute values.
		return execute(contentQueryName, siteName, null, null, null);
	}

	@Override
	public List<AssetResultRow> execute(String contentQueryName, String siteName, Integer listSize,
										String sortField, String sortOrder) throws AssetAccessException {

		AssetData contentQueryAssetData = _getCQAssetData(contentQueryName);

		// The asset found by name is loaded again by its id in the delegated call.
		return execute(contentQueryAssetData.getAssetId().getId(), siteName, listSize, sortField, sortOrder);
	}

	private AssetData _getCQAssetData(String contentQueryName) throws AssetAccessException {
		Condition c1 = ConditionFactory.createCondition("name", OpTypeEnum.EQUALS, contentQueryName);

		Query q = new SimpleQuery(CQ_ASSET_TYPE, null, c1, null);
		AssetData assetData = null;
		// Only the first asset returned for the name is used; an empty result throws
		// AssetAccessException instead of returning null.
		final Iterator<AssetData> assetDataIterator = _getAssetDataManager().read(q).iterator();
		if (assetDataIterator.hasNext()) {
			assetData = assetDataIterator.next();
			return assetData;

		} else {
			throw new AssetAccessException("No Content Query Asset by name: " + contentQueryName);
		}
	}

	public List<AssetResultRow> execute(long contentQueryId, String siteName) throws AssetAccessException {
		return execute(contentQueryId, siteName, null, null, null);
	}

	@Override
	public List<AssetResultRow> execute(long contentQueryId, String siteName, Integer listSize,
										String sortField, String sortOrder) throws AssetAccessException {

		// The asset must be stored before setListSize and _createSortOrderList run, because both
		// read their fallback values from it.
		setContentQueryAsset(_loadContentQueryAsset(contentQueryId));
		setListSize(listSize);

		String jsonQuery = contentQueryAsset.Get(CQ_ATTR_URL_QUERY);

		Long siteId = Util.getSiteId(_ics, siteName);

		SearchCriteria sc = SearchUtils.buildSearchCriteriaFromJson(jsonQuery, siteId);

		List<ResultRow> searchResults = null;
		try {
			// A ServiceException is wrapped so callers only ever handle AssetAccessException.
			searchResults = _getSearchService().search(
					sc,
					getListSize(),
					_createSortOrderList(sortField, sortOrder));
		} catch (ServiceException e) {
			throw new AssetAccessException(e);
		}

		return _transformToAssetResultRows(searchResults);
	}

	/**
	 * Blank arguments fall back to the asset's sortfield and sortorder attributes; a null return
	 * means no sorting is requested from the search.
	 */
	private List<SortOrder> _createSortOrderList(String sortField, String sortOrder) {
		if (StringUtils.isBlank(sortField)) {
			sortField = contentQueryAsset.Get(CQ_ATTR_SORT_FIELD);
		}
		if (StringUtils.isBlank(sortOrder)) {
			sortOrder = contentQueryAsset.Get(CQ_ATTR_SORT_ORDER);
		}

		List<SortOrder> sortOrderList = null;
		if (StringUtils.isNotBlank(sortField)) {

			sortOrderList = new ArrayList<SortOrder>();
			boolean isAscending = false;
			// Trimmed, lower-cased text starting with "asc" means ascending, so " ASCENDING "
			// sorts ascending while "desc", "up" or blank all sort descending.
			if (StringUtils.isNotBlank(sortOrder) && sortOrder.toLowerCase().trim().startsWith("asc")) {
				isAscending = true;
			}
			sortOrderList.add(new SortOrderImpl(sortField, isAscending));
		}
		return sortOrderList;
	}

	private List<AssetResultRow> _transformToAssetResultRows(List<ResultRow> resultRows)
			throws AssetAccessException {
		List<AssetResultRow> assetResultRows = new ArrayList<AssetResultRow>();

		// A null search result gives an empty list, so callers never receive null.
		if (null == resultRows) {
			return assetResultRows;
		}

		for (ResultRow resultRow : resultRows) {
			assetResultRows.add(_createAssetResultRow(resultRow));
		}

		return assetResultRows;
	}

	private AssetResultRow _createAssetResultRow(ResultRow resultRow) throws AssetAccessException {
		// A hit whose "id" value is not numeric makes Long.parseLong throw NumberFormatException.
		String id = resultRow.getIndexData(CQ_ATTR_ID).getData();
		String assetType = resultRow.getIndexData(CQ_ATTR_ASSET_TYPE).getData();

		AssetResultRowImpl assetResultRow = new AssetResultRowImpl(
				new AssetIdImpl(assetType, Long.parseLong(id)),
				new ArrayList<String>(resultRow.getFieldNames()));

		for (String fieldName : resultRow.getFieldNames()) {
			String fieldValue = resultRow.getIndexData(fieldName).getData();
			assetResultRow.setValue(fieldName, fieldValue);
		}
		return assetResultRow;
	}

	private AMAsset _loadContentQueryAsset(Long assetId) {
		return (AMAsset) Asset.Load(_ics, assetId, null, false, CQ_ASSET_TYPE);
	}

	/**
	 * Resolution order is caller value, then the asset's listsize attribute, then
	 * DEFAULT_LIST_SIZE. For example, null with listsize "25" gives 25, while an explicit -3 gives
	 * 100.
	 */
	private void setListSize(Integer listSize) {
		if (null == listSize) {
			String contentQueryListSize = contentQueryAsset.Get(CQ_ATTR_LIST_SIZE);

			// An empty attribute gives the default; any other text is parsed, and non-numeric text
			// throws NumberFormatException.
			if (!"".equalsIgnoreCase(contentQueryListSize)) {
				listSize = Integer.parseInt(contentQueryListSize);
			} else {
				listSize = DEFAULT_LIST_SIZE;
			}
		}
		if (listSize <= 0){
			listSize = DEFAULT_LIST_SIZE;
		}
		this.listSize = listSize;
	}

	private Integer getListSize() {
		return listSize;
	}

	private void setContentQueryAsset(AMAsset amAsset) {
		this.contentQueryAsset = amAsset;
	}

	/**
	 * Returns the cached session once the constructor has stored it; the managers below are looked
	 * up from it on every call.
	 */
	private Session _getSession() {
		if (null != currentSession) {
			return currentSession;
		}
		return SessionFactory.getSession(_ics);
	}

	private ServicesManager _getServicesManager() {
		return (ServicesManager)_getSession().getManager(ServicesManager.class.getName());
	}

	private SearchService _getSearchService() {
		return _getServicesManager().getSearchService();
	}

	private AssetDataManager _getAssetDataManager() {
		return (AssetDataManager)_getSession().getManager(AssetDataManager.class.getName());
	}
}

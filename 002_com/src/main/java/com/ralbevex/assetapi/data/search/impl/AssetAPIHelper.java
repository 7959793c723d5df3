/*
 * Wraps the CS search API for one index. Construction picks an index name from an asset type,
 * falling back to the global index when the type has no enabled or paused asset index, then loads
 * that index's metadata and throws if none exists. Later calls read field lists from that
 * metadata, run queries through the engine the metadata names, and build query expressions and
 * sort orders. Every context lookup goes through the one ICSProvider held by each instance. It
 * also resolves site ids by name or from the session, and maps an asset type and subtype name to
 * the subtype's definition id.
 */
package com.ralbevex.assetapi.data.search.impl;

import COM.AldeNo.CS.ICSProvider;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.query.QueryExpressionImpl;
import com.ralbevex.search.query.SortOrderImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.IndexSourceConfigImpl;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.BaseFlexDefManager;
import com.zalralix.gator.common.BaseFlexManager;
import com.zalralix.gator.page.PageDefinitionManager;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AssetAPIHelper {
	private static final String DEFAULT_GLOBAL_INDEX_NAME = "Global";
	private static final String ASSET_TYPE_PAGE = "Page";
	private final ICSProvider provider = ICSProvider.newProvider();
	private final String indexName;
	private final IndexSourceMetadata indexMetadata;

	private AssetAPIHelper(final String assetType)
			throws IndexSourceException {
		// A null, empty or whitespace-only assetType becomes the global index name.
		final String indexName = (String) StringUtils.defaultIfBlank(assetType,
				DEFAULT_GLOBAL_INDEX_NAME);
		this.indexName = setIndexNameIfEnabled(indexName);
		// Must run after indexName is assigned, because the metadata lookup reads this.indexName,
		// the resolved name, rather than its parameter.
		this.indexMetadata = setIndexMetadataIfExists(indexName);
	}

	static AssetAPIHelper newGlobalInstance() throws IndexSourceException {
		return new AssetAPIHelper(DEFAULT_GLOBAL_INDEX_NAME);
	}

	static AssetAPIHelper newInstance(final String assetType)
			throws IndexSourceException {
		return new AssetAPIHelper(assetType);
	}

	/**
	 * Looks up configuration under the already resolved this.indexName; the parameter only feeds
	 * the error message. Example: a type whose index is disabled resolves to Global, so Global's
	 * metadata is loaded, but a null result would name the requested type.
	 */
	private IndexSourceMetadata setIndexMetadataIfExists(
			final String indexName) throws IndexSourceException {
		final IndexSourceMetadata indexMetadata = new IndexSourceConfigImpl(
				provider.getContext()).getConfiguration(this.indexName);
		if (indexMetadata == null) {
			throw new IndexSourceException("Index: " + indexName + " not found");
		}
		return indexMetadata;
	}

	/**
	 * Returns the trimmed name when the type has an enabled or paused index, otherwise Global. The
	 * Global check and the index lookup use the untrimmed value, so " Global " is not treated as
	 * Global and goes through the lookup.
	 */
	private String setIndexNameIfEnabled(final String assetType) {
		String name = StringUtils.trim(assetType);

		final boolean globalIndex = DEFAULT_GLOBAL_INDEX_NAME.equals(assetType);

		if (!globalIndex) {
			final boolean searchEnabled = isAssetTypeIndexEnabled(assetType);
			if (!searchEnabled) {
				name = DEFAULT_GLOBAL_INDEX_NAME;
			}
		}
		return name;
	}

	/**
	 * A missing configuration counts as disabled. PAUSED counts as enabled, so a paused index
	 * still receives queries; any other status sends the caller to the global index.
	 */
	private boolean isAssetTypeIndexEnabled(final String assetType) {
		final AssetIndexSourceMetadata assetIndexSourceMetadata = AssetIndexSourceMetadata.class
				.cast(new AssetIndexSourceConfigImpl(provider.getContext())
						.getConfiguration(assetType));
		if (assetIndexSourceMetadata == null) {
			return false;
		}
		final AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status = assetIndexSourceMetadata
				.getAssetTypeIndexStatus(assetType, null);
		return (status == AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED || status == AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.PAUSED);
	}

	List<String> getSortableFields() {
		return indexMetadata.getSortableFields();
	}

	String getDefaultSearchField() {
		return indexMetadata.getDefaultSearchField();
	}

	/**
	 * Reads the session variable pubid from the current context and returns whatever the session
	 * holds.
	 */
	String getSiteIdFromSession() {
		return provider.getContext().GetSSVar("pubid");
	}

	Set<String> getIndexedFields() {
		return indexMetadata.getFieldNames();
	}

	/**
	 * Each call builds a new engine config and looks up the engine named by the index metadata,
	 * then searches only the single resolved index.
	 */
	SearchResult<ResultRow> search(final QueryExpression expression)
			throws SearchEngineException {

		final String engineName = indexMetadata.getSearchEngineName();

		final SearchEngineConfig engConfig = new SearchEngineConfigImpl(
				provider.getContext());

		final SearchEngine engine = engConfig.getEngine(engineName);

		return engine.search(Collections.singletonList(indexName), expression);
	}

	/**
	 * Returns null when no publication with that name loads, so callers must treat null as an
	 * unknown site.
	 */
	String getSiteId(final String siteName) {
		final Publication p = Publication.Load(provider.getContext(), "name",
				siteName);
		if (p == null) {
			return null;
		}
		return p.getId();
	}

	public boolean hasNext(final SearchResult<ResultRow> searchResult) {
		return searchResult.hasNext();
	}

	public SortOrder newSortOrder(final String sortField, final boolean ascending) {
		return new SortOrderImpl(sortField, ascending);
	}

	public ResultRow next(final SearchResult<ResultRow> searchResult) {
		return searchResult.next();
	}

	/**
	 * Returns null rather than throwing when the row, the field name or the field's data is
	 * missing.
	 */
	public String getResultData(final ResultRow result, final String field) {
		if (result == null) {
			return null;
		}
		if (field == null) {
			return null;
		}
		final IndexData data = result.getIndexData(field);
		if (data == null) {
			return null;
		}
		return data.getData();
	}

	/**
	 * With one value the expression holds that value directly; with more, all values are gathered
	 * in call order, value first, and passed as a list argument. The negation variant below
	 * follows the same rule and passes negate through.
	 */
	public QueryExpression newQueryExpression(final String field,
			final Operation operation, final String value,
			final String... moreValues) {
		if (moreValues.length == 0) {
			return new QueryExpressionImpl(field, operation, value);
		}
		final List<Object> listOfValues = new ArrayList<Object>();
		listOfValues.add(value);
		listOfValues.addAll(Arrays.asList(moreValues));
		return new QueryExpressionImpl(field, operation,
				Arrays.asList(listOfValues));
	}

	public QueryExpression newQueryExpressionWithNegation(final String field,
			final Operation operation, final boolean negate,
			final String value, final String... moreValues) {
		if (moreValues.length == 0) {
			return new QueryExpressionImpl(field, operation, value, negate);
		}
		final List<Object> listOfValues = new ArrayList<Object>();
		listOfValues.add(value);
		listOfValues.addAll(Arrays.asList(moreValues));
		return new QueryExpressionImpl(field, operation,
				Arrays.asList(listOfValues), negate);
	}

	/**
	 * Resolves the id of the definition named subtype for the asset type, or returns null. Null
	 * also comes back for blank input, types for which AssetUtil.isAMAsset is true, types that are
	 * not complex, and types whose manager or definition manager is not a flex manager. Page is
	 * checked before the complex-type test because its definitions live under PageDefinition
	 * rather than a template type.
	 */
	public String getSubtypeId(final String type, final String subtype)
			throws AssetException, AssetAccessException {
		final ICS ics = provider.getContext();
		if (StringUtils.isBlank(type) || StringUtils.isBlank(subtype)) {
			return null;
		}

		final boolean isAMAsset = AssetUtil.isAMAsset(ics, type);
		if (isAMAsset) {
			return null;
		}

		final IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);

		if (ASSET_TYPE_PAGE.equals(type)) {
			// Page asset type has a PageDefinition
			final String defType = "PageDefinition";
			final PageDefinitionManager defManager = PageDefinitionManager.class
					.cast(atm.locateAssetManager(defType));

			return defManager.loadType(subtype);
		}

		final boolean isComplexAssettype = AssetUtil.isComplexAsset(ics, type);
		if (!isComplexAssettype) {
			return null;
		}

		final IAssetManager mgr = atm.locateAssetManager(type);
		final boolean isFlexManager = BaseFlexManager.class.isInstance(mgr);
		if (!isFlexManager) {
			return null;
		}

		final BaseFlexManager manager = BaseFlexManager.class.cast(mgr);
		// The flex manager names the asset type that holds its definitions; that type's manager
		// performs the subtype lookup.
		final String defType = manager.getTemplateType();

		final IAssetManager defMgr = atm.locateAssetManager(defType);
		final boolean isFlexDefManager = BaseFlexDefManager.class
				.isInstance(defMgr);
		if (!isFlexDefManager) {
			return null;
		}

		final BaseFlexDefManager defManager = (BaseFlexDefManager) BaseFlexDefManager.class
				.cast(defMgr);

		return defManager.loadType(subtype);
	}

}

/*
 * Copies the two recommendation-specific attributes, eg_sort and eg_rules, from AssetData onto a
 * RecommendationInstance as sort specifications and rule lists. _getSpecialAttributes reports
 * these names, and _populateSpecialAttributes fills them after casting the target IAsset to
 * RecommendationInstance. When an attribute is present and carries list data, its target
 * collection is cleared and rebuilt from the rows; an absent attribute leaves the existing
 * collection untouched. Rows with missing keys or null values are skipped one by one rather than
 * failing the whole write.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.engage.recommendation.AssetSort;
import com.ralbevex.engage.recommendation.DynamicQueryList;
import com.ralbevex.engage.recommendation.ListTypeEnum;
import com.ralbevex.engage.recommendation.RecommendationList;
import com.ralbevex.engage.recommendation.RelatedItemsList;
import com.ralbevex.engage.recommendation.SortDirection;
import com.ralbevex.engage.recommendation.StaticList;
import com.ralbevex.engage.recommendation.StaticQueryList;
import com.ralbevex.engage.recommendation.TemplateBasedList;
import com.ralbevex.engage.recommendation.impl.RecommendationInstance;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Write strategy for recommendation assets
 * 
 *
 */
@Exported
public class RecommendationWriteStrategy extends
		AbstractSpecialAssetTypeWriteStrategy {

	/**
	 * One static list shared by every instance; Arrays.asList gives a fixed-size list, so adding
	 * or removing names throws.
	 */
	private static List<String> thisSpecialAttributes = Arrays.asList("eg_sort",
			"eg_rules");

	public RecommendationWriteStrategy(ICS ics) {
		super(ics);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.AbstractSpecialAssetTypeWriteStrategy#_getSpecialAttributes()
	 */
	@Override
	protected List<String> _getSpecialAttributes() {
		return thisSpecialAttributes;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.AbstractSpecialAssetTypeWriteStrategy#_populateSpecialAttributes(com.zalralix.xcelerate.interfaces.IAsset, com.ralbevex.assetapi.data.AssetData)
	 */
	@Override
	protected void _populateSpecialAttributes(IAsset ret, AssetData data)
			throws AssetAccessException {
		// The cast throws ClassCastException if the asset is not a RecommendationInstance; sort
		// specs and rules are filled independently of each other.
		_populateSortSpecs((RecommendationInstance) ret, data);
		_populateRules((RecommendationInstance) ret, data);

	}

	private void _populateSortSpecs(RecommendationInstance rec, AssetData data) {
		final AttributeData attrsData = data.getAttributeData("eg_sort");
		// A missing eg_sort attribute returns before clearing, so the existing sort specification
		// stays as it was.
		if (null == rec || null == attrsData) {
			return;
		}
		final List<Map<String, AttributeData>> mList = attrsData
				.getDataAsList();
		if (null == mList) {
			return;
		}
		// Clearing happens only once list data is confirmed, so an empty list removes every
		// existing sort entry.
		rec.getSortSpecification().clear();
		for (final Map<String, AttributeData> mMap : mList) {
			final AttributeData attrnameData = mMap.get("attrname");
			final AttributeData attrtypeData = mMap.get("attrtype");
			final AttributeData dirData = mMap.get("dir");
			// Each row needs attrname, attrtype and dir; a row lacking any of them, or holding a
			// null value, is dropped.
			if (attrnameData == null || attrtypeData == null || dirData == null) {
				continue;
			}
			final String attrname = (String) attrnameData.getData();
			final String attrtype = (String) attrtypeData.getData();
			final String dir = (String) dirData.getData();
			if (null == attrname || null == attrtype || null == dir) {
				continue;
			}
			final AssetSort sort = new AssetSort(attrtype, attrname, SortDirection.DESC
					.equals(dir) ? SortDirection.DESC : SortDirection.ASC);
			rec.getSortSpecification().add(sort);
		}
	}

	private void _populateRules(RecommendationInstance rec, AssetData data) {
		final AttributeData attrsData = data.getAttributeData("eg_rules");
		if (null == rec || null == attrsData) {
			return;
		}
		final List<Map<String, AttributeData>> mList = attrsData
				.getDataAsList();
		if (null == mList) {
			return;
		}
		// The same replace rule applies to rules: a present eg_rules list wipes all existing rules
		// first.
		rec.getAllRules().clear();
		for (final Map<String, AttributeData> mMap : mList) {
			final AttributeData segData = mMap.get("segid");
			final AttributeData typeData = mMap.get("listtype");
			if (null == segData || null == typeData) {
				continue;
			}
			// segid must hold a Long and listtype a ListTypeEnum; values of any other class throw
			// ClassCastException.
			final Long segId = (Long) segData.getData();
			final ListTypeEnum listType = (ListTypeEnum) typeData.getData();
			if (null == segId || null == listType) {
				continue;
			}
			// Each list type needs its own keys: DYNAMIC_QUERY a query, RELATED_ITEMS an
			// assocname, STATIC a listassetid and assocname, STATIC_QUERY all three,
			// TEMPLATE_BASED a templateid.
			RecommendationList list = null;
			if (ListTypeEnum.DYNAMIC_QUERY.equals(listType)) {
				final AttributeData queryData = mMap.get("query");
				if (null == queryData) {
					continue;
				}
				final String query = (String) queryData.getData();
				if (null == query) {
					continue;
				}
				list = new DynamicQueryList(query);

			} else if (ListTypeEnum.RELATED_ITEMS.equals(listType)) {
				final AttributeData assocData = mMap.get("assocname");
				if (null == assocData) {
					continue;
				}
				final String assoc = (String) assocData.getData();
				if (null == assoc) {
					continue;
				}
				list = new RelatedItemsList(assoc);

			} else if (ListTypeEnum.STATIC.equals(listType)) {
				final AttributeData listIdData = mMap.get("listassetid");
				final AttributeData assocData = mMap.get("assocname");
				if (null == listIdData || null == assocData) {
					continue;
				}
				final AssetId listId = (AssetId) listIdData.getData();
				final String assoc = (String) assocData.getData();
				if (null == listId || null == assoc) {
					continue;
				}
				list = new StaticList(listId, assoc);

			} else if (ListTypeEnum.STATIC_QUERY.equals(listType)) {
				final AttributeData listIdData = mMap.get("listassetid");
				final AttributeData assocData = mMap.get("assocname");
				final AttributeData queryData = mMap.get("query");
				if (null == listIdData || null == assocData || null == queryData) {
					continue;
				}
				final AssetId listId = (AssetId) listIdData.getData();
				final String assoc = (String) assocData.getData();
				final String query = (String) queryData.getData();
				if (null == listId || null == assoc || null == query) {
					continue;
				}
				// The constructor takes the query first, then the list asset id and association
				// name.
				list = new StaticQueryList(query, listId, assoc);

			} else if (ListTypeEnum.TEMPLATE_BASED.equals(listType)) {
				final AttributeData templIdData = mMap.get("templateid");
				if (null == templIdData) {
					continue;
				}
				final AssetId templateId = (AssetId) templIdData.getData();
				if (null == templateId) {
					continue;
				}
				// Only the numeric id of the template AssetId is kept; its type is not passed on.
				list = new TemplateBasedList(templateId.getId());
			} else {
				// A list type not handled above skips the row.
				continue;
			}
			// A rule without ratings data, or whose ratings are not list data, is skipped after
			// its list was built.
			final AttributeData ratingsData = mMap.get("ratings");
			if (null == ratingsData) {
				continue;
			}
			final List<Map<String, AttributeData>> rList = ratingsData
					.getDataAsList();
			if (null == rList) {
				continue;
			}
			for (final Map<String, AttributeData> rMap : rList) {
				final AttributeData assetIdData = rMap.get("assetid");
				final AttributeData ratingData = rMap.get("rating");
				if (null == assetIdData || null == ratingData) {
					continue;
				}
				final AssetId assetId = (AssetId) assetIdData.getData();
				final Integer rating = (Integer) ratingData.getData();
				if (null == assetId || null == rating) {
					continue;
				}
				// Ratings are keyed by asset id, so a repeated asset id keeps the rating of its
				// last row.
				list.getRatingOverrides().put(assetId, rating);
			}

		}
	}

}

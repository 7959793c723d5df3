/*
 * Defines reporting queries over logged asset activity and publishing. Many methods filter by a
 * start and end Date window and take an immediateOnly flag. They answer with a list of AssetIds, a
 * single count, or a map from a name to a count. Richer results come back as AssetStatistics
 * records per asset and PubSessionStatics per publishing session.
 */
package com.ralbevex.assetapi.query;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Date;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * PUBLISHABLE and HELD are the outer keys of the map from getPublishableHeldAssets, whose inner
 * map groups AssetIds by PubTargetInfo; it is the only method here declared to throw Exception.
 * Interface constants are implicitly public static final, so implementations and callers share the
 * same key strings. getEditedCountForUser, getTopAssetsCount and getContributionCounts take
 * createdDate as a String beside the Date bounds. The getTopUser methods take a topN limit and
 * userIds as one String, and return user-to-count maps.
 */
@Exported
public interface AssetStatisticsSearcher {
	/**
	 * Publishable state key
	 */
	static final String PUBLISHABLE = "publishable";

	/**
	 * Held state key
	 */
	static final String HELD = "held";

	/**
	 * Gets the count of all assets of a given type.
	 *
	 * @param assetType asset type for which the count is needed.
	 * @param immediateOnly whether to return for immediate children only
	 * @return Count of all assets of a given type
	 */
	public int assetsCount(final String assetType, final boolean immediateOnly);

	/**
	 * Gets assets that are checked out for the given user.
	 *
	 * @param userName user within a checked out asset list is to be obtained
	 * @return collection of checked out asset IDs
	 */
	public List<AssetId> getCheckedOutAssets(final String userName);

	/**
	 * Gets assets that are checked out for a user between start and end dates.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param userName user within a checked out asset list is to be obtained
	 * @return the asset IDs
	 */
	public List<AssetId> getCheckedOutAssets(final Date start, final Date end, final String userName);

	/**
	 * Gets a list of assets that were taken through the workflow, filter by time and workflow membership.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param membership workflow membership filter
	 * @param immediateOnly whether to return for immediate children only
	 * @return workflow assets
	 */
	public List<AssetId> getWorkflowAssetsHistory(final Date start, final Date end, final String membership,
	                                              final boolean immediateOnly);

	/**
	 * Get all assets that are publishable or held, grouped together by target.
	 *
	 * @param memberinfo user membership info
	 * @return map of publishable and held assets keyed by state
	 * @exception Exception
	 */
	public Map<String, Map<PubTargetInfo, List<AssetId>>> getPublishableHeldAssets(final String memberinfo)
			throws Exception;

	/**
	 * Gets the publishing history data.
	 *
	 * @param memberInfo user membership info
	 * @return list of pubsession aggregates with totals
	 */
	public List<PubSessionStatics> getPublishingHistory(final String memberInfo);

	/**
	 * Gets Assets edited since a specific date by a specific user.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param editorId user ID.
	 * @param immediateOnly whether to return for immediate children only
	 * @return Asset list
	 */
	public List<AssetId> getEditedAssets(final Date start, final Date end, final String editorId,
	                                     final boolean immediateOnly);

	/**
	 * Gets Assets edited since a specific date by a specific user.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param assetType asset type for which the list is needed.
	 * @param editorId user ID.
	 * @param immediateOnly whether to return for immediate children only
	 * @return Asset list
	 */
	public List<AssetId> getEditedAssets(final Date start, final Date end, final String assetType,
	                                     final String editorId, final boolean immediateOnly);

	/**
	 * Gets the Assets created in a specific time period.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param creatorId user ID.
	 * @param immediateOnly whether to return for immediate children only
	 * @return Asset list
	 */
	public List<AssetId> getCreatedAssets(final Date start, final Date end, final String creatorId,
	                                      final boolean immediateOnly);

	/**
	 * Gets the Assets created in a specific time period.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param assetType asset type for which the list is needed.
	 * @param creatorId user ID.
	 * @param immediateOnly whether to return for immediate children only
	 * @return Asset list
	 */
	public List<AssetId> getCreatedAssets(final Date start, final Date end, final String assetType,
	                                      final String creatorId, final boolean immediateOnly);

	/**
	 * Gets the edit count for a user between specified dates.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param createdDate date before which assets are selected
	 * @param editorId user ID.
	 * @param immediateOnly whether to return for immediate children only
	 * @return number of assets edited
	 */
	public int getEditedCountForUser(final Date start, final Date end, final String createdDate, final String editorId,
	                                 final boolean immediateOnly);

	/**
	 * Gets the created count for a user between specified dates, per asset type.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param assetType asset type for which the count is needed.
	 * @param creatorId user ID.
	 * @param immediateOnly whether to return for immediate children only
	 * @return number of assets created
	 */
	public int getCreatedCountForUser(final Date start, final Date end, final String assetType,
	                                  final String creatorId, final boolean immediateOnly);

	/**
	 * Gets the top N number of users in terms of number of assets edited, filter by date.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param topN the top N users to return.
	 * @param userIds user IDs
	 * @param immediateOnly whether to return for immediate children only
	 * @return user count edited
	 */
	public Map<String, Integer> getTopUserEdits(final Date start, final Date end, final int topN, final String userIds,
	                                            final boolean immediateOnly);

	/**
	 * Gets the top N number of users in terms of number of assets contributed, filter by date.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param topN the top N users to return.
	 * @param userIds user IDs
	 * @param immediateOnly whether to return for immediate children only
	 * @return user contribution count
	 */
	public Map<String, Integer> getTopUserContribution(final Date start, final Date end, final int topN,
	                                                   final String userIds, final boolean immediateOnly);

	/**
	 * Gets the contribution count for a user between specified dates, per asset type.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param assetType asset type for which the count is needed.
	 * @param contributorId user ID.
	 * @param immediateOnly whether to return for immediate children only
	 * @return count of asset contributions
	 */
	public int getContributionCountForUser(final Date start, final Date end, final String assetType,
	                                       final String contributorId, final boolean immediateOnly);

	/**
	 * Gets the top N number of users in terms of number of assets created, filter by date.
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param topN the top N users to return.
	 * @param userIds user IDs
	 * @param immediateOnly whether to return for immediate children only
	 * @return user count created
	 */
	public Map<String, Integer> getTopUserCreates(final Date start, final Date end, final int topN,
	                                              final String userIds, final boolean immediateOnly);

	/**
	 * Gets all statistics data for a particular Asset.
	 *
	 * @param assetId the asset
	 * @param userId user ID.
	 * @return the asset statics
	 */
	public List<AssetStatistics> getAssetStatics(final AssetId assetId, final String userId);

	/**
	 * Gets all statistics data for a list of Assets.
	 *
	 * @param assetIds the assets
	 * @return map of asset statics keyed by asset Ids
	 */
	public Map<AssetId, List<AssetStatistics>> getAssetsStatics(final List<AssetId> assetIds);

	/**
	 * Gets the placed pages.
	 *
	 * @param pubtarget publishing target
	 * @return the placed pages info
	 */
	public List<AssetId> getPlacedPages(final String pubtarget);

	/**
	 * Gets the unplaced pages.
	 *
	 * @param pubtarget publishing target
	 * @return the unplaced pages
	 */
	public List<AssetId> getUnplacedPages(final String pubtarget);

	/**
	 * Get all the Keywords in the site
	 *
	 * @param site the site
	 * @return Map<k,v>, k:keyword, v:count.
	 */
	public Map<String, Integer> getTagsCount(final String site);

	/**
	 * Gets the top assets counts
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param createdDate data created date
	 * @param topN number of top N entries to retrieve
	 * @param immediateOnly whether to return for immediate children only
	 * @return map[name, count]
	 */
	public Map<String, Integer> getTopAssetsCount(final Date start, final Date end, final String createdDate,
	                                              final int topN, final boolean immediateOnly);

	/**
	 * Gets number of assets updated/added on a given date
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param createdDate data created date
	 * @param assetType the asset type
	 * @return number of assets updated on the given date
	 */
	public int getContributionCounts(final Date start, final Date end, final String createdDate, final String assetType);

	/**
	 * Gets top Searches performed
	 *
	 * @param start filter all logs after this date
	 * @param end filter all logs before this date
	 * @param subtype the subtype
	 * @param immediateOnly whether to return for immediate children only
	 * @return map[searchLink, count]
	 */
	public Map<String, Integer> getTopSearchesCount(final Date start, final Date end, final String subtype,
	                                                final boolean immediateOnly);
}

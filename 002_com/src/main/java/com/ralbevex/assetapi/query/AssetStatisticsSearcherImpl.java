/*
 * Answers reporting questions about a site's assets and publishing by drawing on three sources.
 * The first is direct SQL through the ICS handle against AssetPublication, CheckOutInfo and
 * FW_Tag. The second is the publishing layer: targets, approved-asset queues, finished sessions
 * and their message table. The third is the site plan tree, read through a navigation facade.
 * Date-ranged figures such as edits, creations, contributions, workflow history and top searches
 * go to one AssetStatisticsStorage built from the same ICS. The top-N methods trim the storage's
 * maps by walking their key order, so they rely on that order already being ranked.
 */
package com.ralbevex.assetapi.query;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.site.NavigationFacadeImpl;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.assetapi.util.Util;
import com.ralbevex.realtime.messaging.MessageTableEntry;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPubTargetManager;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.PubTargetManagerFactory;
import com.zalralix.xcelerate.publish.MessageTable;
import com.zalralix.xcelerate.publish.PubSessionManager;
import com.zalralix.xcelerate.publish.PubTargetManager;
import com.zalralix.xcelerate.site.NavigationFacade;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Exported;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
public class AssetStatisticsSearcherImpl implements AssetStatisticsSearcher {

	/**
	 * Context for every SQL call, lookup and manager created here; the statistics storage is built
	 * from the same instance.
	 */
	private final ICS ics;

	/**
	 * Receives all date-ranged queries; created once per searcher in the constructor.
	 */
	private final AssetStatisticsStorage assetStaticStorage;

	private static final Log assetLogger = LogFactory
			.getLog("oracle.wcsites.assetapi");

	public AssetStatisticsSearcherImpl(ICS ics) {
		this.ics = ics;
		this.assetStaticStorage = new AssetStatisticsStorage(ics);
	}

	@Override
	public int assetsCount(String siteName, boolean contentAssetOnly) {
		int count = 0;
		if (null != siteName) {
			StringBuilder contentAssetOnlySQL = new StringBuilder();
			if (contentAssetOnly) {
				List<String> contentAssetTypes = AssetUtil
						.listContentAssetTypes(ics);
				if (null != contentAssetTypes && contentAssetTypes.size() > 0) {
					contentAssetOnlySQL.append(" AND assettype in (");
					// needComma is false only before the first type, so commas go between entries
					// and never before the first one.
					boolean needComma = false;
					for (String assettype : contentAssetTypes) {
						if (needComma) {
							contentAssetOnlySQL.append(",");
						} else {
							needComma = true;
						}
						contentAssetOnlySQL.append("'").append(assettype)
								.append("'");
					}
				}
				contentAssetOnlySQL.append(")");
				assetLogger
						.debug("ContentAssetOnly is true and asset types considered are "
								+ contentAssetTypes);
			}

			// The site is found by its name column; a site that does not load leaves count at 0.
			Publication site = Publication.Load(ics, "name", siteName);

			if (null != site) {
				Long siteId = site.GetObjectId();
				// Assets shared with all sites (pubid 0) count as well
				String sql = "SELECT count(id) as assetcount from AssetPublication where ( pubid=0 OR pubid="
						+ siteId + ")";
				if (contentAssetOnly) {
					sql += contentAssetOnlySQL.toString();
				}

				IList lists = ics.SQL("AssetPublication", sql, "temp", -1,
						true, new StringBuffer());
				// The count query yields a single row; IList rows are 1-based, so moveTo(1)
				// positions on it.
				if (null != lists && lists.hasData()) {
					try {
						lists.moveTo(1);
						// A missing column is logged and leaves the count at 0.
						count = Integer.parseInt(lists.getValue("assetcount"));
					} catch (NoSuchFieldException e) {
						assetLogger.error(e);
					}
				}
			}
		}
		return count;
	}

	@Override
	public List<AssetId> getCheckedOutAssets(String siteName) {
		List<AssetId> assets = new ArrayList<AssetId>();
		if (null != siteName) {
			Publication site = Publication.Load(ics, "name", siteName);
			if (null != site) {
				Long siteId = site.GetObjectId();
				List<String> contentAssetTypes = AssetUtil
						.listContentAssetTypes(ics);
				StringBuilder contentAssetOnlySQL = new StringBuilder();
				if (null != contentAssetTypes && contentAssetTypes.size() > 0) {
					// Builds the parenthesised list used after "in", e.g. ('Article','Image').
					contentAssetOnlySQL.append("(");
					boolean needComma = false;
					for (String assettype : contentAssetTypes) {
						if (needComma) {
							contentAssetOnlySQL.append(",");
						} else {
							needComma = true;
						}
						contentAssetOnlySQL.append("'").append(assettype)
								.append("'");
					}
				}
				contentAssetOnlySQL.append(")");
				String sql = "SELECT cs_assetid, cs_assettype  FROM CheckOutInfo, AssetPublication WHERE  AssetPublication.assetid = CheckOutInfo.cs_assetid AND AssetPublication.assettype = CheckOutInfo.cs_assettype AND AssetPublication.assettype in "
						+ contentAssetOnlySQL
						+ "  AND (AssetPublication.pubid = "
						+ siteId
						+ " OR AssetPublication.pubid = 0)";
				IList lists = ics.SQL("CheckOutInfo, AssetPublication", sql,
						"temp", -1, true, new StringBuffer());
				if (null != lists && lists.hasData()) {
					// Rows are read from 1 to numRows; a row with a missing column is skipped
					// silently and the rest are still read.
					for (int i = 1; i <= lists.numRows(); i++) {
						lists.moveTo(i);
						try {
							assets.add(new AssetIdImpl(lists
									.getValue("cs_assettype"), Long
									.parseLong(lists.getValue("cs_assetid"))));
						} catch (NoSuchFieldException e) {

						}
					}
				}
			}
		}
		return assets;
	}

	@Override
	public List<AssetId> getCheckedOutAssets(Date startDate, Date endDate,
			String siteName) {
		// Does not reuse the SQL above; the storage answers the date-ranged question on its own.
		return assetStaticStorage.selectCheckedOutAsset(startDate, endDate,
				siteName);
	}

	@Override
	public List<AssetId> getWorkflowAssetsHistory(Date startDate, Date endDate,
			String siteName, boolean contentAssetOnly) {
		// Passes null in the username position, as the other site-wide overloads do; the per-user
		// overloads forward their username there instead.
		return assetStaticStorage.selectWorkflowAsset(startDate, endDate, null,
				siteName, contentAssetOnly);
	}

	@Override
	public Map<String, Map<PubTargetInfo, List<AssetId>>> getPublishableHeldAssets(
			String siteName) throws Exception {

		Map<String, Map<PubTargetInfo, List<AssetId>>> ret = new HashMap<String, Map<PubTargetInfo, List<AssetId>>>();
		IPubTargetManager pubtgtmgr = PubTargetManagerFactory.make(ics);

		// Long.toString unboxes this id, so a site name that yields null ends in an exception
		// rather than an empty result.
		Long pubid = Util.getSiteId(ics, siteName);

		IPubTarget[] pt = pubtgtmgr.findMatching(Long.toString(pubid), null,
				false, false);

		Map<PubTargetInfo, List<AssetId>> publishbaleMap = new HashMap<PubTargetInfo, List<AssetId>>();

		Map<PubTargetInfo, List<AssetId>> heldMap = new HashMap<PubTargetInfo, List<AssetId>>();
		IApprovedAssets approvedAssets = ApprovedAssetsFactory.make(ics);
		for (IPubTarget aPt : pt) {
			String targetId = aPt.getID();
			String targetName = aPt.getName();
			assetLogger.debug("Retrieving publishable assets from targets");
			IPublishKey[] publishKeys = approvedAssets
					.getPublishableAssets(new Long(targetId));
			List<AssetId> publishableAssetList = new ArrayList<AssetId>();
			for (IPublishKey publishKey : publishKeys) {
				// Unique string has the form "type:id"
				String val = publishKey.getUniqueString();
				// For "Page:123" this gives type Page and id 123. A key missing either part, or
				// with a blank part, adds nothing.
				String[] idTypeArr = val.split(":");
				String type = idTypeArr.length > 0 ? idTypeArr[0] : "";
				String id = idTypeArr.length > 1 ? idTypeArr[1] : "";

				if (StringUtils.isNotEmpty(id.trim())
						&& StringUtils.isNotEmpty(type.trim())) {
					AssetId assetId = new AssetIdImpl(type, Long.parseLong(id));
					publishableAssetList.add(assetId);
				}
			}

			publishbaleMap.put(new PubTargetInfo(targetName, targetId),
					publishableAssetList);

			List<AssetId> heldAssetsList = new ArrayList<AssetId>();

			assetLogger.debug("Retrieving held assets from targets");
			// Held assets come back as an IList with assetid and assettype columns, read row by
			// row from 1. Rows with an empty id or type are skipped.
			IList heldList = approvedAssets.getHeldAssets(new Long(targetId));
			if (heldList != null && heldList.hasData()) {
				int numOfRows = heldList.numRows();
				for (int k = 1; k <= numOfRows; k++) {
					heldList.moveTo(k);
					String id = heldList.getValue("assetid");
					String type = heldList.getValue("assettype");
					if (StringUtils.isNotEmpty(id)
							&& StringUtils.isNotEmpty(type)) {
						AssetId assetId = new AssetIdImpl(type, Long
								.parseLong(id));

						heldAssetsList.add(assetId);
					}
				}
			}
			heldMap.put(new PubTargetInfo(targetName, targetId), heldAssetsList);
		}
		ret.put("publishable", publishbaleMap);
		ret.put("held", heldMap);
		return ret;
	}

	@SuppressWarnings("unchecked")
	public List<PubSessionStatics> getPublishingHistory(String siteName) {
		List<PubSessionStatics> ret = new ArrayList<PubSessionStatics>();
		try {
			String pubid = null;
			if (null != siteName) {
				Long getPubId = Util.getSiteId(ics, siteName);
				pubid = null == getPubId ? null : Long.toString(getPubId);
			}
			PubTargetManager pubTargetManager = new PubTargetManager(ics);
			IPubTarget[] pubTargets = pubTargetManager.findMatching(pubid,
					null, false, false);
			assetLogger.debug("Retrieving publishing history for site: "
					+ siteName);
			PubSessionManager pubSessionManager = new PubSessionManager(ics);
			// Stays null when no targets are found, which skips the session lookup and returns the
			// empty list.
			String[] pubTargetIds = null;
			if (null != pubTargets && pubTargets.length > 0) {
				pubTargetIds = new String[pubTargets.length];
				for (int i = 0; i < pubTargets.length; i++) {
					pubTargetIds[i] = pubTargets[i].getID();
				}
			}
			if (pubTargetIds != null) {
				IPubSession[] pubSessions = pubSessionManager
						.getFinishedSessions(null, pubTargetIds);
				pubSessions = pubSessionManager.decorateSessions(pubSessions);
				// The decorated sessions, not the raw ones, are what get converted.
				ret = _toPubSessionStaticsArray(pubSessions);
			}
		} catch (Exception e) {
			assetLogger.error(e);
		}
		return ret;
	}

	/**
	 * Converts each session in array order; a null or empty array gives an empty list.
	 */
	private List<PubSessionStatics> _toPubSessionStaticsArray(
			IPubSession[] pubSessions) {
		List<PubSessionStatics> ret = new ArrayList<PubSessionStatics>();
		if (null != pubSessions && pubSessions.length > 0) {
			for (IPubSession pubSession : pubSessions) {
				ret.add(_toPubSessionStatics(pubSession));
			}
		}
		return ret;
	}

	/**
	 * Copies one session's fields into a PubSessionStaticsImpl. It then loads the session's
	 * published assets from the message table, costing one query per session.
	 */
	private PubSessionStatics _toPubSessionStatics(IPubSession pubSession) {
		PubSessionStaticsImpl pubSessionStatics = new PubSessionStaticsImpl();
		pubSessionStatics.setDeliveryTypeName(pubSession.getDeliveryTypeName());
		int count = 0;
		// An asset count that is missing or not numeric is recorded as 0.
		try {
			count = Integer.parseInt(pubSession.getAssetCount());
		} catch (Exception e) {

		}
		pubSessionStatics.setCount(count);
		pubSessionStatics.setId(pubSession.GetObjectId());
		pubSessionStatics.setStatus(PubSessionManager.intToStatus(pubSession
				.getStatus()));
		pubSessionStatics.setPubTargetId(pubSession.getPubTarget());
		pubSessionStatics.setPubTargetName(pubSession.getTargetName());
		// Start and end dates are JDBC-format strings; a null date leaves that field unset.
		String date = pubSession.getEndDate();
		if (null != date) {
			pubSessionStatics.setEndDate(com.ralbevex.cs.core.db.Util
					.parseJdbcDate(date));
		}
		date = pubSession.getStartDate();
		if (null != date) {
			pubSessionStatics.setStartDate(com.ralbevex.cs.core.db.Util
					.parseJdbcDate(date));
		}

		pubSessionStatics.setUsername(pubSession.getUser());

		pubSessionStatics.setAssets(_getPubSessionAssets(pubSession.getID()));
		return pubSessionStatics;
	}

	/**
	 * Reads the SAVED message entries for the session and turns each entry's text into an AssetId.
	 * "Page:42" adds Page 42. Text with more than one colon, or whose first part is not a known
	 * asset type, is dropped.
	 */
	private List<AssetId> _getPubSessionAssets(String pubSessionId) {
		MessageTable messageTable = new MessageTable(ics);
		@SuppressWarnings("unchecked")
		List<MessageTableEntry> entryList = messageTable.query(pubSessionId,
				null, -1, "SAVED", null);
		List<AssetId> ret = new ArrayList<AssetId>();
		for (MessageTableEntry entry : entryList) {
			// Saved entries carry "assettype:assetid" as their text
			String text = entry.getText();
			if (text != null && text.contains(":")) {
				String[] assets = text.split(":");
				if (assets.length == 2
						&& AssetUtil.isAssetType(ics, assets[0])) {
					ret.add(new AssetIdImpl(assets[0], Long
							.parseLong(assets[1])));
				}
			}
		}
		return ret;
	}

	@Override
	public List<AssetId> getEditedAssets(Date startDate, Date endDate,
			String site, boolean contentAssetOnly) {
		return assetStaticStorage.selectEditedAsset(startDate, endDate, null,
				site, contentAssetOnly);
	}

	private List<AssetId> _toAssetIds(IList assets) {
		List<AssetId> ret = new ArrayList<AssetId>();
		if (null != assets && assets.hasData()) {
			for (int i = 0; i < assets.numRows(); i++) {
				assets.moveTo(i + 1);
				try {
					ret.add(new AssetIdImpl(assets.getValue("otype"), Long
							.parseLong(assets.getValue("oid"))));
				} catch (NoSuchFieldException e) {

				}
			}
		}
		return ret;
	}

	@Override
	public List<AssetId> getEditedAssets(Date startDate, Date endDate,
			String username, String site, boolean contentAssetOnly) {
		return assetStaticStorage.selectEditedAsset(startDate, endDate,
				username, site, contentAssetOnly);
	}

	@Override
	public List<AssetId> getCreatedAssets(Date startDate, Date endDate,
			String site, boolean contentAssetOnly) {

		return assetStaticStorage.selectCreatedAsset(startDate, endDate, null,
				site, contentAssetOnly);
	}

	@Override
	public List<AssetId> getCreatedAssets(Date startDate, Date endDate,
			String username, String site, boolean contentAssetOnly) {
		return assetStaticStorage.selectCreatedAsset(startDate, endDate,
				username, site, contentAssetOnly);
	}

	@Override
	public int getEditedCountForUser(Date startDate, Date endDate,
			String username, String site, boolean contentAssetOnly) {
		return assetStaticStorage.selectCountEditedAsset(startDate, endDate,
				username, site, contentAssetOnly);
	}

	@Override
	public int getCreatedCountForUser(Date startDate, Date endDate,
			String username, String site, boolean contentAssetOnly) {
		return assetStaticStorage.selectCountCreatedAsset(startDate, endDate,
				username, site, contentAssetOnly);

	}

	@Override
	public Map<String, Integer> getTopUserEdits(Date startDate, Date endDate,
			int numberOfInterestedTopEdits, String site,
			boolean contentAssetOnly) {
		Map<String, Integer> results = assetStaticStorage.selectTopEdits(
				startDate, endDate, site, contentAssetOnly);
		Map<String, Integer> ret;
		// A non-positive limit returns all entries
		if (numberOfInterestedTopEdits > 0) {
			ret = new LinkedHashMap<String, Integer>();
			Set<String> set = results.keySet();
			int i = 0;
			for (String key : set) {
				ret.put(key, results.get(key));
				i++;
				// Checked after the put, so exactly N entries are copied; for N = 2 the loop stops
				// right after the second key.
				if (i >= numberOfInterestedTopEdits) {
					break;
				}
			}
		} else {
			ret = results;
		}
		return ret;
	}

	@Override
	public Map<String, Integer> getTopUserContribution(Date startDate,
			Date endDate, int numberOfInterestedTopEdits, String site,
			boolean contentAssetOnly) {
		Map<String, Integer> results = assetStaticStorage
				.selectTopContributions(startDate, endDate, site,
						contentAssetOnly);
		Map<String, Integer> ret;
		// A non-positive limit returns the storage's map itself rather than a copy.
		if (numberOfInterestedTopEdits > 0) {
			ret = new LinkedHashMap<String, Integer>();
			Set<String> set = results.keySet();
			int i = 0;
			for (String key : set) {
				ret.put(key, results.get(key));
				i++;
				if (i >= numberOfInterestedTopEdits) {
					break;
				}
			}
		} else {
			ret = results;
		}
		return ret;
	}

	@Override
	public int getContributionCountForUser(Date startDate, Date endDate,
			String username, String site, boolean contentAssetOnly) {
		return assetStaticStorage.selectCountContributedAsset(startDate,
				endDate, username, site, contentAssetOnly);
	}

	@Override
	public Map<String, Integer> getTopUserCreates(Date startDate, Date endDate,
			int numberOfInterestedTopCreates, String site,
			boolean contentAssetOnly) {
		Map<String, Integer> results = assetStaticStorage.selectTopCreates(
				startDate, endDate, site, contentAssetOnly);
		Map<String, Integer> ret;
		if (numberOfInterestedTopCreates > 0) {
			ret = new LinkedHashMap<String, Integer>();
			Set<String> set = results.keySet();
			int i = 0;
			for (String key : set) {
				ret.put(key, results.get(key));
				i++;
				if (i >= numberOfInterestedTopCreates) {
					break;
				}
			}
		} else {
			ret = results;
		}
		return ret;
	}

	@Override
	public List<AssetStatistics> getAssetStatics(AssetId assetId, String siteName) {
		return assetStaticStorage.getAssetStatistics(assetId, siteName);
	}

	private List<AssetStatistics> _toAssetStatisticsList(
			IList assetStatistics) {
		return null;
	}

	@Override
	public Map<AssetId, List<AssetStatistics>> getAssetsStatics(
			List<AssetId> assetIds) {
		return null;
	}

	@Override
	public List<AssetId> getPlacedPages(String site) {
		List<AssetId> ret = new ArrayList<AssetId>();
		Long siteId = Util.getSiteId(ics, site);
		if (null != siteId) {
			NavigationFacade navigationFacade = new NavigationFacadeImpl(ics);
			IList publicationNodeList = navigationFacade.lookupSitePlan(
					"Publication", siteId);
			try {
				// The nid from the Publication lookup is the root of the walk.
				SitePlanNode publicationNode = navigationFacade
						.loadSitePlanNode(publicationNodeList.getValue("nid"));
				if (null != publicationNode) {
					IList children = navigationFacade
							.sitePlanChildren(publicationNode);
					if (null != children && children.hasData()) {
						for (int i = 1; i <= children.numRows(); i++) {
							children.moveTo(i);
							if ("Placed".equalsIgnoreCase(children
									.getValue("ncode"))) {
								String assettype = children.getValue("otype");
								// Placed nodes of other types are not added, but their subtrees
								// are still searched for pages.
								if ("Page".equals(assettype)) {
									ret.add(new AssetIdImpl(assettype, Long
											.parseLong(children.getValue("oid"))));
								}
								_addChildren(ret, children.getValue("nid"));
							}
						}
					}
				}
			} catch (NoSuchFieldException e) {

			}
		}
		return ret;
	}

	// Recursively collects the Page assets below the given site plan node
	private void _addChildren(List<AssetId> ret, String nid) {
		// A new facade is created on each call, and the recursion goes as deep as the tree below
		// the node.
		NavigationFacade navigationFacade = new NavigationFacadeImpl(ics);
		SitePlanNode publicationNode = navigationFacade.loadSitePlanNode(nid);
		if (null != publicationNode) {
			IList children = navigationFacade.sitePlanChildren(publicationNode);
			if (null != children && children.hasData()) {
				for (int i = 1; i <= children.numRows(); i++) {
					children.moveTo(i);
					// Unlike in the callers, the try is inside the loop. A row with a missing
					// column is skipped and its siblings are still visited.
					try {
						String assettype = children.getValue("otype");
						if ("Page".equals(assettype)) {
							ret.add(new AssetIdImpl(assettype, Long
									.parseLong(children.getValue("oid"))));
						}
						// Recursion stops at nodes that cannot be loaded or have no children.
						_addChildren(ret, children.getValue("nid"));
					} catch (NoSuchFieldException e) {

					}
				}
			}
		}

	}

	@Override
	public List<AssetId> getUnplacedPages(String site) {
		List<AssetId> ret = new ArrayList<AssetId>();
		Long siteId = Util.getSiteId(ics, site);
		if (null != siteId) {
			NavigationFacade navigationFacade = new NavigationFacadeImpl(ics);
			IList publicationNodeList = navigationFacade.lookupSitePlan(
					"Publication", siteId);
			try {
				SitePlanNode publicationNode = navigationFacade
						.loadSitePlanNode(publicationNodeList.getValue("nid"));
				if (null != publicationNode) {
					IList children = navigationFacade
							.sitePlanChildren(publicationNode);
					if (null != children && children.hasData()) {
						for (int i = 1; i <= children.numRows(); i++) {
							children.moveTo(i);
							if ("UnPlaced".equalsIgnoreCase(children
									.getValue("ncode"))) {
								ret.add(new AssetIdImpl(children
										.getValue("otype"), Long
										.parseLong(children.getValue("oid"))));
								_addChildren(ret, children.getValue("nid"));
							}
						}
					}
				}
			} catch (NoSuchFieldException ignore) {

			}
		}
		return ret;
	}

	@Override
	public Map<String, Integer> getTagsCount(String siteName) {
		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();
		Long siteId = Util.getSiteId(ics, siteName);
		if (null != siteId) {
			String sql = "select FW_Tag.name as tagname, COUNT(FW_Tag.name) as tagcount  from FW_Tag, AssetPublication where FW_Tag.resourceid = AssetPublication.assetid AND AssetPublication.pubid="
					+ siteId + " GROUP BY FW_Tag.name ORDER BY tagcount DESC";
			IList lists = ics.SQL("FW_Tag,AssetPublication", sql, "temp", -1,
					true, new StringBuffer());
			if (null != lists && lists.hasData()) {
				for (int i = 1; i <= lists.numRows(); i++) {
					lists.moveTo(i);
					try {
						ret.put(lists.getValue("tagname"), Integer.parseInt(lists
									.getValue("tagcount")));
					} catch (NoSuchFieldException ignore) {

					}
				}
			}
			// Registers null under the temp name the query used, once all rows have been read.
			ics.RegisterList("temp", null);
		}
		return ret;
	}

	@Override
	public Map<String, Integer> getTopAssetsCount(Date from, Date end,
			String siteName, int numberOfInterestedAssetTypes,
			boolean contentAssetOnly) {
		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();
		Map<String, Integer> topAssets = assetStaticStorage.getTopAssetsCount(
				from, end, siteName, contentAssetOnly);
		if (numberOfInterestedAssetTypes > 0) {
			Set<String> keys = topAssets.keySet();
			int i = 0;
			for (String key : keys) {
				// Tested before the put, so no entry beyond the limit is copied.
				if (i < numberOfInterestedAssetTypes) {
					ret.put(key, topAssets.get(key));
					i++;
				} else {
					break;
				}
			}
		} else {
			ret = topAssets;
		}
		return ret;
	}

	@Override
	public int getContributionCounts(Date from, Date end, String assettype,
			String siteName) {
		// Counts contributions for a single asset type within the dates and site.
		return assetStaticStorage.getContributionCounts(from, end, assettype,
				siteName);
	}

	@Override
	public Map<String, Integer> getTopSearchesCount(Date from, Date end,
			String siteName, boolean contentAssetsOnly) {
		return assetStaticStorage.getTopSearches(from, end, siteName,
				contentAssetsOnly);
	}

}

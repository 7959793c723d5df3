/*
 * The aggregated asset behind /resources/v1/aggregates/{site}/{type}/{id}: the asset of the site
 * with the assets it refers to (asset-valued attributes and associations), read through the
 * asset API's AssetDataManager, each under its type:id. assetDepth (1 by default) tells how many
 * steps of references are followed; start names the asset asked for, and links holds the
 * resource's links. Its collection (.../items) is the page, by offset and limit (25 by default),
 * of the assets it refers to, each aggregated the same way. A recommendation's items
 * (.../engage/recommendation/{name}/items) are the assets the asset API's AssetFacade recommends
 * to the visitor (visitorid, profileName, visitor.<attribute> parameters, segments), each
 * aggregated with its confidence and rating. An asset that does not exist, is voided or is not in
 * the site (nor shared with all sites), a site and a recommendation that do not exist, answer 404.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.RecommendedAssetId;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.core.Response.Status;

import oracle.ralbevex.rest.factory.RESTFactory;
import oracle.ralbevex.rest.factory.ResponseFactory;
import oracle.ralbevex.rest.service.AggregatedAssetService;
import oracle.ralbevex.rest.service.AggregatedRecommendationService;
import oracle.ralbevex.rest.service.CollectionService;
import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;
import oracle.ralbevex.rest.util.RESTUtil;
import oracle.ralbevex.rest.v1.maps.AggregatedAssetMap;
import oracle.ralbevex.rest.v1.maps.AssetMap;

import org.jvnet.hk2.annotations.Service;

@Service
public class AggregatedAssetServiceImpl extends BaseService implements AggregatedAssetService, CollectionService,
		AggregatedRecommendationService {

	/**
	 * Problem type identifiers passed to RESTException together with the matching HTTP status.
	 */
	private static final String NOT_FOUND = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.5";
	private static final String BAD_REQUEST = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.1";
	private static final String SERVER_ERROR = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.5.1";

	/**
	 * Builds the RESTResponse around a map or collection.
	 */
	@Inject
	private RESTFactory restFactory;

	/**
	 * Creates the aggregate, asset and collection maps filled in below.
	 */
	@Inject
	private ResponseFactory responseFactory;

	/**
	 * Supplies the request URL, query parameters, visitor attributes and common links.
	 */
	@Inject
	private RESTUtil restUtil;

	@Override
	public RESTResponse<Map> getAsset(RuntimeContext rc, String siteName, String assetType, String id,
			String assetDepth, String fields, String expand, String segments, String links, String profileName)
			throws RESTException {
		// readInSite checks the id, the site and the asset's membership before anything is
		// aggregated.
		AssetData data = readInSite(siteName, assetType, id);
		AggregatedAssetMap aggregate = aggregate(data, number("assetDepth", assetDepth, 1));
		// Links are added after aggregation, as a plain "links" entry of the map.
		aggregate.put("links", restUtil.createResourceCommonLinks(links, restUtil.getRequestURL(rc),
				restUtil.getQueryParameters(rc)));
		return restFactory.createRESTResponse((Map) aggregate);
	}

	@Override
	public RESTResponse<CollectionResourceMap> getCollectionAsset(RuntimeContext rc, String siteName,
			String assetType, String id, String assetDepth, String fields, String expand, String segments,
			String links, String offset, String limit, boolean totalResults, String profileName) throws RESTException {
		// The page is cut from the start asset's references, not from the aggregate.
		List<AssetId> refs = references(readInSite(siteName, assetType, id));
		// The offset is clamped to the list size so subList cannot fail; with 30 references,
		// offset 20 and limit 25, the slice is 20 to 30.
		int from = Math.min(number("offset", offset, 0), refs.size());
		int max = number("limit", limit, 25);
		List<Object> items = new ArrayList<Object>();
		// In that example hasMore is 45 < 30, false.
		for (AssetId ref : refs.subList(from, Math.min(refs.size(), from + max))) {
			AssetData item = read(ref);
			// References that no longer exist are dropped, so count can be smaller than the slice.
			if (item != null) {
				items.add(aggregate(item, number("assetDepth", assetDepth, 1)));
			}
		}
		CollectionResourceMap collection = responseFactory.createCollectionResourceMap();
		collection.setItems(items);
		collection.setOffset(from);
		collection.setLimit(max);
		collection.setCount(items.size());
		collection.setHasMore(from + max < refs.size());
		if (totalResults) {
			collection.setTotalResults(refs.size());
		}
		collection.setLinks(restUtil.createResourceCommonLinks(links, restUtil.getRequestURL(rc),
				restUtil.getQueryParameters(rc)));
		return restFactory.createRESTResponse(collection);
	}

	@Override
	public RESTResponse<CollectionResourceMap> getRecommendationAsset(RuntimeContext rc, String siteName,
			String recommendationName, String assetDepth, String fields, String expand, String offset, String limit,
			String segments, String links, String visitorAlias, boolean totalResults, String profileName)
			throws RESTException {
		List<RecommendedAssetId> recommended;
		// Visitor attributes come from the query parameters.
		Map<String, Object> visitor = restUtil.getVisitorAttributes(restUtil.getQueryParameters(rc));
		// Without a visitor, segments or profile the request's visitor is taken as it stands, as the
		// recommendation resource does; otherwise the facade sets up the visitor they name.
		boolean asItStands = visitorAlias == null && segments == null && profileName == null && visitor.isEmpty();
		try {
			AssetFacadeImpl facade = new AssetFacadeImpl(getICS());
			// A missing site is raised as AssetAccessException so it shares the 404 branch with
			// the facade's own failures.
			if (facade.getPublicationId(siteName) == null) {
				throw new AssetAccessException("Site " + siteName + " not found");
			}
			// When asItStands is true the visitor map is withheld, so only the request's existing
			// visitor is used.
			recommended = facade.getRecommendations(recommendationName, visitorAlias, profileName,
					asItStands ? null : visitor, segments, siteName, asItStands);
		} catch (AssetAccessException e) {
			throw new RESTException(NOT_FOUND, "Not Found").setDetail(e.getMessage())
					.setHttpStatus(Status.NOT_FOUND.getStatusCode());
		} catch (ServiceException e) {
			throw new RESTException(SERVER_ERROR, "Internal Server Error").setDetail(e.getMessage())
					.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode());
		}
		// Paging follows the same rules as getCollectionAsset, over the recommended list.
		int from = Math.min(number("offset", offset, 0), recommended.size());
		int max = number("limit", limit, 25);
		List<Object> items = new ArrayList<Object>();
		for (RecommendedAssetId id : recommended.subList(from, Math.min(recommended.size(), from + max))) {
			AssetData item = read(id);
			if (item != null) {
				AggregatedAssetMap map = aggregate(item, number("assetDepth", assetDepth, 1));
				// Confidence and rating are added as plain entries of each aggregated item.
				map.put("confidence", id.getConfidencePercentage());
				map.put("rating", id.getRating());
				items.add(map);
			}
		}
		CollectionResourceMap collection = responseFactory.createCollectionResourceMap();
		collection.setItems(items);
		collection.setOffset(from);
		collection.setLimit(max);
		collection.setCount(items.size());
		collection.setHasMore(from + max < recommended.size());
		if (totalResults) {
			collection.setTotalResults(recommended.size());
		}
		collection.setLinks(restUtil.createResourceCommonLinks(links, restUtil.getRequestURL(rc),
				restUtil.getQueryParameters(rc)));
		return restFactory.createRESTResponse(collection);
	}

	/**
	 * A null value gives the fallback; otherwise the trimmed value must parse and be non-negative,
	 * so " 10 " gives 10 while "-1" or "x" answers 400 "Malformed limit: -1".
	 */
	private static int number(String name, String value, int fallback) throws RESTException {
		try {
			int n = value == null ? fallback : Integer.parseInt(value.trim());
			if (n >= 0) {
				return n;
			}
		} catch (NumberFormatException e) {
		}
		throw new RESTException(BAD_REQUEST, "Bad Request").setDetail("Malformed " + name + ": " + value)
				.setHttpStatus(Status.BAD_REQUEST.getStatusCode());
	}

	/**
	 * Checks run in a fixed order: malformed id answers 400, an unknown site 404, then the asset
	 * checks.
	 */
	private AssetData readInSite(String siteName, String assetType, String id) throws RESTException {
		AssetId start;
		try {
			start = new AssetIdImpl(assetType, Long.parseLong(id));
		} catch (NumberFormatException e) {
			throw new RESTException(BAD_REQUEST, "Bad Request").setDetail("Malformed id: " + id)
					.setHttpStatus(Status.BAD_REQUEST.getStatusCode());
		}
		try {
			// Reading the site serves only as an existence check; its result is discarded.
			getManager(SiteManager.class).read(Collections.singletonList(siteName));
		} catch (SiteAccessException e) {
			throw new RESTException(NOT_FOUND, "Not Found").setDetail("Site " + siteName + " not found")
					.setHttpStatus(Status.NOT_FOUND.getStatusCode());
		}
		AssetData data = read(start);
		// Not found if the asset is missing, voided, has no Publist list, or its Publist contains
		// neither siteName nor "0".
		if (data == null || "VO".equals(value(data, "status")) || !(value(data, "Publist") instanceof List
				&& !Collections.disjoint((List) value(data, "Publist"), Arrays.asList(siteName, "0")))) {
			throw new RESTException(NOT_FOUND, "Not Found").setDetail("Asset " + key(start) + " not found in site "
					+ siteName).setHttpStatus(Status.NOT_FOUND.getStatusCode());
		}
		return data;
	}

	// The asset with the assets it refers to, depth steps deep, each under its type:id.
	private AggregatedAssetMap aggregate(AssetData data, int depth) throws RESTException {
		// Breadth-first: each level is the assets read from the references of the level before.
		AggregatedAssetMap aggregate = responseFactory.createAggregateAssetMap();
		aggregate.setStart(key(data.getAssetId()));
		List<AssetData> level = Collections.singletonList(data);
		// The loop ends when a level yields nothing; at step == depth the assets are added but not
		// expanded, so depth 0 gives only the start and depth 1 adds its direct references.
		for (int step = 0; !level.isEmpty(); step++) {
			List<AssetData> next = new ArrayList<AssetData>();
			for (AssetData each : level) {
				aggregate.addAsset(key(each.getAssetId()), toMap(each));
				for (AssetId ref : step < depth ? references(each) : Collections.<AssetId> emptyList()) {
					// References already in the aggregate are not read again, which keeps cycles
					// from looping.
					AssetData referred = aggregate.containsKey(key(ref)) ? null : read(ref);
					// A reference to an asset that does not exist is skipped.
					if (referred != null) {
						next.add(referred);
					}
				}
			}
			level = next;
		}
		return aggregate;
	}

	private AssetData read(AssetId id) throws RESTException {
		try {
			// One id is read, and the first result is returned.
			return getManager(AssetDataManager.class).read(Collections.singletonList(id)).iterator().next();
		} catch (AssetNotExistException e) {
			return null;
		} catch (Exception e) {
			throw new RESTException(SERVER_ERROR, "Internal Server Error").setDetail(e.getLocalizedMessage())
					.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode());
		}
	}

	// The assets the asset's attributes and associations refer to.
	private static List<AssetId> references(AssetData data) {
		// Attribute references come first, then association references; duplicates are kept.
		List<AssetId> refs = new ArrayList<AssetId>();
		for (AttributeData attribute : data.getAttributeData()) {
			List<?> values = attribute.getDataAsList();
			// A null value list counts as empty.
			for (Object v : values == null ? Collections.emptyList() : values) {
				if (v instanceof AssetId) {
					refs.add((AssetId) v);
				}
			}
		}
		// Associations are read only when the type definition and its associations are present.
		if (data.getAssetTypeDef() != null && data.getAssetTypeDef().getAssociations() != null) {
			for (com.ralbevex.assetapi.def.AssetAssociationDef def : data.getAssetTypeDef().getAssociations()) {
				List<AssetId> associated = data.getAssociatedAssets(def.getName());
				if (associated != null) {
					refs.addAll(associated);
				}
			}
		}
		return refs;
	}

	private AssetMap toMap(AssetData data) {
		AssetMap map = responseFactory.createAssetMap();
		map.setId(key(data.getAssetId()));
		for (AttributeData attribute : data.getAttributeData()) {
			String name = attribute.getAttributeName();
			Object v = attribute.getData();
			// The id attribute and null values are left out; the map's id is the type:id key
			// instead.
			if ("id".equals(name) || v == null) {
				continue;
			} else if ("Publist".equals(name)) {
				map.setPubList(new ArrayList<Object>(attribute.getDataAsList()));
			} else if (v instanceof AssetId) {
				// Asset-valued attributes become their type:id key, flagged true.
				map.addAttribute(name, key((AssetId) v), true);
			} else if (v instanceof String || v instanceof Number || v instanceof Date || v instanceof Boolean) {
				map.addAttribute(name, v, false);
			} else {
				// Any other value type is stored as its string form.
				map.addAttribute(name, String.valueOf(v), false);
			}
		}
		return map;
	}

	/**
	 * Publist is returned as a list, any other attribute as its data; a missing attribute gives
	 * null.
	 */
	private static Object value(AssetData data, String name) {
		AttributeData attribute = data.getAttributeData(name);
		return attribute == null ? null : "Publist".equals(name) ? attribute.getDataAsList() : attribute.getData();
	}

	/**
	 * Key used for the start, each asset and each reference, for example "Product:123".
	 */
	private static String key(AssetId id) {
		return id.getType() + ":" + id.getId();
	}
}

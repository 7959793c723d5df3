/*
 * The public asset search behind /resources/v1/search: the assets of one type (or of every type),
 * of one site (or shared with all sites) when a site is named, read through the asset API's AssetDataManager. Voided assets
 * are left out. offset and limit give the page of the hits answered (limit 25 by default), and
 * totalResults=true adds the number of hits. Each item holds the asset's id, name and the link to
 * the asset in the site (the first of its sites when none is named; none when that is all sites, "0").
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.core.Response.Status;

import oracle.ralbevex.rest.factory.RESTFactory;
import oracle.ralbevex.rest.factory.ResponseFactory;
import oracle.ralbevex.rest.service.PublicAssetsSearchService;
import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.exceptions.RESTException;
import oracle.ralbevex.rest.util.RESTUtil;

import org.jvnet.hk2.annotations.Service;

@Service
public class PublicAssetsSearchServiceImpl extends BaseService implements PublicAssetsSearchService {

	private static final String NOT_FOUND = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.5";
	private static final String BAD_REQUEST = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.1";

	@Inject
	private RESTFactory restFactory;

	@Inject
	private ResponseFactory responseFactory;

	@Inject
	private RESTUtil restUtil;

	/**
	 * The resources pass the site's name (or null) and the asset type (or null for every type).
	 */
	@Override
	public RESTResponse<CollectionResourceMap> getAssets(RuntimeContext rc, String siteName, String assetType)
			throws RESTException {
		Map params = restUtil.getQueryParameters(rc);
		int offset = number(params, "offset", 0);
		int limit = number(params, "limit", 25);
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		try {
			if (siteName != null) {
				getManager(SiteManager.class).read(Collections.singletonList(siteName));
			}
			AssetTypeDefManager types = getManager(AssetTypeDefManager.class);
			List<String> typeNames = assetType == null ? types.getAssetTypes() : Arrays.asList(assetType);
			if (!types.getAssetTypes().containsAll(typeNames)) {
				throw new RESTException(NOT_FOUND, "Not Found").setDetail("Asset type " + assetType + " not found")
						.setHttpStatus(Status.NOT_FOUND.getStatusCode());
			}
			for (String type : typeNames) {
				for (AssetData data : getManager(AssetDataManager.class).read(new SimpleQuery(type, null, null,
						Arrays.asList("name", "status", "Publist")))) {
					AttributeData sites = data.getAttributeData("Publist");
					if ("VO".equals(value(data, "status")) || siteName != null
							&& (sites == null || Collections.disjoint(sites.getDataAsList(), Arrays.asList(siteName, "0")))) {
						continue;
					}
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("id", type + ":" + data.getAssetId().getId());
					item.put("name", value(data, "name"));
					// the asset in the site searched, else in the first of its sites
					Object site = siteName != null ? siteName : sites == null || sites.getDataAsList().isEmpty()
							|| "0".equals(sites.getDataAsList().get(0)) ? null : sites.getDataAsList().get(0);
					if (site != null) {
						item.put("links", Arrays.asList(responseFactory.createLinkDescriptionObject(href(rc, "sites/"
								+ site + "/types/" + type + "/assets/" + data.getAssetId().getId()), "canonical")));
					}
					hits.add(item);
				}
			}
		} catch (SiteAccessException e) {
			throw new RESTException(NOT_FOUND, "Not Found").setDetail("Site " + siteName + " not found")
					.setHttpStatus(Status.NOT_FOUND.getStatusCode());
		} catch (RESTException e) {
			throw e;
		} catch (Exception e) {
			throw new RESTException(BAD_REQUEST, "Search failed").setDetail(e.getLocalizedMessage())
					.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode());
		}
		CollectionResourceMap collection = responseFactory.createCollectionResourceMap();
		List<Map<String, Object>> page = hits.subList(Math.min(offset, hits.size()),
				Math.min(hits.size(), offset + limit));
		collection.setItems(new ArrayList<Map<String, Object>>(page));
		collection.setOffset(offset);
		collection.setLimit(limit);
		collection.setCount(page.size());
		collection.setHasMore(offset + page.size() < hits.size());
		if ("true".equals(first(params, "totalResults"))) {
			collection.setTotalResults(hits.size());
		}
		collection.setLinks(restUtil.createResourceCommonLinks(first(params, "links"), restUtil.getRequestURL(rc), params));
		return restFactory.createRESTResponse(collection);
	}

	private static Object value(AssetData data, String name) {
		AttributeData attribute = data.getAttributeData(name);
		return attribute == null ? null : attribute.getData();
	}

	private static String first(Map params, String name) {
		String[] values = (String[]) params.get(name);
		return values == null ? null : values[0];
	}

	private static int number(Map params, String name, int fallback) throws RESTException {
		String value = first(params, name);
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
}

/*
 * The site navigation behind /resources/v1/aggregates/{site}/navigation[/{siteNode}]: the site
 * plan tree below the site's publication node, or below the page asset that siteNode names, read
 * through the asset API's NavigationReader. Each node holds its asset's id (type:id) and name and
 * its children; navigationDepth (every level by default) tells how many levels of children are
 * read, and code keeps only the children of that node code (placed or unplaced). A site or node
 * not in the site plan answers 404.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.site.NavigationFacadeImpl;
import com.ralbevex.assetapi.site.NavigationReader;
import com.ralbevex.assetapi.site.NavigationReaderImpl;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.ws.rs.core.Response.Status;

import oracle.ralbevex.rest.factory.RESTFactory;
import oracle.ralbevex.rest.service.NavigationService;
import oracle.ralbevex.rest.standard.exceptions.RESTException;
import oracle.ralbevex.rest.util.RESTUtil;
import oracle.ralbevex.rest.v1.maps.NavigationMap;

import org.jvnet.hk2.annotations.Service;

@Service
public class SiteNavigationServiceImpl extends BaseService implements NavigationService {

	private static final String NOT_FOUND = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.5";
	private static final String BAD_REQUEST = "http://www.w3.org/Protocols/rfc2616/rfc2616-sec10.html#sec10.4.1";

	@Inject
	private RESTFactory restFactory;

	@Inject
	private RESTUtil restUtil;

	@Override
	public RESTResponse<Map> getSiteNavigation(RuntimeContext rc, String siteName, String siteNodeId,
			String navigationDepth, String assetDepth, String fields, String expand, String segments, String links,
			String code, String profileName) throws RESTException {
		Map node;
		try {
			int depth = navigationDepth == null ? Integer.MAX_VALUE : Integer.parseInt(navigationDepth.trim());
			NavigationReader reader = new NavigationReaderImpl(new AssetFacadeImpl(getICS()),
					new NavigationFacadeImpl(getICS()));
			node = (siteNodeId == null ? reader.forSite(siteName)
					: reader.forAsset(new AssetIdImpl("Page", Long.parseLong(siteNodeId)))).levelOfChildren(depth).read();
		} catch (NumberFormatException e) {
			throw new RESTException(BAD_REQUEST, "Bad Request").setDetail("Malformed site node or navigationDepth")
					.setHttpStatus(Status.BAD_REQUEST.getStatusCode());
		} catch (AssetAccessException e) {
			throw new RESTException(NOT_FOUND, "Not Found").setDetail("Navigation of site " + siteName
					+ (siteNodeId == null ? "" : " at node " + siteNodeId) + " not found")
					.setHttpStatus(Status.NOT_FOUND.getStatusCode());
		} catch (ServiceException e) {
			throw new RESTException(BAD_REQUEST, "No content server context").setDetail(e.getMessage())
					.setHttpStatus(Status.INTERNAL_SERVER_ERROR.getStatusCode());
		}
		NavigationMap map = toMap(node, code);
		map.put("links", restUtil.createResourceCommonLinks(links, restUtil.getRequestURL(rc),
				restUtil.getQueryParameters(rc)));
		return restFactory.createRESTResponse((Map) map);
	}

	private static NavigationMap toMap(Map node, String code) {
		NavigationMap map = new NavigationMap();
		map.setId(node.get("type") + ":" + node.get("id"));
		map.setName((String) node.get(NavigationReader.name));
		List<NavigationMap> children = new ArrayList<NavigationMap>();
		List<?> nodes = (List<?>) node.get(NavigationReader.children);
		for (Object child : nodes == null ? new ArrayList<Object>() : nodes) {
			if (code == null || code.equals(((Map) child).get(NavigationReader.ncode))) {
				children.add(toMap((Map) child, code));
			}
		}
		map.addChildren("children", children);
		return map;
	}
}

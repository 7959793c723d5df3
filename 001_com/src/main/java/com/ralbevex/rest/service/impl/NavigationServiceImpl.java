/*
 * Reads a site's navigation from its site plan tree through the asset API's NavigationReader: the
 * whole tree below the site's publication node, or one page with the path of nodes above it and
 * its direct children. Each node names its asset ("type:id") and links to it; children are split
 * into placed and unplaced ones by their node code. A site or page not in the site plan gives
 * NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetFacadeImpl;
import com.ralbevex.assetapi.site.NavigationFacadeImpl;
import com.ralbevex.assetapi.site.NavigationReader;
import com.ralbevex.assetapi.site.NavigationReaderImpl;
import com.ralbevex.rest.BadRequestException;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.Navigation;
import com.ralbevex.rest.beans.NavigationBean;
import com.ralbevex.rest.beans.NavigationNode;
import com.ralbevex.rest.beans.NavigationNodeChildren;
import com.ralbevex.rest.beans.NavigationNodePath;
import com.ralbevex.rest.service.NavigationService;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.site.SitePlanNode;

import java.util.List;
import java.util.Map;

/**
 * Nodes from the reader are raw Maps: the keys read here are "id", "type" and the NavigationReader
 * constants for name, children, ncode and PARENTS.
 */
public class NavigationServiceImpl extends BaseService implements NavigationService {

	@Override
	public RESTResponse<NavigationBean> getSiteNavigation(RuntimeContext context, String sitename)
			throws ServiceException {
		Map node;
		try {
			// Integer.MAX_VALUE as the child level asks the reader for every level, so the whole
			// tree under the publication node comes back in one read.
			node = _reader().forSite(sitename).levelOfChildren(Integer.MAX_VALUE).read();
		} catch (AssetAccessException e) {
			// Any AssetAccessException is reported as not found, whatever its cause; the message
			// carries only the site name.
			throw new NotFoundException("Navigation of site " + sitename + " not found");
		}
		NavigationBean bean = new NavigationBean();
		bean.setNavigation(_navigation(context, sitename, node));
		return new GenericRESTResponse<NavigationBean>(bean);
	}

	@Override
	public RESTResponse<NavigationBean> getPageNavigation(RuntimeContext context, String sitename, String pageid)
			throws ServiceException {
		long id;
		try {
			// The page id must parse as a decimal long; "abc", an empty string or null gives
			// BadRequestException before any reader is built.
			id = Long.parseLong(pageid);
		} catch (NumberFormatException e) {
			throw new BadRequestException("Malformed page id: " + pageid);
		}
		Map node;
		try {
			// The read asks for all parents and the publication node but only one level of
			// children, so the page's grandchildren are not in the result.
			node = _reader().forAsset(new AssetIdImpl("Page", id)).allParents(true).getPublicationNode(true)
					.levelOfChildren(1).read();
		} catch (AssetAccessException e) {
			// The lookup uses the page id alone; sitename is used only in this message and in the
			// links.
			throw new NotFoundException("Page " + pageid + " not found in the navigation of site " + sitename);
		}
		Navigation navigation = _navigation(context, sitename, node);
		NavigationNodePath path = new NavigationNodePath();
		// Each parent map becomes a bare node holding only its type:id and link, in the order the
		// reader lists the parents; parents get no names or children here.
		for (Object parent : (List<?>) node.get(NavigationReader.PARENTS)) {
			path.getNodes().add(_node(context, sitename, (Map) parent));
		}
		navigation.setNodePath(path);
		NavigationBean bean = new NavigationBean();
		bean.setNavigation(navigation);
		return new GenericRESTResponse<NavigationBean>(bean);
	}

	private NavigationReader _reader() throws ServiceException {
		return new NavigationReaderImpl(new AssetFacadeImpl(getICS()), new NavigationFacadeImpl(getICS()));
	}

	/**
	 * Sets the node's id, name and link, then recurses into each child map, so the depth of the
	 * result follows how many levels the reader returned.
	 */
	private Navigation _navigation(RuntimeContext context, String sitename, Map node) {
		Navigation n = new Navigation();
		// The cast expects the id under "id" as a Long; any other boxed type there throws
		// ClassCastException.
		n.setId((Long) node.get("id"));
		n.setName((String) node.get(NavigationReader.name));
		n.setNode(_node(context, sitename, node));
		List<?> children = (List<?>) node.get(NavigationReader.children);
		// With no children entry both child lists stay unset; an empty list gives two empty ones.
		if (children != null) {
			NavigationNodeChildren placed = new NavigationNodeChildren();
			NavigationNodeChildren unplaced = new NavigationNodeChildren();
			for (Object child : children) {
				// A child whose ncode equals the site plan's unplaced code goes to the unplaced
				// list; any other code, a missing one included, goes to placed, each list keeping
				// the reader's order.
				Map c = (Map) child;
				(SitePlanNode.sUnplacedCode.equals(c.get(NavigationReader.ncode)) ? unplaced : placed).getchildren()
						.add(_navigation(context, sitename, c));
			}
			n.setPlacedChildren(placed);
			n.setUnPlacedChildren(unplaced);
		}
		return n;
	}

	private NavigationNode _node(RuntimeContext context, String sitename, Map node) {
		String type = (String) node.get("type");
		Object id = node.get("id");
		NavigationNode n = new NavigationNode();
		n.setNodeobject(type + ":" + id);
		// The publication node links to the site itself; any other type links to its asset under
		// the site, e.g. type Page, id 42 on site S gives sites/S/types/Page/assets/42.
		n.setHref("Publication".equals(type) ? href(context, "sites/" + sitename)
				: href(context, "sites/" + sitename + "/types/" + type + "/assets/" + id));
		return n;
	}
}

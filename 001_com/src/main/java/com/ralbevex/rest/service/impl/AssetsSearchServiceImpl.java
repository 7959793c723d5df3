/*
 * The asset search behind the search resources: the database ("dbbasic", the default) through the
 * asset API's AssetDataManager, or searchengine=<name> a search engine of the search engine
 * configuration on the index of the asset type (the Global index for every type), which must
 * exist. Query parameters: fields=a,b names the attributes returned for each hit, and each
 * field:<attribute>:<equals|contains>=value adds a condition; all conditions must hold. A site
 * search keeps only the assets shared to that site (their Publist names it or all sites, "0", or the index's site
 * ids hold it); voided assets are left out; startindex and count give the page of the hits
 * answered; an unknown site or type answers 404.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.Operation;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.rest.BadRequestException;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetInfo;
import com.ralbevex.rest.beans.AssetsBean;
import com.ralbevex.rest.beans.FieldInfo;
import com.ralbevex.rest.service.AssetsSearchService;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.SearchIndexFields;
import com.ralbevex.search.util.SearchUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Runs one search per request and keeps no state between calls. The four public entry points
 * differ only in the site name (null for a search over every site) and the list of types (one
 * type, or every type), and all of them go through search, which checks the site and types, fills
 * the bean from the database or from an index, and then cuts out the requested page.
 */
public class AssetsSearchServiceImpl extends BaseService implements AssetsSearchService {

	/**
	 * The prefix of a search condition parameter, such as field:name:contains.
	 */
	private static final String FIELD_PREFIX = "field:";
	/**
	 * Carries the sites an asset is shared to. It is read with each hit of a site search so that
	 * inSite can filter the hits.
	 */
	private static final String PUBLIST = "Publist";

	@Override
	public RESTResponse<AssetsBean> searchAssets(RuntimeContext context, String assettype)
			throws ServiceException {
		return search(context, null, Collections.singletonList(assettype));
	}

	@Override
	public RESTResponse<AssetsBean> searchGlobalAssets(RuntimeContext context) throws ServiceException {
		return search(context, null, allTypes());
	}

	@Override
	public RESTResponse<AssetsBean> searchSiteAssets(RuntimeContext context, String sitename, String assettype)
			throws ServiceException {
		return search(context, sitename, Collections.singletonList(assettype));
	}

	@Override
	public RESTResponse<AssetsBean> searchSiteGlobalAssets(RuntimeContext context, String sitename)
			throws ServiceException {
		return search(context, sitename, allTypes());
	}

	/**
	 * Every asset type the asset type definitions know. It is used both as the list for a global
	 * search and as the check that a named type exists. Any failure becomes a ServiceException.
	 */
	private List<String> allTypes() throws ServiceException {
		try {
			return getManager(AssetTypeDefManager.class).getAssetTypes();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The site check must come first so that an unknown site answers 404 before any type check or
	 * query runs. For a global search the types are allTypes() itself, so the containsAll check at
	 * 100 always holds there.
	 */
	private RESTResponse<AssetsBean> search(RuntimeContext context, String sitename, List<String> types)
			throws ServiceException {
		try {
			if (sitename != null) {
				// The read result is not kept. The call only proves the site exists, because a
				// SiteAccessException with NOTEXIST becomes a NotFoundException through notFound.
				getManager(SiteManager.class).read(Collections.singletonList(sitename));
			}
		} catch (SiteAccessException e) {
			throw notFound(e, "Site " + sitename + " not found");
		}
		if (!allTypes().containsAll(types)) {
			throw new NotFoundException("Asset type " + types.get(0) + " not found");
		}
		HttpServletRequest request = context.getServletRequest();
		// A missing parameter or "dbbasic" selects the database path at 116. Any other value is
		// taken as an engine name.
		String engine = request.getParameter("searchengine");
		List<String> fields = new ArrayList<String>();
		String fieldsParam = request.getParameter("fields");
		if (fieldsParam != null && fieldsParam.trim().length() > 0) {
			// Blanks around the commas are dropped, so " name , description " gives [name,
			// description].
			fields.addAll(Arrays.asList(fieldsParam.trim().split("\\s*,\\s*")));
		}
		// The attributes to load are the requested fields without "id", which toAssetInfo fills
		// from the asset id. A site search also loads Publist, because inSite needs it even when
		// the client did not ask for it.
		List<String> attributes = new ArrayList<String>(fields);
		attributes.remove("id");
		if (sitename != null && !attributes.contains(PUBLIST)) {
			attributes.add(PUBLIST);
		}
		AssetsBean bean = new AssetsBean();
		if (engine != null && !"dbbasic".equals(engine)) {
			indexSearch(context, engine, sitename, types, fields, bean.getAssetinfos());
		} else try {
			// a flex asset's subtype is its definition, which the query's subtype finds
			Map<String, String[]> params = new HashMap<String, String[]>(request.getParameterMap());
			// The subtype condition is taken out of the copied map so that toCondition does not
			// also turn it into an attribute condition. Only its first value is used.
			String[] subtype = params.remove(FIELD_PREFIX + "subtype:equals");
			Condition condition = toCondition(params);
			AssetDataManager manager = getManager(AssetDataManager.class);
			for (String type : types) {
				// One query per type, with the same condition and attributes. A null condition
				// means no attribute conditions, and a null subtype means any subtype.
				for (AssetData data : manager.read(new SimpleQuery(type, null == subtype ? null : subtype[0], condition, attributes))) {
					// Site filtering happens after the query, on the loaded Publist.
					if (sitename != null && !inSite(data, sitename)) {
						continue;
					}
					bean.getAssetinfos().add(toAssetInfo(context, sitename, data, fields));
				}
			}
		} catch (ServiceException e) {
			// ServiceException subclasses such as NotFoundException and BadRequestException pass
			// through unchanged so they keep their status. Any other failure is wrapped.
			throw e;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// the page of the hits that startindex and count ask for
		List<AssetInfo> hits = bean.getAssetinfos();
		int total = hits.size();
		// Both paths leave every hit in the bean before paging. With 25 hits, startindex=20 and
		// count=10, start is 20 and the end is min(25, 30) = 25, so 5 hits are answered. With
		// startindex=40, start is clamped to 25 and the page is empty. Without count, every hit
		// from start on is answered.
		int start = Math.min(number(request, "startindex", 0), total);
		List<AssetInfo> page = new ArrayList<AssetInfo>(
				hits.subList(start, Math.min(total, start + number(request, "count", total))));
		// The page is copied before the clear, because the subList is a view of hits and would
		// change with it.
		hits.clear();
		hits.addAll(page);
		// The total counts every matching hit, not only the page.
		bean.setTotal(BigInteger.valueOf(total));
		bean.setStartindex(BigInteger.valueOf(start));
		bean.setCount(BigInteger.valueOf(page.size()));
		return new GenericRESTResponse<AssetsBean>(bean);
	}

	// The hits of the engine on the index of the type (or Global), best first.
	private void indexSearch(RuntimeContext context, String engineName, String sitename, List<String> types,
			List<String> fields, List<AssetInfo> to) throws ServiceException {
		// An unknown engine name answers 400, while an unknown index answers 404.
		SearchEngine engine = new SearchEngineConfigImpl(getICS()).getEngine(engineName);
		if (engine == null) {
			throw new BadRequestException("Unsupported search engine: " + engineName);
		}
		// One type searches the index of that name and also matches on the asset type field.
		// Several types search the Global index with no type condition.
		String index = types.size() == 1 ? types.get(0) : "Global";
		if (new AssetIndexSourceConfigImpl(getICS()).getConfiguration(index) == null) {
			throw new NotFoundException("Index " + index + " not found");
		}
		// voided assets stay in the index (with their status) until they are deleted
		QueryExpression query = SearchUtils.newQuery("status", Operation.EQUALS, "VO", true);
		if (types.size() == 1) {
			query = query.and(SearchUtils.newQuery(SearchIndexFields.Global.ASSET_TYPE, Operation.EQUALS, index));
		}
		try {
			if (sitename != null) {
				// The index matches sites by id, so the site name is turned into its id. The site
				// has already been checked in search.
				String siteid = String.valueOf(getManager(SiteManager.class).read(Collections.singletonList(sitename)).get(0).getId());
				query = and(query, SearchUtils.newQuery(SearchIndexFields.Global.SITEID, Operation.EQUALS, siteid));
			}
			// Unlike the database path, every field: parameter becomes an index condition here,
			// field:subtype:equals included. Only the first value of each parameter is used.
			for (Map.Entry<String, String[]> param : context.getServletRequest().getParameterMap().entrySet()) {
				String[] parts = field(param.getKey());
				if (parts != null) {
					query = and(query, SearchUtils.newQuery(parts[0],
							"equals".equals(parts[1]) ? Operation.EQUALS : Operation.CONTAINS, param.getValue()[0]));
				}
			}
			SearchResult<ResultRow> result = engine.search(Collections.singletonList(index), query);
			while (result.hasNext()) {
				ResultRow row = result.next();
				AssetInfo info = new AssetInfo();
				// The id is built from the type and id fields stored in the index row, in the same
				// type:id form as toAssetInfo.
				String type = String.valueOf(data(row, SearchIndexFields.Global.ASSET_TYPE));
				String id = String.valueOf(data(row, SearchIndexFields.Global.ID));
				info.setId(type + ":" + id);
				if (sitename != null) {
					info.setHref(href(context, "sites/" + sitename + "/types/" + type + "/assets/" + id));
				}
				// Each requested field is read by that name from the row. A field the row does not
				// hold yields a FieldInfo with null data.
				for (String field : fields) {
					FieldInfo fieldInfo = new FieldInfo();
					fieldInfo.setFieldname(field);
					Object value = data(row, field);
					fieldInfo.setData(value == null ? null : String.valueOf(value));
					info.getFieldinfos().add(fieldInfo);
				}
				to.add(info);
			}
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * ANDs q onto query, or returns q alone when query is null.
	 */
	private static QueryExpression and(QueryExpression query, QueryExpression q) {
		return query == null ? q : query.and(q);
	}

	/**
	 * The stored value of a row field, or null when the row has no such field.
	 */
	private static Object data(ResultRow row, String field) {
		IndexData data = row.getIndexData(field);
		return data == null ? null : data.getData();
	}

	/**
	 * A non-negative integer parameter, or the fallback when the parameter is absent. A negative
	 * value, an empty value or one that is not a number, such as "-1" or "ten", answers 400.
	 */
	private static int number(HttpServletRequest request, String name, int fallback) throws BadRequestException {
		String value = request.getParameter(name);
		try {
			int n = value == null ? fallback : Integer.parseInt(value.trim());
			if (n >= 0) {
				return n;
			}
		} catch (NumberFormatException e) {
		}
		throw new BadRequestException("Malformed " + name + ": " + value);
	}

	// ANDs one condition for each field:<attribute>:<operator> parameter; null when there is none.
	private static Condition toCondition(Map<String, String[]> params) throws ServiceException {
		// The entries are ANDed in the map's own iteration order.
		Condition condition = null;
		for (Map.Entry<String, String[]> param : params.entrySet()) {
			String[] parts = field(param.getKey());
			if (parts == null) {
				continue;
			}
			String value = param.getValue()[0];
			// "equals" compares exactly. "contains" becomes a LIKE on %value%, so contains=news
			// matches any value with news inside it.
			Condition c = "equals".equals(parts[1]) ? ConditionFactory.createCondition(parts[0], OpTypeEnum.EQUALS, value)
					: ConditionFactory.createCondition(parts[0], OpTypeEnum.LIKE, "%" + value + "%");
			condition = condition == null ? c : condition.and(c);
		}
		return condition;
	}

	// The attribute and operator of a field:<attribute>:<equals|contains> parameter; null for others.
	private static String[] field(String key) throws BadRequestException {
		if (!key.startsWith(FIELD_PREFIX)) {
			return null;
		}
		// "field:name:equals" gives [name, equals]. "field:name" or "field:a:b:c" has the wrong
		// number of parts and answers 400.
		String[] parts = key.substring(FIELD_PREFIX.length()).split(":");
		if (parts.length != 2) {
			throw new BadRequestException("Malformed search field: " + key);
		}
		if (!"equals".equals(parts[1]) && !"contains".equals(parts[1])) {
			throw new BadRequestException("Unsupported search operator: " + parts[1]);
		}
		return parts;
	}

	/**
	 * True when the asset's Publist holds the site name or "0". An asset without Publist data is
	 * never in a site.
	 */
	private static boolean inSite(AssetData data, String sitename) {
		AttributeData publist = data.getAttributeData(PUBLIST);
		return publist != null && publist.getDataAsList() != null
				&& !Collections.disjoint(publist.getDataAsList(), Arrays.asList(sitename, "0"));
	}

	/**
	 * Builds the hit of one database asset. The href is set only for a site search, because the
	 * link path names the site.
	 */
	private AssetInfo toAssetInfo(RuntimeContext context, String sitename, AssetData data, List<String> fields) {
		String type = data.getAssetId().getType();
		long id = data.getAssetId().getId();
		AssetInfo info = new AssetInfo();
		info.setId(type + ":" + id);
		if (sitename != null) {
			info.setHref(href(context, "sites/" + sitename + "/types/" + type + "/assets/" + id));
		}
		for (String field : fields) {
			FieldInfo fieldInfo = new FieldInfo();
			fieldInfo.setFieldname(field);
			// "id" is not an attribute, so it comes from the asset id. Any other field comes from
			// the attribute of that name, and an attribute the asset lacks gives null data.
			if ("id".equals(field)) {
				fieldInfo.setData(String.valueOf(id));
			} else {
				AttributeData attribute = data.getAttributeData(field);
				Object value = attribute == null ? null : attribute.getData();
				fieldInfo.setData(value == null ? null : String.valueOf(value));
			}
			info.getFieldinfos().add(fieldInfo);
		}
		return info;
	}
}

/*
 * The database ("dbbasic") asset search behind the search resources, run through the asset API's
 * AssetDataManager. Query parameters: fields=a,b names the attributes returned for each hit, and
 * each field:<attribute>:<equals|contains>=value adds a condition; all conditions must hold. A
 * site search keeps only the assets shared to that site (their Publist names it); startindex and
 * count give the page of the hits answered.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionFactory;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.SimpleQuery;
import com.ralbevex.rest.BadRequestException;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetInfo;
import com.ralbevex.rest.beans.AssetsBean;
import com.ralbevex.rest.beans.FieldInfo;
import com.ralbevex.rest.service.AssetsSearchService;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class AssetsSearchServiceImpl extends BaseService implements AssetsSearchService {

	private static final String FIELD_PREFIX = "field:";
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

	private List<String> allTypes() throws ServiceException {
		try {
			return getManager(AssetTypeDefManager.class).getAssetTypes();
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	private RESTResponse<AssetsBean> search(RuntimeContext context, String sitename, List<String> types)
			throws ServiceException {
		HttpServletRequest request = context.getServletRequest();
		String engine = request.getParameter("searchengine");
		if (engine != null && !"dbbasic".equals(engine)) {
			throw new BadRequestException("Unsupported search engine: " + engine);
		}
		List<String> fields = new ArrayList<String>();
		String fieldsParam = request.getParameter("fields");
		if (fieldsParam != null && fieldsParam.trim().length() > 0) {
			fields.addAll(Arrays.asList(fieldsParam.trim().split("\\s*,\\s*")));
		}
		List<String> attributes = new ArrayList<String>(fields);
		attributes.remove("id");
		if (sitename != null && !attributes.contains(PUBLIST)) {
			attributes.add(PUBLIST);
		}
		Condition condition = toCondition(request.getParameterMap());

		AssetDataManager manager = getManager(AssetDataManager.class);
		AssetsBean bean = new AssetsBean();
		try {
			for (String type : types) {
				for (AssetData data : manager.read(new SimpleQuery(type, null, condition, attributes))) {
					if (sitename != null && !inSite(data, sitename)) {
						continue;
					}
					bean.getAssetinfos().add(toAssetInfo(context, sitename, data, fields));
				}
			}
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// the page of the hits that startindex and count ask for
		List<AssetInfo> hits = bean.getAssetinfos();
		int total = hits.size();
		int start = Math.min(number(request, "startindex", 0), total);
		List<AssetInfo> page = new ArrayList<AssetInfo>(
				hits.subList(start, Math.min(total, start + number(request, "count", total))));
		hits.clear();
		hits.addAll(page);
		bean.setTotal(BigInteger.valueOf(total));
		bean.setStartindex(BigInteger.valueOf(start));
		bean.setCount(BigInteger.valueOf(page.size()));
		return new GenericRESTResponse<AssetsBean>(bean);
	}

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
		Condition condition = null;
		for (Map.Entry<String, String[]> param : params.entrySet()) {
			if (!param.getKey().startsWith(FIELD_PREFIX)) {
				continue;
			}
			String[] parts = param.getKey().substring(FIELD_PREFIX.length()).split(":");
			if (parts.length != 2) {
				throw new BadRequestException("Malformed search field: " + param.getKey());
			}
			String value = param.getValue()[0];
			Condition c;
			if ("equals".equals(parts[1])) {
				c = ConditionFactory.createCondition(parts[0], OpTypeEnum.EQUALS, value);
			} else if ("contains".equals(parts[1])) {
				c = ConditionFactory.createCondition(parts[0], OpTypeEnum.LIKE, "%" + value + "%");
			} else {
				throw new BadRequestException("Unsupported search operator: " + parts[1]);
			}
			condition = condition == null ? c : condition.and(c);
		}
		return condition;
	}

	private static boolean inSite(AssetData data, String sitename) {
		AttributeData publist = data.getAttributeData(PUBLIST);
		return publist != null && publist.getDataAsList() != null
				&& publist.getDataAsList().contains(sitename);
	}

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

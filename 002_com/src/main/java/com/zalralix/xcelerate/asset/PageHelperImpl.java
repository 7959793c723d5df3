/*
 * Works out which controller, if any, applies to a page request, and which cache dependencies a
 * page relies on. It does this with prepared queries against the SiteEntry, Template, CSElement
 * and WCS_Controller tables. A pagename that matches a SiteEntry takes precedence; otherwise the
 * root element is looked up as a Template. getField is the shared reader for a single column by
 * id. Most lookups return null or an empty list when no row matches or an error occurs, rather
 * than throwing. Dependency strings take the form asset-<id>:<type>.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.PageHelper;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.MapTableManager;
import com.zalralix.xcelerate.common.MapValues;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PageHelperImpl implements PageHelper {
	private static final Log log = LogFactory.getLog("oracle.wcsites.controller");
	/**
	 * Reads the controller column from the matching SiteEntry, or else from the Template found by
	 * rootelement. The name is returned only if it is non-empty and ControllerAssetManager
	 * resolves an asset id for it; otherwise the result is null.
	 */
	@Override
	public String getController(ICS ics, String pagename, String rootelement) {

		String controller = null;
		String siteEntryId = getSiteEntryId(ics, pagename);
		if (null != siteEntryId) {
			controller = getField(ics, "SiteEntry", siteEntryId, "controller");
		} else {
			String templateId = getTemplateId(ics, rootelement);
			controller = getField(ics, "Template", templateId, "controller");
		}
		if (!Utilities.goodString(controller)
				|| ControllerAssetManager.GetAssetId(ics, controller) == null) {
			controller = null;
		}
		return controller;
	}

	/**
	 * Lists the names of all controllers whose status is not "VO", in query order. The list is
	 * empty when no rows come back.
	 */
	public List<String> getAllControllerNames(ICS ics) throws NoSuchFieldException {
		List<String> names = new ArrayList<String>();
		PreparedStmt stmt = new PreparedStmt(
				"SELECT name from WCS_Controller where status!=?",
				Arrays.asList((new String[] { "WCS_Controller" })));
		stmt.setElement(0, "WCS_Controller", "status");
		StatementParam param = stmt.newParam();
		param.setString(0, "VO");
		String ret = null;
		IList list = ics.SQL(stmt, param, true);
		if ((null != list) && (list.hasData())) {
			// IList rows are numbered from 1, and moveTo must come before getValue for each row.
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				String controllerName = list.getValue("name");
				names.add(controllerName);
			}
		}
		return names;
	}

	/**
	 * A null rootelement returns null without running a query. If several templates share the root
	 * element, only the first row's id is used.
	 */
	public static String getTemplateIdFromRootelementName(ICS ics,
			String rootelement) throws NoSuchFieldException {
		String templateId = null;
		if (null != rootelement) {
			PreparedStmt stmt = new PreparedStmt(
					"SELECT id from Template where rootelement=?",
					Arrays.asList((new String[] { "Template" })));
			stmt.setElement(0, "Template", "rootelement");
			StatementParam param = stmt.newParam();
			param.setString(0, rootelement);
			IList templateList = ics.SQL(stmt, param, true);
			if ((null != templateList) && (templateList.hasData())) {
				templateList.moveTo(1);
				templateId = templateList.getValue("id");
			}
		}
		return templateId;
	}

	/**
	 * A missing id column is printed as a stack trace and treated as no match.
	 */
	private String getSiteEntryId(ICS ics, String pagename) {
		String ret = null;
		if (null != pagename) {
			PreparedStmt stmt = new PreparedStmt(
					"SELECT id from SiteEntry where pagename=?",
					Arrays.asList((new String[] { "SiteEntry" })));
			stmt.setElement(0, "SiteEntry", "pagename");
			StatementParam param = stmt.newParam();
			param.setString(0, pagename);
			IList list = ics.SQL(stmt, param, true);
			if ((null != list) && (list.hasData())) {
				list.moveTo(1);
				try {
					ret = list.getValue("id");
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}

		}
		return ret;
	}

	/**
	 * The argument is used as a root element name. A lookup failure becomes null.
	 */
	public String getTemplateId(ICS ics, String pagename) {
		try {
			return getTemplateIdFromRootelementName(ics, pagename);
		} catch (NoSuchFieldException e) {
		}
		return null;
	}

	/**
	 * Each map carries the site, key, type and value of one row from the template's map table. The
	 * list is empty when no template matches. If an exception occurs partway through, the rows
	 * already added are still returned.
	 */
	public List<Map<String, String>> getTemplateMap(ICS ics, String rootelement) {

		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		String templateId = getTemplateId(ics, rootelement);
		if (null == templateId) {
			return ret;
		}
		MapTableManager mapTableManager;
		try {
			mapTableManager = new MapTableManager(ics, "Template");

			MapValues mapValues = mapTableManager.readValues(templateId);
			IList lists = mapValues.getAll();

			for (int i = 1; i <= lists.numRows(); i++) {
				lists.moveTo(i);
				Map<String, String> temp = new HashMap<String, String>();
				temp.put("site", lists.getValue("site"));
				temp.put("key", lists.getValue("key"));
				temp.put("type", lists.getValue("type"));
				temp.put("value", lists.getValue("value"));
				ret.add(temp);
			}
		} catch (AssetException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Always returns an empty list.
	 */
	public List<String> getChildrenControllers(ICS ics, String pagename) {
		List<String> ret = new ArrayList<String>();
		return ret;
	}

	/**
	 * Builds the dependency key asset-<controller id>:WCS_Controller for the named controller.
	 */
	@Override
	public String getControllerDep(ICS ics, String controllerName) {
		return "asset-"
				+ ControllerAssetManager.GetAssetId(ics, controllerName) + ":"
				+ "WCS_Controller";
	}

	@Override
	public String getControllerElementCatalogName(ICS ics, String controllerName) {
		return getField(ics, "WCS_Controller",
				ControllerAssetManager.GetAssetId(ics, controllerName),
				"rootelement");
	}

	/**
	 * Dependencies come in a fixed order: the controller first, then either the SiteEntry and its
	 * CSElement or the Template. When pagename is null, the CSElement is found by rootelement
	 * instead. Example: a SiteEntry with id 10 and cselement_id 20 yields asset-10:SiteEntry
	 * followed by asset-20:CSElement. If both arguments are null, the list is empty.
	 */
	@Override
	public List<String> getTemplateDep(ICS ics, String pagename,
			String rootelement) {

		String csElementId= null;
		List<String> ret = new ArrayList<String>();
		if (null != pagename || null !=rootelement) {
		String controllerName = getController(ics, pagename, rootelement);
		if (null != controllerName) {
			ret.add(getControllerDep(ics, controllerName));
		}

			if (null != pagename) {
				String siteEntryId = getSiteEntryId(ics, pagename);
				if (null == siteEntryId) {
					String templateId = getTemplateId(ics, rootelement);
					if (null != templateId) {
						ret.add("asset-" + templateId + ":" + "Template");
					}
				} else {
					ret.add("asset-" + siteEntryId + ":" + "SiteEntry");
					csElementId = getField(ics, "SiteEntry", siteEntryId,
							"cselement_id");
					if (null != csElementId) {
						ret.add("asset-" + csElementId + ":" + "CSElement");
					}
				}
			} else {
				csElementId = getCSElementId(ics, rootelement);
				if (null != csElementId) {
					ret.add("asset-" + csElementId + ":" + "CSElement");
				}
			}
		}
		return ret;
	}

	/**
	 * The local variable named templateId holds a CSElement id here. Only the first matching row
	 * is used.
	 */
	private String getCSElementId(ICS ics, String rootelement) {
		String templateId = null;
		if (null != rootelement) {
			PreparedStmt stmt = new PreparedStmt(
					"SELECT id from CSElement where rootelement=?",
					Arrays.asList((new String[] { "CSElement" })));
			stmt.setElement(0, "CSElement", "rootelement");
			StatementParam param = stmt.newParam();
			param.setString(0, rootelement);
			IList templateList = ics.SQL(stmt, param, true);
			if ((null != templateList) && (templateList.hasData())) {
				templateList.moveTo(1);
				try {
					templateId = templateList.getValue("id");
				} catch (NoSuchFieldException e) {
				}
			}
		}
		return templateId;
	}
	
	@Override
	public String getControllerQualifiedName(ICS ics, String controllerName) {
		return getField(ics, "WCS_Controller",
				ControllerAssetManager.GetAssetId(ics, controllerName), "classname");
	}

	/**
	 * Parses text such as "a=1,b=2" into {a=1, b=2}. A part with no '=' is skipped, and for
	 * "a=1=2" only "1" is kept, because only index 1 of the split is read.
	 */
	private Map<? extends String, ? extends String> _toMap(String resDetails1) {
		Map<String, String> ret = new HashMap<String, String>();
		if (Utilities.goodString(resDetails1)) {
			String[] parts = resDetails1.split(",");
			for (String part : parts) {
				String[] nameValue = part.split("=");
				if (null != nameValue && nameValue.length > 1) {
					ret.put(nameValue[0], nameValue[1]);
				}
			}
		}
		return ret;
	}

	/**
	 * The table and column names become part of the statement text, while the id is bound as a
	 * long parameter. An id that does not parse as a long, or any query failure, is logged and
	 * yields null.
	 */
	private String getField(ICS ics, String assettype, String id,
			String fieldName) {
		String ret = null;
		if (null != id) {
			try {
				PreparedStmt stmt = new PreparedStmt("SELECT " + fieldName
						+ " from " + assettype + " where id=?",
						Arrays.asList((new String[] { assettype })));
				stmt.setElement(0, assettype, "id");
				StatementParam param = stmt.newParam();
				param.setLong(0, Long.parseLong(id));
				IList list = ics.SQL(stmt, param, true);
				if ((null != list) && (list.hasData())) {
					list.moveTo(1);
					ret = list.getValue(fieldName);
				}
			} catch (Exception e) {
				log.error("PageHelperImpl.getField(): Error while reading asset "+assettype+" fieldName "+fieldName +" for assetId "+id, e);
			}
		}

		return ret;
	}
}

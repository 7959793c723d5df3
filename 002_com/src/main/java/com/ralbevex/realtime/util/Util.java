/*
 * Shared helpers of real-time publishing: the publish log, the Context that carries the
 * credentials, the ICS and the external parameters of a publishing job, and a few lookups that
 * the publishing classes share (asset data and existence, table rows, site ids, translated
 * messages, asset id lists), and the save of one resource (see ResourceSaveUtil2).
 * A Context keeps the ICS it was made from (or the one logged in for it on first use) among its
 * properties, so every step of a job that shares the Context shares that ICS.
 */
package com.ralbevex.realtime.util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.TableResource;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetSubtypes;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.roles.RoleManager;
import com.zalralix.xcelerate.site.Publication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class Util {

	public static final Log pubLogger = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

	/** Context property holding the job's ICS. */
	private static final String ICS_PROPERTY = "_ics";

	/** Context property holding the job's external parameters (e.g. ARCHIVETO). */
	private static final String EXT_PROPS_PROPERTY = "_ext_props";

	/**
	 * The tables that hold the system resources moved as rows (see TableResource), keyed by their
	 * id column; the timed actions of a workflow state are keyed by its id in stateid and flex
	 * filter classes by their class name.
	 */
	private static final String WORKFLOW_TABLE = "WorkflowProcesses";
	private static final String WORKFLOW_GROUP_TABLE = "WorkflowGroups";
	private static final String WORKFLOW_GROUP_ACTION_TABLE = "WorkflowGroupActions";
	private static final String WORKFLOW_CONDITION_TABLE = "WorkflowConditions";
	private static final String WORKFLOW_ASSIGNMENT_ACTION_TABLE = "WorkflowAssignmentActions";
	private static final String WORKFLOW_DEADLOCK_ACTION_TABLE = "WorkflowDeadlockActions";
	private static final String WORKFLOW_DELEGATE_ACTION_TABLE = "WorkflowDelegateActions";
	private static final String WORKFLOW_PROCESS_ACTION_TABLE = "WorkflowProcessActions";
	private static final String WORKFLOW_STEP_ACTION_TABLE = "WorkflowStepActions";
	private static final String WORKFLOW_STATE_TABLE = "WorkflowStates";
	private static final String WORKFLOW_TIMED_ACTION_TABLE = "WorkflowTimedActions";
	private static final String STARTMENU_TABLE = "StartMenu";
	private static final String TREETAB_TABLE = "TreeTabs";
	private static final String EXTERNAL_CLIENT_TABLE = "ExternalClients";
	private static final String SAVED_SEARCH_TABLE = "SavedSearches";
	private static final String FILTER_TABLE = "Filters";

	private Util() {
	}

	/**
	 * The ICS of the context. A context without one gets a new ICS, logged in with the context's
	 * credentials when it has a user name, and keeps it for later calls; a null context gives a
	 * new ICS that is not logged in.
	 */
	public static ICS getICS(Context context) throws DataException {
		if (context == null) {
			return _newICS(null, null);
		}
		Object ics = context.getProperties().get(ICS_PROPERTY);
		if (ics instanceof ICS) {
			return (ICS) ics;
		}
		ICS created = _newICS(context.getUserName(), context.getPassword());
		context.getProperties().put(ICS_PROPERTY, created);
		return created;
	}

	/**
	 * A new ICS logged in with the context's credentials, not kept in the context, for work that
	 * must not share the job's ICS.
	 */
	public static ICS newICS(Context context) throws DataException {
		return context == null ? _newICS(null, null) : _newICS(context.getUserName(), context.getPassword());
	}

	/**
	 * A context for work done with this ICS as its current user.
	 */
	public static Context getContext(ICS ics) {
		return getContext(ics.GetSSVar("username"), null, ics);
	}

	public static Context getContext(String username, String password, ICS ics) {
		ContextImpl context = new ContextImpl(username, password);
		if (ics != null) {
			context.getProperties().put(ICS_PROPERTY, ics);
		}
		return context;
	}

	/**
	 * A copy of the context for another thread: same credentials and properties, but without the
	 * ICS, so the copy logs in its own ICS on first use.
	 */
	public static Context cloneContext(Context context) {
		ContextImpl copy = new ContextImpl(context.getUserName(), context.getPassword());
		copy.getProperties().putAll(context.getProperties());
		copy.getProperties().remove(ICS_PROPERTY);
		return copy;
	}

	/**
	 * The external parameters given to the job, an empty map when there are none.
	 */
	@SuppressWarnings("unchecked")
	public static Map<Object, Object> getExternalParams(Context context) {
		Object params = context == null ? null : context.getProperties().get(EXT_PROPS_PROPERTY);
		return params instanceof Map ? (Map<Object, Object>) params : new HashMap<Object, Object>();
	}

	/**
	 * The asset's data read through the asset API with the context's ICS.
	 */
	public static AssetData loadAssetData(Context context, AssetId id) throws DataException {
		try {
			Iterable<AssetData> data = new AssetDataManagerImpl(getICS(context)).read(Collections.singletonList(id));
			for (AssetData d : data) {
				return d;
			}
		} catch (Exception e) {
			throw new DataException("Cannot read asset " + id, e);
		}
		throw new DataException("Asset " + id + " does not exist");
	}

	/**
	 * Saves the resource with the context's ICS (see ResourceSaveUtil2); output, when given,
	 * receives a line for it.
	 */
	public static void saveResource(Context context, ResourceData res, StringBuilder output) throws DataException {
		ResourceSaveUtil2.saveResource(getICS(context), res, output);
	}

	public static void saveResource(Context context, ResourceData res) throws DataException {
		saveResource(context, res, null);
	}

	/**
	 * The rows a table-row resource stands for, column name to value: its prepared statement run
	 * with its parameters.
	 */
	public static List<Map<String, String>> loadTableRow(Context context, Map<String, Object> key)
			throws DataException {
		IList rows = getICS(context).SQL((PreparedStmt) key.get(RealTimeConstants.PREP_STATEMENT),
				(StatementParam) key.get(RealTimeConstants.STATEMENT_PARAMS), false);
		List<Map<String, String>> ret = new ArrayList<Map<String, String>>();
		if (rows == null || !rows.hasData()) {
			return ret;
		}
		try {
			for (int i = 1; i <= rows.numRows(); i++) {
				rows.moveTo(i);
				Map<String, String> row = new HashMap<String, String>();
				for (int c = 0; c < rows.numColumns(); c++) {
					row.put(rows.getColumnName(c), rows.getValue(rows.getColumnName(c)));
				}
				ret.add(row);
			}
		} catch (NoSuchFieldException e) {
			throw new DataException("Cannot read rows of " + key.get(RealTimeConstants.TABLENAME), e);
		}
		return ret;
	}

	/**
	 * The asset data of an asset held as IAsset, read by the asset API's strategy for its type.
	 */
	public static AssetData iAssetToAssetData(ICS ics, AssetId id, IAsset asset) throws DataException {
		try {
			return AssetDataStrategyFactory.getReadStrategy(ics, id.getType(), AssetUtil.isFlexAsset(ics, id.getType()))
					.read(asset, id);
		} catch (AssetAccessException e) {
			throw new DataException("Cannot read asset " + id, e);
		}
	}

	/**
	 * Whether the asset type's table has a row with this id.
	 */
	public static boolean objectExists(ICS ics, String type, long id) {
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + type + " WHERE id=?",
				Collections.singletonList(type));
		stmt.setElement(0, type, "id");
		StatementParam param = stmt.newParam();
		param.setLong(0, id);
		IList rows = ics.SQL(stmt, param, true);
		return rows != null && rows.hasData();
	}

	/**
	 * The id of the site with this name, or null when there is none.
	 */
	public static Long getSiteId(ICS ics, String siteName) {
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM Publication WHERE name=?",
				Collections.singletonList("Publication"));
		stmt.setElement(0, "Publication", "name");
		StatementParam param = stmt.newParam();
		param.setString(0, siteName);
		IList rows = ics.SQL(stmt, param, true);
		if (rows == null || !rows.hasData()) {
			return null;
		}
		try {
			rows.moveTo(1);
			return Long.valueOf(rows.getValue("id"));
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * The text of the translation key in the session's locale (en_US when it has none).
	 */
	public static String xlatLookup(ICS ics, String key) {
		String locale = ics.GetSSVar("locale");
		if (locale == null || locale.length() == 0) {
			locale = "en_US";
		}
		ITranslator translator = TranslatorFactory.make(ics, locale);
		return translator.evalTranslation(key);
	}

	/**
	 * The asset ids among the resources of all groups, each once, in group order.
	 */
	public static Set<AssetId> transformToSet(ResourceGroupCollection groups) {
		Set<AssetId> ret = new LinkedHashSet<AssetId>();
		for (ResourceGroup group : groups.getGroups()) {
			for (ResourceId res : group.getResources()) {
				if (res.getResourceId() instanceof AssetId) {
					ret.add((AssetId) res.getResourceId());
				}
			}
		}
		return ret;
	}

	/**
	 * Reads "type:id" entries separated by ";", "," or white space, e.g.
	 * "Page:1234;Article:5678"; null or empty text gives an empty list.
	 */
	public static List<AssetId> _aidListFromString(String ids) {
		List<AssetId> ret = new ArrayList<AssetId>();
		if (ids == null) {
			return ret;
		}
		StringTokenizer st = new StringTokenizer(ids, ";, \t\r\n");
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int colon = entry.lastIndexOf(':');
			if (colon > 0) {
				ret.add(new AssetIdImpl(entry.substring(0, colon), Long.parseLong(entry.substring(colon + 1))));
			}
		}
		return ret;
	}

	/**
	 * Whether the resource is present in this system: an asset (or its tags) in its type's table,
	 * an asset type in AssetType, an element in ElementCatalog, a page in SiteCatalog, a site in
	 * Publication, a role in Role, an asset type's categories in Category, and the resources kept
	 * as table rows in their tables.
	 */
	public static boolean isResourceExist(Context context, ResourceData res) throws DataException {
		ICS ics = getICS(context);
		Object id = res.getResourceId();
		if (id instanceof AssetId) {
			return objectExists(ics, ((AssetId) id).getType(), ((AssetId) id).getId());
		}
		switch (res.getType()) {
		case ASSET_TYPE:
			return _rowExists(ics, "AssetType", "assettype", String.valueOf(id));
		case ELEMENTCATALOG:
			return _rowExists(ics, "ElementCatalog", "elementname", String.valueOf(id));
		case SITECATALOG:
			return _rowExists(ics, "SiteCatalog", "pagename", String.valueOf(id));
		case SITE:
			return getSiteId(ics, String.valueOf(id)) != null;
		case ROLE:
			return _rowExists(ics, "Role", "name", String.valueOf(id));
		case ASSETTYPE_CATEGORY:
			return _rowExists(ics, "Category", "assettype", String.valueOf(id));
		case FLEX_FILTER:
			return _rowExists(ics, FILTER_TABLE, "classname", String.valueOf(id));
		case STARTMENU:
			return _rowExists(ics, STARTMENU_TABLE, "id", String.valueOf(id));
		case TREETAB:
			return _rowExists(ics, TREETAB_TABLE, "id", String.valueOf(id));
		case EXTERNALCLIENT:
			return _rowExists(ics, EXTERNAL_CLIENT_TABLE, "id", String.valueOf(id));
		case SAVEDSEARCH:
			return _rowExists(ics, SAVED_SEARCH_TABLE, "id", String.valueOf(id));
		case WORKFLOW:
			return _rowExists(ics, WORKFLOW_TABLE, "id", String.valueOf(id));
		case WORKFLOW_ASSGACTION:
			return _rowExists(ics, WORKFLOW_ASSIGNMENT_ACTION_TABLE, "id", String.valueOf(id));
		case WORKFLOW_CONDITION:
			return _rowExists(ics, WORKFLOW_CONDITION_TABLE, "id", String.valueOf(id));
		case WORKFLOW_DDLKACTION:
			return _rowExists(ics, WORKFLOW_DEADLOCK_ACTION_TABLE, "id", String.valueOf(id));
		case WORKFLOW_DLGACTION:
			return _rowExists(ics, WORKFLOW_DELEGATE_ACTION_TABLE, "id", String.valueOf(id));
		case WORKFLOW_GRP:
			return _rowExists(ics, WORKFLOW_GROUP_TABLE, "id", String.valueOf(id));
		case WORKFLOW_GRPACTION:
			return _rowExists(ics, WORKFLOW_GROUP_ACTION_TABLE, "id", String.valueOf(id));
		case WORKFLOW_PROCESSACTION:
			return _rowExists(ics, WORKFLOW_PROCESS_ACTION_TABLE, "id", String.valueOf(id));
		case WORKFLOW_STATE:
			return _rowExists(ics, WORKFLOW_STATE_TABLE, "id", String.valueOf(id));
		case WORKFLOW_STEPACTION:
			return _rowExists(ics, WORKFLOW_STEP_ACTION_TABLE, "id", String.valueOf(id));
		default:
			throw new DataException("No existence check is defined for resources of type " + res.getType() + ": "
					+ res);
		}
	}

	/**
	 * The asset type with the rows of the system tables that belong to it: its descriptor (made
	 * by the static createAssetTypeDescriptor of the type's logic class, or of Asset when the logic
	 * class, a manager, has none), its SystemInfo row, its
	 * elements and SQL under OpenMarket/Xcelerate/AssetType/type/, its categories, named
	 * associations, web reference patterns and the names of its subtypes.
	 */
	public static AssetTypeWrapper loadAssetType(Context context, String assettype) throws DataException {
		ICS ics = getICS(context);
		IList type = _select(ics, "AssetType", "assettype", "=", assettype);
		if (type == null || !type.hasData()) {
			throw new DataException("Asset type " + assettype + " does not exist");
		}
		IAssetTypeDescriptor descriptor;
		try {
			type.moveTo(1);
			Method m;
			try {
				m = Class.forName(type.getValue("logic")).getMethod("createAssetTypeDescriptor", ICS.class,
						String.class);
			} catch (NoSuchMethodException e) {
				// the managers of the core types (TemplateManager and the like) describe none
				m = com.zalralix.xcelerate.asset.Asset.class.getMethod("createAssetTypeDescriptor", ICS.class,
						String.class);
			}
			descriptor = (IAssetTypeDescriptor) m.invoke(null, ics, assettype);
		} catch (Exception e) {
			throw new DataException("Cannot describe asset type " + assettype, e);
		}
		String prefix = "OpenMarket/Xcelerate/AssetType/" + assettype + "/%";
		IList systemInfo = _select(ics, "SystemInfo", "tblname", "=", assettype);
		if (systemInfo != null && systemInfo.hasData()) {
			systemInfo.moveTo(1);
		}
		AssetTypeWrapper ret = new AssetTypeWrapper(descriptor, systemInfo,
				_select(ics, "ElementCatalog", "elementname", " LIKE ", prefix),
				_select(ics, "SystemSQL", "id", " LIKE ", prefix));
		ret.setCategoryIList(_select(ics, "Category", "assettype", "=", assettype));
		ret.setPatternIList(_select(ics, "WebReferencesPatterns", "assettype", "=", assettype));
		List<IAssocNamed> assocs = new ArrayList<IAssocNamed>();
		IList rows = _select(ics, "AssocNamed", "assettype", "=", assettype);
		if (rows != null && rows.hasData()) {
			for (int i = 1; rows.moveTo(i); i++) {
				Map<String, String> row = _rowValues(rows);
				assocs.add(new TableResource("AssocNamed", "id", row.get("id"),
						new ArrayList<Map<String, String>>(Collections.singletonList(row))));
			}
		}
		ret.setAssociations(assocs);
		Set<String> subtypes = new LinkedHashSet<String>();
		IList subtypeRows = _select(ics, AssetSubtypes.TABLENAME, "assettype", "=", assettype);
		if (subtypeRows != null && subtypeRows.hasData()) {
			for (int i = 1; subtypeRows.moveTo(i); i++) {
				subtypes.add(_rowValues(subtypeRows).get("subtype"));
			}
		}
		ret.setSubtypes(new ArrayList<String>(subtypes));
		return ret;
	}

	/**
	 * Writes the named association's row into AssocNamed, replacing the row with the same id.
	 */
	public static void saveAssoc(ICS ics, IAssocNamed assoc) throws DataException {
		((TableResource) assoc).save(ics);
	}

	/** The asset loaded through its type's class, or a DataException when it cannot be. */
	public static IAsset loadAsset(Context context, AssetId id) throws DataException {
		IAsset asset = Asset.callLoad(getICS(context), Long.valueOf(id.getId()), null, id.getType(), true);
		if (asset == null) {
			throw new DataException("Cannot load asset " + id);
		}
		return asset;
	}

	public static IWorkflowProcess loadWorkflow(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_TABLE, id);
	}

	public static IWorkflowGroup loadWorkflowGroup(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_GROUP_TABLE, id);
	}

	public static IWorkflowGroupAction loadWorkflowGroupAction(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_GROUP_ACTION_TABLE, id);
	}

	public static IWorkflowCondition loadWorkflowCondition(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_CONDITION_TABLE, id);
	}

	public static IWorkflowAssignmentAction loadWorkflowAsgAction(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_ASSIGNMENT_ACTION_TABLE, id);
	}

	public static IWorkflowDeadlockAction loadWorkflowDdlkAction(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_DEADLOCK_ACTION_TABLE, id);
	}

	public static IWorkflowDelegateAction loadWorkflowDlgAction(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_DELEGATE_ACTION_TABLE, id);
	}

	public static IWorkflowProcessAction loadWorkflowProcessAction(Context context, String id)
			throws DataException {
		return _tableResource(context, WORKFLOW_PROCESS_ACTION_TABLE, id);
	}

	public static IWorkflowStepAction loadWorkflowStepAction(Context context, String id) throws DataException {
		return _tableResource(context, WORKFLOW_STEP_ACTION_TABLE, id);
	}

	/** The workflow state with the rows of its timed actions; null when there is no state. */
	public static IWorkflowState loadWorkflowState(Context context, String id) throws DataException {
		TableResource state = _tableResource(context, WORKFLOW_STATE_TABLE, id);
		if (state == null) {
			return null;
		}
		List<Map<String, String>> actions = TableResource.readRows(getICS(context), WORKFLOW_TIMED_ACTION_TABLE,
				"stateid", id);
		return new TableResource.WorkflowState(state, new TableResource(WORKFLOW_TIMED_ACTION_TABLE, "stateid", id,
				actions == null ? new ArrayList<Map<String, String>>() : actions));
	}

	public static IStartMenuItem loadStartMenuItem(Context context, String id) throws DataException {
		TableResource res = _tableResource(context, STARTMENU_TABLE, id);
		return res == null ? null : new TableResource.StartMenuItem(res);
	}

	public static ITreeTab loadTreeTab(Context context, String id) throws DataException {
		TableResource res = _tableResource(context, TREETAB_TABLE, id);
		return res == null ? null : new TableResource.TreeTab(res);
	}

	public static IExternalClientsItem loadExtClient(Context context, String id) throws DataException {
		return _tableResource(context, EXTERNAL_CLIENT_TABLE, id);
	}

	public static ISaveSearch loadSavedSearch(Context context, String id) throws DataException {
		return _tableResource(context, SAVED_SEARCH_TABLE, id);
	}

	/** The named association with this AssetNamed id. */
	public static IAssocNamed loadAssoc(Context context, String id) throws DataException {
		return _tableResource(context, "AssocNamed", id);
	}

	/** The flex filter class registered under this class name. */
	public static TableResource loadFilter(Context context, String classname) throws DataException {
		return TableResource.load(getICS(context), FILTER_TABLE, "classname", classname);
	}

	/** The subtype rows of the asset type. */
	public static IList loadSubType(Context context, String assettype) throws DataException {
		return _select(getICS(context), AssetSubtypes.TABLENAME, "assettype", "=", assettype);
	}

	/** The Category rows of the asset type. */
	public static IList loadCategory(Context context, String assettype) throws DataException {
		return _select(getICS(context), "Category", "assettype", "=", assettype);
	}

	public static IRole loadRole(Context context, String name) throws DataException {
		try {
			return new RoleManager(getICS(context)).load(name);
		} catch (AssetException e) {
			throw new DataException("Cannot load role " + name, e);
		}
	}

	public static IElementCatalogEntry loadElementCatalog(Context context, String elementname) throws DataException {
		return new ElementCatalogEntry(getICS(context), elementname);
	}

	/** The SiteCatalog entry of the page, or null when there is none. */
	public static ISiteCatalogEntry loadSiteCatalog(Context context, String pagename) throws DataException {
		IList row = _select(getICS(context), "SiteCatalog", "pagename", "=", pagename);
		if (row == null || !row.hasData()) {
			return null;
		}
		row.moveTo(1);
		SiteCatalogEntry entry = new SiteCatalogEntry();
		for (Map.Entry<String, String> col : _rowValues(row).entrySet()) {
			entry.set(col.getKey(), col.getValue());
		}
		return entry;
	}

	/** The site of this name, or null when there is none. */
	public static Publication loadSite(Context context, String name) throws DataException {
		return Publication.Load(getICS(context), "name", name);
	}

	private static TableResource _tableResource(Context context, String table, String id) throws DataException {
		return TableResource.load(getICS(context), table, "id", id);
	}

	private static boolean _rowExists(ICS ics, String table, String column, String value) {
		IList rows = _select(ics, table, column, "=", value);
		return rows != null && rows.hasData();
	}

	/** The rows of the table whose column compares (= or LIKE) to the value. */
	private static IList _select(ICS ics, String table, String column, String op, String value) {
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + table + " WHERE " + column + op + "?",
				Collections.singletonList(table));
		stmt.setElement(0, table, column);
		StatementParam param = stmt.newParam();
		param.setString(0, value);
		return ics.SQL(stmt, param, true);
	}

	/** The current row of the list, column name to value. */
	private static Map<String, String> _rowValues(IList rows) throws DataException {
		Map<String, String> row = new HashMap<String, String>();
		try {
			for (int c = 0; c < rows.numColumns(); c++) {
				row.put(rows.getColumnName(c), rows.getValue(rows.getColumnName(c)));
			}
		} catch (NoSuchFieldException e) {
			throw new DataException("Cannot read row of " + rows.getName(), e);
		}
		return row;
	}

	private static ICS _newICS(String username, String password) throws DataException {
		ICS ics;
		try {
			ics = Factory.newCS();
		} catch (Exception e) {
			throw new DataException("Unable to create an ICS", e);
		}
		if (username != null && username.length() > 0) {
			FTValList login = new FTValList();
			login.setValString("ftcmd", "login");
			login.setValString("username", username);
			login.setValString("password", password);
			if (!ics.CatalogManager(login)) {
				throw new DataException("Unable to log in as " + username + ", errno " + ics.GetErrno());
			}
		}
		return ics;
	}

	/**
	 * Credentials and properties of one publishing job.
	 */
	static final class ContextImpl implements Context {

		private final String username;

		private final String password;

		private final Map<String, Object> properties = new HashMap<String, Object>();

		ContextImpl(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public String getUserName() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public Map<String, Object> getProperties() {
			return properties;
		}
	}
}

/*
 * Translates between the ids of resources on two systems through their unique ids. An asset's
 * unique id is its fw_uid column, which stays the same wherever the asset is copied; any other
 * resource (element, site catalog entry, asset type, ...) is known by its name on every system,
 * so its unique id is that name. Local ids found for unique ids are remembered in the map the
 * facilitator is made with.
 *
 * The add...Mappings methods record in an id map (resource id text to unique id) the ids a
 * resource carries that differ between systems: the sites of the rows it is made of (a pubid
 * column, whose unique id is the site's name) and the Dimension assets of a start menu item. The
 * rewrite...IDs methods give the resource back with those ids replaced by the local ones; when
 * the sites being published to are given, rows of other sites are left out.
 */
package com.ralbevex.realtime.idmapping;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.TableResource;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.roles.RoleManager;
import com.zalralix.gator.asset.AssetTypes;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IdMappingFacilitator {

	private static final String UID_COLUMN = "fw_uid";

	/** The column of a row that names its site. */
	private static final String PUBID = "pubid";

	/** The asset type, and start menu argument, of the dimensions of a start menu item. */
	private static final String DIMENSION = "Dimension";

	/** The asset types the product itself defines, which exist on every system. */
	public static final Set<String> standardAssetTypes = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			AssetTypes.AttributeTypes, AssetTypes.Segments, AssetTypes.Promotions, AssetTypes.AdvancedCollections,
			AssetTypes.HistoryFields, AssetTypes.ScalarDatums, AssetTypes.HistoryDatums, AssetTypes.Templates,
			AssetTypes.Elements, AssetTypes.FW_AttributeEditor)));

	/** Local ids already found, keyed by resource type (or asset type) and unique id. */
	private final Map<String, Object> localIds;

	public IdMappingFacilitator() {
		this(new HashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	public IdMappingFacilitator(Map localIds) {
		this.localIds = localIds;
	}

	/**
	 * The unique id of the resource: an asset's fw_uid, or the text of any other resource's id.
	 */
	public String getUidFor(ICS ics, Object id, ResourceType type) throws DataException {
		if (!(id instanceof AssetId)) {
			return String.valueOf(id);
		}
		AssetId aid = (AssetId) id;
		PreparedStmt stmt = new PreparedStmt("SELECT " + UID_COLUMN + " FROM " + aid.getType() + " WHERE id=?",
				Collections.singletonList(aid.getType()));
		stmt.setElement(0, aid.getType(), "id");
		StatementParam param = stmt.newParam();
		param.setLong(0, aid.getId());
		IList row = ics.SQL(stmt, param, true);
		String uid = null;
		if (row != null && row.hasData()) {
			try {
				row.moveTo(1);
				uid = row.getValue(UID_COLUMN);
			} catch (NoSuchFieldException e) {
				throw new DataException("Asset type " + aid.getType() + " has no " + UID_COLUMN + " column", e);
			}
		}
		if (uid == null || uid.length() == 0) {
			throw new DataException("Asset " + aid + " (" + type + ") has no unique id");
		}
		return uid;
	}

	/**
	 * The local id of the resource with this unique id: for an asset type, the asset whose fw_uid
	 * it is (null when there is none); for any other resource, the unique id itself.
	 */
	public Object getLocalIdForUid(Context context, String uid, ResourceType type, String assetType)
			throws DataException {
		boolean asset = assetType != null && assetType.length() > 0
				&& (ResourceType.ASSET.equals(type) || ResourceType.ASSETDATA.equals(type)
						|| ResourceType.FLEX_FILTER.equals(type));
		if (!asset) {
			return uid;
		}
		String cacheKey = assetType + ":" + uid;
		if (localIds.containsKey(cacheKey)) {
			return localIds.get(cacheKey);
		}
		ICS ics = Util.getICS(context);
		PreparedStmt stmt = new PreparedStmt("SELECT id FROM " + assetType + " WHERE " + UID_COLUMN + "=?",
				Collections.singletonList(assetType));
		stmt.setElement(0, assetType, UID_COLUMN);
		StatementParam param = stmt.newParam();
		param.setString(0, uid);
		IList row = ics.SQL(stmt, param, true);
		AssetId local = null;
		if (row != null && row.hasData()) {
			try {
				row.moveTo(1);
				local = new AssetIdImpl(assetType, Long.parseLong(row.getValue("id")));
			} catch (NoSuchFieldException e) {
				throw new DataException("Asset type " + assetType + " has no id column", e);
			}
		}
		localIds.put(cacheKey, local);
		return local;
	}

	/**
	 * The local id of a resource known on the other system by remoteId, through the unique id the
	 * id map records for it (under the text of its resource id, assets as ASSET resources). When
	 * the map has no unique id for it, or no local resource has that unique id, the remote id is
	 * returned if keepRemoteId is set (the resource has the same id on both systems), else null.
	 */
	public Object getLocalIdForRemoteId(Context context, Object remoteId, ResourceType type, Map idmap,
			boolean keepRemoteId) throws DataException {
		boolean asset = remoteId instanceof AssetId;
		String key = String.valueOf(new ResourceIdImpl<Object>(remoteId, asset ? ResourceType.ASSET : type));
		Object uid = idmap == null ? null : idmap.get(key);
		Object local = null;
		if (uid instanceof String) {
			local = getLocalIdForUid(context, (String) uid, asset ? ResourceType.ASSET : type,
					asset ? ((AssetId) remoteId).getType() : null);
		}
		if (local == null && keepRemoteId) {
			return remoteId;
		}
		return local;
	}

	public void addAssetTypeMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		List<IAssocNamed> assocs = ((AssetTypeWrapper) data).getAssociations();
		if (assocs != null) {
			for (IAssocNamed assoc : assocs) {
				_addRowMappings(context, (TableResource) assoc, idMap);
			}
		}
	}

	public void addStartMenuMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		TableResource.StartMenuItem item = (TableResource.StartMenuItem) data;
		_addRowMappings(context, item, idMap);
		ICS ics = Util.getICS(context);
		for (AssetId dimension : _dimensions(item.getArguments())) {
			idMap.put(_key(dimension, ResourceType.ASSET), getUidFor(ics, dimension, ResourceType.ASSET));
		}
	}

	/** Categories are rows of the asset type's name, the same on every system. */
	public void addAssetTypeCategoryMappings(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		_addListMappings(context, (IList) data, idMap);
	}

	public void addExternalClientMappings(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	/** A role is known by its name, the same on every system: its own unique id is recorded. */
	public void addRoleMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		String name = ((RoleManager.Role) data).getName();
		idMap.put(_key(name, ResourceType.ROLE), getUidFor(Util.getICS(context), name, ResourceType.ROLE));
	}

	public void addSavedSearchMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addTreetabMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWorkflowMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWfAsgActionMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWorkflowConditionMappings(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWfDdlkActionMappings(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWfDlgActionMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWfGroupMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWfGroupActionMappings(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	/** A workflow state's rows and those of its timed actions. */
	public void addWfStateMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		TableResource.WorkflowState state = (TableResource.WorkflowState) data;
		_addRowMappings(context, state, idMap);
		if (state.getActions() instanceof TableResource) {
			_addRowMappings(context, (TableResource) state.getActions(), idMap);
		}
	}

	public void addWfStepActionMappings(Context context, Object data, Map<String, String> idMap) throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public void addWfProcessActionMappings(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		_addRowMappings(context, (TableResource) data, idMap);
	}

	public Object rewriteAssetTypeIDs(Context context, Object data, Map<String, String> idMap, List<String> sites)
			throws DataException {
		AssetTypeWrapper wrapper = (AssetTypeWrapper) data;
		List<IAssocNamed> assocs = wrapper.getAssociations();
		if (assocs != null) {
			for (IAssocNamed assoc : assocs) {
				_rewriteRows(context, (TableResource) assoc, idMap, sites);
			}
		}
		return wrapper;
	}

	/** Rewrites the rows' sites and the Dimension argument's asset ids. */
	public Object rewriteStartMenuIDs(Context context, Object data, Map<String, String> idMap, List<String> sites)
			throws DataException {
		TableResource.StartMenuItem item = (TableResource.StartMenuItem) data;
		_rewriteRows(context, item, idMap, sites);
		List<AssetId> dimensions = _dimensions(item.getArguments());
		if (!dimensions.isEmpty()) {
			StringBuilder local = new StringBuilder();
			for (AssetId dimension : dimensions) {
				Object id = getLocalIdForRemoteId(context, dimension, ResourceType.ASSET, idMap, true);
				local.append(local.length() > 0 ? "," : "").append(((AssetId) id).getId());
			}
			item.getArguments().set(DIMENSION, local.toString());
		}
		return item;
	}

	/** Category rows name no site or asset: they are given back as they are. */
	public Object rewriteCategoryIDs(Context context, Object data, Map<String, String> idMap) throws DataException {
		return _checkList((IList) data);
	}

	public Object rewriteExternalClientIDs(Context context, Object data, Map<String, String> idMap,
			List<String> sites) throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, sites);
	}

	/** A role is known by its name on every system; it must map to itself. */
	public Object rewriteRoleIDs(Context context, Object data, Map<String, String> idMap) throws DataException {
		String name = ((RoleManager.Role) data).getName();
		Object local = getLocalIdForRemoteId(context, name, ResourceType.ROLE, idMap, true);
		if (!name.equals(local)) {
			throw new DataException("Role " + name + " is mapped to " + local);
		}
		return data;
	}

	public Object rewriteSavedSearchIDs(Context context, Object data, Map<String, String> idMap, List<String> sites)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, sites);
	}

	public Object rewriteTreeTabIDs(Context context, Object data, Map<String, String> idMap, List<String> sites)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, sites);
	}

	public Object rewriteWorkflowIDs(Context context, Object data, Map<String, String> idMap, List<String> sites)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, sites);
	}

	public Object rewriteWorkflowAsgActionIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, null);
	}

	public Object rewriteWorkflowConditionIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, null);
	}

	public Object rewriteWorkflowDdlkActionIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, null);
	}

	public Object rewriteWorkflowDlgActionIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, null);
	}

	public Object rewriteWorkflowGroupIDs(Context context, Object data, Map<String, String> idMap,
			List<String> sites) throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, sites);
	}

	public Object rewriteWorkflowGrpActionIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, null);
	}

	public Object rewriteWorkflowStateIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		TableResource.WorkflowState state = (TableResource.WorkflowState) data;
		_rewriteRows(context, state, idMap, null);
		if (state.getActions() instanceof TableResource) {
			_rewriteRows(context, (TableResource) state.getActions(), idMap, null);
		}
		return state;
	}

	public Object rewriteWorkflowStepActionIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, null);
	}

	public Object rewriteWorkflowProcessActionIDs(Context context, Object data, Map<String, String> idMap)
			throws DataException {
		return _rewriteRows(context, (TableResource) data, idMap, null);
	}

	/** The id map key of a resource id, as getLocalIdForRemoteId looks it up. */
	private static String _key(Object id, ResourceType type) {
		return String.valueOf(new ResourceIdImpl<Object>(id, type));
	}

	/** Records the site name of every pubid of the rows. */
	private void _addRowMappings(Context context, TableResource res, Map<String, String> idMap) throws DataException {
		ICS ics = Util.getICS(context);
		for (Map<String, String> row : res.getRows()) {
			String pubid = row.get(PUBID);
			if (pubid != null && pubid.length() > 0) {
				String site = _siteName(ics, Long.valueOf(pubid));
				if (site == null) {
					throw new DataException("Row of " + res + " names unknown site " + pubid);
				}
				idMap.put(_key(pubid, ResourceType.SITE), site);
			}
		}
	}

	/** Records the site name of every pubid of the list's rows. */
	private void _addListMappings(Context context, IList list, Map<String, String> idMap) throws DataException {
		if (list == null || !list.hasData() || !_hasColumn(list, PUBID)) {
			return;
		}
		ICS ics = Util.getICS(context);
		try {
			for (int i = 1; list.moveTo(i); i++) {
				String pubid = list.getValue(PUBID);
				if (pubid != null && pubid.length() > 0) {
					idMap.put(_key(pubid, ResourceType.SITE), _siteName(ics, Long.valueOf(pubid)));
				}
			}
		} catch (NoSuchFieldException e) {
			throw new DataException("Cannot read " + PUBID + " of " + list.getName(), e);
		}
	}

	/** A list whose rows name sites cannot be rewritten in place. */
	private static IList _checkList(IList list) throws DataException {
		if (list != null && list.hasData() && _hasColumn(list, PUBID)) {
			throw new DataException("Rows of " + list.getName() + " name sites and cannot be moved as a list");
		}
		return list;
	}

	private static boolean _hasColumn(IList list, String column) {
		for (int c = 0; c < list.numColumns(); c++) {
			if (column.equals(list.getColumnName(c))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the remote pubid of every row by the id of the site of that name here; rows whose
	 * site is not among the given sites, or does not exist here, are left out.
	 */
	private TableResource _rewriteRows(Context context, TableResource res, Map<String, String> idMap,
			List<String> sites) throws DataException {
		ICS ics = Util.getICS(context);
		for (Iterator<Map<String, String>> it = res.getRows().iterator(); it.hasNext();) {
			Map<String, String> row = it.next();
			String pubid = row.get(PUBID);
			if (pubid == null || pubid.length() == 0) {
				continue;
			}
			String site = idMap == null ? null : idMap.get(_key(pubid, ResourceType.SITE));
			Long local = site == null ? null : Util.getSiteId(ics, site);
			if (local == null || (sites != null && !sites.contains(site))) {
				it.remove();
			} else {
				row.put(PUBID, local.toString());
			}
		}
		return res;
	}

	/** The Dimension assets named by the arguments (a comma list of ids). */
	private static List<AssetId> _dimensions(IArgumentList args) {
		List<AssetId> ret = new ArrayList<AssetId>();
		IArgument arg = args == null ? null : args.get(DIMENSION);
		if (arg != null && arg.getValue() != null) {
			for (String id : arg.getValue().split(",")) {
				if (id.trim().length() > 0) {
					ret.add(new AssetIdImpl(DIMENSION, Long.parseLong(id.trim())));
				}
			}
		}
		return ret;
	}

	private static String _siteName(ICS ics, Long pubid) {
		PreparedStmt stmt = new PreparedStmt("SELECT name FROM Publication WHERE id=?",
				Collections.singletonList("Publication"));
		stmt.setElement(0, "Publication", "id");
		StatementParam param = stmt.newParam();
		param.setLong(0, pubid.longValue());
		IList row = ics.SQL(stmt, param, true);
		if (row == null || !row.hasData()) {
			return null;
		}
		try {
			row.moveTo(1);
			return row.getValue("name");
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}

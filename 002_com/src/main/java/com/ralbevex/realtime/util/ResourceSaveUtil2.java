/*
 * Saves unpacked resources at the destination of real-time publishing, one resource group after
 * another, with the ICS given: assets (as IAsset or as asset data), asset types, table rows,
 * tags, elements, SiteCatalog pages, roles and the resources kept as table rows (start menu
 * items, tree tabs, workflow pieces, external clients, saved searches); manifests and parameters only steer the unpacking and are not saved. Every saved resource
 * counts in the task status and is reported as the messenger's last action, and, when an archive
 * store is given, is also written there (the resource data as XML, as the simple deserializer
 * reads it back).
 */
package com.ralbevex.realtime.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.TableResource;
import com.ralbevex.realtime.TaskStatus;
import com.ralbevex.realtime.packager.TransactionalDataStore;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.roles.RoleManager;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.util.XStreamUtil;

public final class ResourceSaveUtil2 {

	private static final XStream xstream = XStreamUtil.applyRealtimeSerializerAllowlist(new XStream());

	private ResourceSaveUtil2() {
	}

	/**
	 * Saves every resource of the groups in order; a cancelled messenger stops the save before
	 * the next resource. The first failure ends the save with a DataException.
	 */
	public static void saveGroup(Context context, ICS ics, List<ResourceGroup> groups, Messenger msg, TaskStatus status,
			TransactionalDataStore tds) throws DataException {
		for (ResourceGroup group : groups) {
			for (ResourceId res : group.getResources()) {
				if (msg.isCancelled()) {
					return;
				}
				_saveAndCount(ics, (ResourceData) res, msg, status, tds);
			}
		}
	}

	/**
	 * Saves the tags of the group (each resource holds the tags of one asset, which replace the
	 * asset's tags) and returns the group.
	 */
	public static ResourceGroup saveTagGroup(Context context, ICS ics, ResourceGroup group, Messenger msg,
			TaskStatus status, TransactionalDataStore tds) throws DataException {
		for (ResourceId res : group.getResources()) {
			if (msg.isCancelled()) {
				break;
			}
			_saveAndCount(ics, (ResourceData) res, msg, status, tds);
		}
		return group;
	}

	/**
	 * Saves one resource with the ICS; output, when given, receives a line for it.
	 */
	@SuppressWarnings("unchecked")
	public static void saveResource(ICS ics, ResourceData res, StringBuilder output) throws DataException {
		try {
			switch (res.getType()) {
			case ASSET: {
				IAsset asset = (IAsset) res.getData();
				// the web references the asset took along are written with it
				if (asset instanceof Asset)
					((Asset) asset).setWebReferences(new ArrayList<WebReferencesBean>(((Asset) asset).getWebReferences()));
				ics.ClearErrno();
				int errno = asset.Save(ics);
				if (errno < 0) {
					throw new DataException("Cannot save asset " + res.getResourceId() + ": errno " + errno);
				}
				break;
			}
			case ASSETDATA: {
				AssetData data = (AssetData) res.getData();
				AssetId id = data.getAssetId();
				AssetDataManagerImpl mgr = new AssetDataManagerImpl(ics);
				if (Util.objectExists(ics, id.getType(), id.getId())) {
					mgr.update(Collections.singletonList(data));
				} else {
					mgr.insert(Collections.singletonList(data));
				}
				break;
			}
			case ASSET_TYPE:
				((AssetTypeWrapper) res.getData()).save(ics);
				break;
			case TABLE_ROW:
				_saveTableRows(ics, (Map<String, Object>) res.getResourceId(),
						(List<Map<String, String>>) res.getData());
				break;
			case TAGS: {
				AssetId asset = (AssetId) res.getResourceId();
				TagManagerImpl tags = new TagManagerImpl(ics);
				tags.deleteTags(asset, false, true);
				List<Tag> list = (List<Tag>) res.getData();
				if (list != null && !list.isEmpty()) {
					tags.saveTags(list, false, true);
				}
				break;
			}
			case ELEMENTCATALOG:
				new ElementCatalogTable(ics).setEntry((IElementCatalogEntry) res.getData());
				break;
			case SITECATALOG:
				_saveSiteCatalog(ics, (ISiteCatalogEntry) res.getData());
				break;
			case ROLE: {
				RoleManager.Role role = (RoleManager.Role) res.getData();
				_replaceRow(ics, "Role", "name", "name", role.getName(), "description", role.getDescription());
				break;
			}
			case STARTMENU:
			case TREETAB:
			case EXTERNALCLIENT:
			case SAVEDSEARCH:
			case WORKFLOW:
			case WORKFLOW_ASSGACTION:
			case WORKFLOW_CONDITION:
			case WORKFLOW_DDLKACTION:
			case WORKFLOW_DLGACTION:
			case WORKFLOW_GRP:
			case WORKFLOW_GRPACTION:
			case WORKFLOW_PROCESSACTION:
			case WORKFLOW_STATE:
			case WORKFLOW_STEPACTION:
				((TableResource) res.getData()).save(ics);
				break;
			case MANIFEST:
			case PARAMS:
				break;
			default:
				throw new DataException("No save is defined for resources of type " + res.getType() + ": " + res);
			}
		} catch (DataException e) {
			throw e;
		} catch (Exception e) {
			throw new DataException("Cannot save " + res, e);
		}
		if (output != null) {
			output.append("Saved ").append(res.getType()).append(' ').append(res.getResourceId()).append('\n');
		}
	}

	private static void _saveAndCount(ICS ics, ResourceData res, Messenger msg, TaskStatus status,
			TransactionalDataStore tds) throws DataException {
		saveResource(ics, res, null);
		status.getSaved().incrementAndGet();
		msg.setLastAction("Saved " + res.getType() + " " + res.getResourceId());
		if (tds != null) {
			_archive(tds, res);
		}
	}

	/**
	 * Replaces the rows the resource stands for: runs its clear statement on the table, then
	 * writes each row.
	 */
	private static void _saveTableRows(ICS ics, Map<String, Object> id, List<Map<String, String>> rows)
			throws DataException {
		String table = (String) id.get(RealTimeConstants.TABLENAME);
		String clear = (String) id.get(RealTimeConstants.CLEAR_SQL_STATEMENT);
		if (clear != null && clear.length() > 0) {
			ics.SQL(table, clear, null, -1, false, true, new StringBuffer());
		}
		if (rows == null) {
			return;
		}
		for (Map<String, String> row : rows) {
			FTValList vals = new FTValList();
			for (Map.Entry<String, String> col : row.entrySet()) {
				vals.setValString(col.getKey(), col.getValue());
			}
			vals.setValString("tablename", table);
			vals.setValString("ftcmd", "replacerow");
			ics.ClearErrno();
			if (!ics.CatalogManager(vals)) {
				throw new DataException("Cannot write row " + row + " to " + table + ": errno " + ics.GetErrno());
			}
		}
	}

	/** Writes the page's SiteCatalog row, replacing the row of its page name. */
	private static void _saveSiteCatalog(ICS ics, ISiteCatalogEntry entry) throws DataException {
		_replaceRow(ics, ISiteCatalogEntry.SITECATALOG, ISiteCatalogEntry.PAGENAME,
				ISiteCatalogEntry.PAGENAME, entry.get(ISiteCatalogEntry.PAGENAME),
				ISiteCatalogEntry.ROOTELEMENT, entry.get(ISiteCatalogEntry.ROOTELEMENT),
				SiteCatalogEntry.RESARGS1, entry.get(SiteCatalogEntry.RESARGS1),
				SiteCatalogEntry.RESARGS2, entry.get(SiteCatalogEntry.RESARGS2),
				ISiteCatalogEntry.CSCACHEINFO, entry.get(ISiteCatalogEntry.CSCACHEINFO),
				ISiteCatalogEntry.SSCACHEINFO, entry.get(ISiteCatalogEntry.SSCACHEINFO),
				ISiteCatalogEntry.ACL, entry.get(ISiteCatalogEntry.ACL),
				ISiteCatalogEntry.CSSTATUS, entry.get(ISiteCatalogEntry.CSSTATUS),
				ISiteCatalogEntry.PAGECRITERIA, entry.get(ISiteCatalogEntry.PAGECRITERIA),
				ISiteCatalogEntry.DEFAULTARGS, entry.get(ISiteCatalogEntry.DEFAULTARGS),
				ISiteCatalogEntry.PAGELETONLY, entry.get(ISiteCatalogEntry.PAGELETONLY));
	}

	/** Writes one row (column, value, ...) into the table, replacing the row with the same key. */
	private static void _replaceRow(ICS ics, String table, String key, String... columnsAndValues)
			throws DataException {
		FTValList vals = new FTValList();
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
			if (columnsAndValues[i + 1] != null) {
				vals.setValString(columnsAndValues[i], columnsAndValues[i + 1]);
			}
		}
		vals.setValString("tablename", table);
		vals.setValString("tablekey", key);
		vals.setValString("ftcmd", "replacerow");
		ics.ClearErrno();
		if (!ics.CatalogManager(vals)) {
			throw new DataException("Cannot write " + vals.getValString(key) + " to " + table + ": errno "
					+ ics.GetErrno());
		}
	}

	private static void _archive(TransactionalDataStore tds, ResourceData res) throws DataException {
		ResourceDataImpl copy = new ResourceDataImpl(res.getResourceId(), res.getType(), res.getData());
		StorableImpl s = new StorableImpl();
		s.setType(res.getType().toString());
		s.setFormat(StandardCharsets.UTF_8.name());
		try (OutputStream os = s.getOutputStream()) {
			os.write(xstream.toXML(copy).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new DataException("Cannot archive " + res, e);
		}
		tds.put(tds.getKey(new ResourceIdImpl<Object>(res.getResourceId(), res.getType())),
				Collections.<Storable> singletonList(s));
	}
}

/*
 * Reads basic assets for the asset API. A query becomes one SQL statement on the asset type's
 * table: the condition tree is turned into a WHERE clause whose values are bound as parameters,
 * voided assets are left out, the subtype and the site (through AssetPublication) restrict the
 * rows when given, and sort orders name columns of the type definition. Each matching id is then
 * loaded as an asset and turned into AssetData by _getAssetDataFromAsset, which reads every
 * requested attribute of the type definition from the asset: plain columns as they are, Publist
 * from AssetPublication, blob and URL columns as BlobObjects, asset references as AssetIds.
 * Associations are copied from the loaded asset. Subclasses add what their types store elsewhere.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.ConditionExpression;
import com.ralbevex.assetapi.query.JoinTypeEnum;
import com.ralbevex.assetapi.query.OpTypeEnum;
import com.ralbevex.assetapi.query.Query;
import com.ralbevex.assetapi.query.QueryProperties;
import com.ralbevex.assetapi.query.SortOrder;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.site.Publication;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Read strategy for basic assets.
 */
public class BasicAssetDataReadStrategy implements AssetDataReadStrategy {

	/**
	 * The columns every basic asset table has.
	 */
	public static List<String> basicStandAttributes = Arrays.asList("id", "name", "description", "status",
			"subtype", "createdby", "createddate", "updatedby", "updateddate", "startdate", "enddate", "path",
			"filename", "template", "category", "fw_uid");

	protected static final Log _logger = LogFactory.getLog("oracle.wcsites.assetapi");

	private static final String ASSET_PUBLICATION = "AssetPublication";

	protected final ICS _ics;

	/**
	 * Type definitions already fetched, keyed by "type" or "type_subtype".
	 */
	private final Map<String, AssetTypeDef> _defCache = new HashMap<String, AssetTypeDef>();

	public BasicAssetDataReadStrategy(ICS ics) {
		_ics = ics;
	}

	protected AssetTypeDef _getAssetTypeDef(String assettype, String subtype) throws AssetAccessException {
		String key = null == subtype ? assettype : assettype + "_" + subtype;
		AssetTypeDef ret = _defCache.get(key);
		if (null == ret) {
			ret = new AssetTypeDefManagerImpl(_ics).findByName(assettype, subtype);
			if (null != ret) {
				_defCache.put(key, ret);
			}
		}
		return ret;
	}

	/**
	 * Returns the definition named name among defs; failing that, the flex attribute of that name
	 * of the type's family, or null.
	 */
	protected AttributeDef _findAttributeDef(String assettype, List<AttributeDef> defs, String name) {
		if (null != defs && null != name) {
			for (AttributeDef def : defs) {
				if (name.equals(def.getName())) {
					return def;
				}
			}
		}
		return null == assettype || null == name ? null : AssetUtil.getFlexAttributeDef(_ics, assettype, name);
	}

	/**
	 * @return true when every requested name is a standard column (a null list counts as true)
	 */
	protected boolean allStandardAttributes(List<String> attributeNames) {
		return null == attributeNames || basicStandAttributes.containsAll(attributeNames);
	}

	/**
	 * Checks that the query names an existing asset type.
	 */
	protected Query _checkQuery(Query query) throws AssetAccessException {
		if (null == query || !Utilities.goodString(query.getAssetType())) {
			throw new AssetAccessException("The query does not name an asset type");
		}
		if (!AssetUtil.isAssetType(_ics, query.getAssetType())) {
			throw new AssetAccessException("Asset type " + query.getAssetType() + " does not exist");
		}
		return query;
	}

	public Iterable<MutableAssetData> read(Query query) throws AssetAccessException {
		query = _checkQuery(query);
		String table = query.getAssetType();
		AssetTypeDef def = _getAssetTypeDef(table, query.getSubtype());
		QueryProperties props = null != query.getProperties() ? query.getProperties() : new QueryProperties();

		StringBuilder sql = new StringBuilder("SELECT ").append(table).append(".id FROM ").append(table)
				.append(" WHERE ").append(table).append(".status!=?");
		List<Object> values = new ArrayList<Object>();
		List<String> columns = new ArrayList<String>();
		values.add("VO");
		columns.add("status");
		if (Utilities.goodString(query.getSubtype())) {
			// Basic assets keep the subtype in a column, flex assets the id of their definition.
			if (_isColumn(table, def, "subtype")) {
				sql.append(" AND ").append(table).append(".subtype=?");
				values.add(query.getSubtype());
				columns.add("subtype");
			} else if (AssetUtil.isFlexAsset(_ics, table)) {
				String defId = AssetUtil.getSubtypeIdWithName(_ics, table, query.getSubtype());
				String column = _isColumn(table, def, "flexgrouptemplateid") ? "flexgrouptemplateid" : "flextemplateid";
				sql.append(" AND ").append(table).append(".").append(column).append("=?");
				values.add(null == defId ? Long.valueOf(-1L) : Long.valueOf(defId));
				columns.add(column);
			}
		}
		if (null != query.getCondition()) {
			sql.append(" AND ");
			_appendCondition(sql, table, def, query.getCondition(), values, columns);
		}
		if (null != props.getSite()) {
			sql.append(" AND ").append(table).append(".id IN (SELECT assetid FROM ").append(ASSET_PUBLICATION)
					.append(" WHERE assettype=? AND pubid=?)");
			values.add(table);
			columns.add(ASSET_PUBLICATION + ".assettype");
			values.add(props.getSite());
			columns.add(ASSET_PUBLICATION + ".pubid");
		}
		List<SortOrder> sortOrders = query.getSortOrder();
		if (null != sortOrders && !sortOrders.isEmpty()) {
			String sep = " ORDER BY ";
			for (SortOrder order : sortOrders) {
				if (!_isColumn(table, def, order.getAttribute())) {
					throw new AssetAccessException("Cannot sort " + table + " by " + order.getAttribute());
				}
				sql.append(sep).append(table).append(".").append(order.getAttribute())
						.append(order.getDirection() ? " ASC" : " DESC");
				sep = ", ";
			}
		}

		PreparedStmt stmt = new PreparedStmt(sql.toString(), Arrays.asList(table, ASSET_PUBLICATION));
		for (int i = 0; i < columns.size(); i++) {
			// a column of another table is given as "table.column"
			String column = columns.get(i);
			int dot = column.indexOf('.');
			stmt.setElement(i, dot < 0 ? table : column.substring(0, dot), dot < 0 ? column : column.substring(dot + 1));
		}
		StatementParam param = stmt.newParam();
		for (int i = 0; i < values.size(); i++) {
			Object v = values.get(i);
			if (v instanceof Date) {
				param.setTimeStamp(i, new Timestamp(((Date) v).getTime()));
			} else if (v instanceof Long || v instanceof Integer) {
				param.setLong(i, ((Number) v).longValue());
			} else {
				param.setString(i, String.valueOf(v));
			}
		}
		IList ids = _ics.SQL(stmt, param, true);

		List<MutableAssetData> ret = new ArrayList<MutableAssetData>();
		if (null == ids || !ids.hasData()) {
			return ret;
		}
		int start = Math.max(0, props.getStartIndex());
		int end = props.getMaxRows() > 0 ? Math.min(ids.numRows(), start + props.getMaxRows()) : ids.numRows();
		boolean all = props.isReadAll() || null == query.getAttributeNames();
		List<String> names = null == query.getAttributeNames() ? Collections.<String> emptyList()
				: query.getAttributeNames();
		for (int row = start + 1; row <= end; row++) {
			ids.moveTo(row);
			Long id;
			try {
				id = Long.valueOf(ids.getValue("id"));
			} catch (NoSuchFieldException e) {
				throw new AssetAccessException(e);
			}
			IAsset asset = _load(table, id);
			if (null != asset) {
				ret.add(_getAssetDataFromAsset(asset, query.getSubtype(), all, names, false, false,
						Collections.<String> emptyList(), false));
			}
		}
		return ret;
	}

	/**
	 * Appends the condition tree as SQL; each value becomes a ? and is added to values with the
	 * column it is bound against.
	 */
	private void _appendCondition(StringBuilder sql, String table, AssetTypeDef def, Condition condition,
			List<Object> values, List<String> columns) throws AssetAccessException {
		ConditionExpression e = condition.getExpression();
		if (null == e) {
			sql.append("(");
			_appendCondition(sql, table, def, condition.getLeftCondition(), values, columns);
			sql.append(JoinTypeEnum.OR.equals(condition.getJoinType()) ? " OR " : " AND ");
			_appendCondition(sql, table, def, condition.getRightCondition(), values, columns);
			sql.append(")");
			return;
		}
		String name = e.getAttributeName();
		if (!_isColumn(table, def, name)) {
			throw new AssetAccessException("Attribute " + name + " of " + table + " cannot be queried");
		}
		String column = table + "." + name;
		List<?> operands = null == e.getValues() ? Collections.singletonList(null) : e.getValues();
		OpTypeEnum op = e.getOpType();
		if (OpTypeEnum.BETWEEN.equals(op)) {
			if (operands.size() != 2) {
				throw new AssetAccessException("BETWEEN on " + name + " needs two values");
			}
			sql.append("(").append(column).append(e.getProperties().getIsLowerEqual() ? ">=?" : ">?")
					.append(" AND ").append(column).append(e.getProperties().getIsUpperEqual() ? "<=?" : "<?")
					.append(")");
			values.add(operands.get(0));
			columns.add(name);
			values.add(operands.get(1));
			columns.add(name);
			return;
		}
		if (OpTypeEnum.IN.equals(op)) {
			sql.append(column).append(" IN (");
			for (int i = 0; i < operands.size(); i++) {
				sql.append(i > 0 ? ",?" : "?");
				values.add(operands.get(i));
				columns.add(name);
			}
			sql.append(")");
			return;
		}
		if (OpTypeEnum.RICHTEXT.equals(op)) {
			throw new AssetAccessException("Rich text search on " + name + " is not possible in a table query");
		}
		// Several values of one comparison are alternatives: name = a OR name = b.
		sql.append("(");
		for (int i = 0; i < operands.size(); i++) {
			Object value = operands.get(i);
			if (i > 0) {
				sql.append(" OR ");
			}
			boolean empty = null == value || "".equals(value);
			if (OpTypeEnum.IS.equals(op) || (empty && OpTypeEnum.EQUALS.equals(op))) {
				sql.append(column).append(" IS NULL");
			} else if (OpTypeEnum.IS_NOT.equals(op) || (empty && OpTypeEnum.NOT_EQUALS.equals(op))) {
				sql.append(column).append(" IS NOT NULL");
			} else if (OpTypeEnum.LIKE.equals(op) && !e.getProperties().getIsCaseSensitive()) {
				sql.append("LOWER(").append(column).append(") LIKE ?");
				values.add(String.valueOf(value).toLowerCase());
				columns.add(name);
			} else {
				sql.append(column).append(" ").append(op.getName()).append(" ?");
				values.add(value);
				columns.add(name);
			}
		}
		sql.append(")");
	}

	/**
	 * @return true if the attribute is a column of the type's table (a metadata attribute other
	 *         than Publist)
	 */
	private boolean _isColumn(String table, AssetTypeDef def, String name) {
		AttributeDef attribute = _findAttributeDef(table, def.getAttributeDefs(), name);
		return null != attribute && attribute.isMetaDataAttribute() && !"Publist".equals(name);
	}

	private IAsset _load(String assettype, Long id) {
		return (IAsset) Asset.Load(_ics, id, null, false, assettype);
	}

	public Iterable<MutableAssetData> read(List<AssetId> ids) throws AssetAccessException,
			AssetNotExistException {
		List<MutableAssetData> ret = new ArrayList<MutableAssetData>();
		for (AssetId id : ids) {
			IAsset asset = _load(id.getType(), id.getId());
			if (null == asset) {
				throw new AssetNotExistException("Asset " + id + " does not exist");
			}
			ret.add(read(asset, id));
		}
		return ret;
	}

	public MutableAssetData read(IAsset asset, AssetId id) throws AssetAccessException {
		MutableAssetData ret = _getAssetDataFromAsset(asset, null, true, Collections.<String> emptyList(), false,
				false, Collections.<String> emptyList(), false);
		ret.setAssetId(id);
		return ret;
	}

	public MutableAssetData readAttributes(AssetId id, List<String> attributeNames) throws AssetAccessException {
		IAsset asset = _load(id.getType(), id.getId());
		if (null == asset) {
			throw new AssetNotExistException("Asset " + id + " does not exist");
		}
		return _getAssetDataFromAsset(asset, null, false, null == attributeNames ? Collections.<String> emptyList()
				: attributeNames, false, false, Collections.<String> emptyList(), false);
	}

	/**
	 * Builds the AssetData of a loaded asset. Only the names in attributes are read unless
	 * allAttribute is set, and names in ignoreList never are; flex attributes (not metadata) are
	 * left to the flex strategy unless readFlexAttribute is set.
	 */
	MutableAssetData _getAssetDataFromAsset(IAsset asset, String subtype, boolean allAttribute,
			List<String> attributes, boolean isFlex, boolean readFlexAttribute, List<String> ignoreList,
			boolean fromBulkLoad) throws AssetAccessException {
		AssetType type = asset.getAssetType(_ics);
		String storage = type.getStorageName();
		// An asset not saved yet has no id; 0 stands for it until the caller sets one.
		Long objectId = asset.GetObjectId();
		AssetId id = new AssetIdImpl(storage, null == objectId ? 0L : objectId.longValue());
		if (null == subtype) {
			subtype = AssetUtil.getSubtype(_ics, id);
		}
		AssetTypeDef def = _getAssetTypeDef(storage, subtype);
		if (null == def) {
			return new AssetDataImpl(id);
		}
		MutableAssetData data = new AssetDataImpl(def, id);
		for (AttributeDef aDef : def.getAttributeDefs()) {
			String name = aDef.getName();
			if ((!allAttribute && !attributes.contains(name)) || ignoreList.contains(name)) {
				continue;
			}
			if (isFlex && !aDef.isMetaDataAttribute() && !readFlexAttribute) {
				continue;
			}
			AttributeTypeEnum aType = aDef.getType();
			AttributeDataImpl attribute;
			if ("Publist".equals(name)) {
				attribute = new AttributeDataImpl(storage, subtype, name, aType, _getPublist(asset));
			} else if (isFlex && "Relationships".equals(name) && aDef.isMetaDataAttribute()) {
				attribute = (AttributeDataImpl) _getRelationShip(asset, aDef, fromBulkLoad);
			} else if (AttributeTypeEnum.BLOB.equals(aType) || AttributeTypeEnum.URL.equals(aType)) {
				String filename = asset.Get(name + "_file");
				String subdir = asset.Get(name + "_folder");
				String folder = AssetUtil.getDocBase(_ics, storage, isFlex, aType);
				if (Utilities.goodString(subdir)) {
					folder += subdir;
				}
				byte[] bytes = asset.GetBinary(name);
				if (null != bytes && bytes.length == 0 && !Utilities.goodString(filename)) {
					bytes = null;
				}
				attribute = new AttributeDataImpl(storage, subtype, name, aType, new BlobObjectImpl(filename,
						folder, bytes, _getPrimaryBlobAddress(storage, id.getId(), name)));
			} else if (AttributeTypeEnum.ASSET.equals(aType)) {
				String value = asset.Get(name);
				String refType = aDef.getProperties().getAssetType();
				if ("attributetype".equals(name)) {
					refType = "AttrTypes";
				} else if (isFlex && aDef.isMetaDataAttribute()) {
					try {
						refType = getAssetDefinitionType(_ics, type, name);
					} catch (AssetException e) {
						_logger.error("Definition asset type not found for " + storage, e);
					}
				}
				attribute = new AttributeDataImpl(storage, subtype, name, aType,
						Utilities.goodString(value) && Utilities.goodString(refType) ? new AssetIdImpl(refType,
								Long.parseLong(value)) : (Object) value);
			} else {
				attribute = new AttributeDataImpl(storage, subtype, name, aType, asset.Get(name));
			}
			attribute.setAttributeDef(aDef);
			data.addAttributeData(attribute);
		}
		_addAssociatedAsset(data, asset);
		return data;
	}

	/**
	 * Returns the type of the definition assets a flex metadata attribute refers to.
	 */
	String getAssetDefinitionType(ICS ics, AssetType type, String name) throws AssetException {
		String ret = AssetUtil.getDefinitionType(ics, type.getStorageName());
		if (null == ret) {
			throw new AssetException("No definition type registered for " + type.getStorageName());
		}
		return ret;
	}

	/**
	 * Names of the sites the asset is shared with ("0" for all sites), as the writer takes them.
	 */
	List<String> _getPublist(IAsset asset) throws AssetAccessException {
		String type = asset.getAssetType(_ics).getStorageName();
		PreparedStmt stmt = new PreparedStmt("SELECT pubid FROM " + ASSET_PUBLICATION
				+ " WHERE assettype=? AND assetid=?", Collections.singletonList(ASSET_PUBLICATION));
		stmt.setElement(0, ASSET_PUBLICATION, "assettype");
		stmt.setElement(1, ASSET_PUBLICATION, "assetid");
		StatementParam param = stmt.newParam();
		param.setString(0, type);
		param.setLong(1, asset.GetObjectId());
		IList list = _ics.SQL(stmt, param, true);
		List<String> ret = new ArrayList<String>();
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				try {
					String pubid = list.getValue("pubid");
					Publication p = "0".equals(pubid) ? null : Publication.Load(_ics, "id", pubid);
					ret.add(null == p ? pubid : p.Get("name"));
				} catch (NoSuchFieldException e) {
					throw new AssetAccessException(e);
				}
			}
		}
		return ret;
	}

	/**
	 * The Relationships metadata attribute as the asset stores it.
	 */
	AttributeData _getRelationShip(IAsset asset, AttributeDef def, boolean fromBulkLoad) {
		AttributeDataImpl ret = new AttributeDataImpl(def, def.getName(), def.getType(),
				(Object) asset.Get(def.getName()));
		return ret;
	}

	/**
	 * Address of the column holding an asset's file: the column of its row in the type's table.
	 */
	BlobObject.BlobAddress _getPrimaryBlobAddress(String assettype, long id, String column) {
		return new BlobAddressImpl(assettype, "id", Long.valueOf(id), column);
	}

	/**
	 * Copies the asset's associations into data, grouped by association name and ordered by rank.
	 */
	void _addAssociatedAsset(MutableAssetData data, IAsset asset) {
		IAssetAssociation[] assocs = asset.GetAssetAssociations();
		if (null == assocs) {
			return;
		}
		Map<String, List<IAssetAssociation>> byName = new LinkedHashMap<String, List<IAssetAssociation>>();
		for (IAssetAssociation assoc : assocs) {
			List<IAssetAssociation> list = byName.get(assoc.getCode());
			if (null == list) {
				list = new ArrayList<IAssetAssociation>();
				byName.put(assoc.getCode(), list);
			}
			list.add(assoc);
		}
		for (Map.Entry<String, List<IAssetAssociation>> entry : byName.entrySet()) {
			List<IAssetAssociation> list = entry.getValue();
			Collections.sort(list, (a, b) -> a.getRank() - b.getRank());
			List<AssetId> ids = new ArrayList<AssetId>();
			for (IAssetAssociation assoc : list) {
				ids.add(new AssetIdImpl(assoc.getChildType(), assoc.getChildId()));
			}
			data.setAssociation(entry.getKey(), ids);
		}
	}

	/**
	 * Adds the asset's tags as the fwtags attribute when its type defines one.
	 */
	protected void _loadTagAttribute(MutableAssetData data) throws AssetAccessException {
		AssetTypeDef def = data.getAssetTypeDef();
		AttributeDef tagDef = null == def ? null : _findAttributeDef(null, def.getAttributeDefs(), "fwtags");
		if (null == tagDef) {
			return;
		}
		AssetId id = data.getAssetId();
		Asset asset = (Asset) _load(id.getType(), id.getId());
		if (null != asset) {
			Collection<?> tags = asset.getTags();
			data.removeAttributeData("fwtags");
			data.addAttributeData(new AttributeDataImpl(tagDef, "fwtags", tagDef.getType(),
					null == tags ? null : new ArrayList<Object>(tags)));
		}
	}
}

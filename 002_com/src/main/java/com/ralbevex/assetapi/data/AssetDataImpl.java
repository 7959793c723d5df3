/*
 * Holds one asset's id, type definition, attribute values, parents and named associations, and
 * fills missing pieces lazily from the running content system the first time they are read. The
 * type definition is resolved from the asset id, falling back to a flex template attribute, and is
 * then used to validate every parent and association that is set. Associations are loaded once for
 * all names, grouped by code and ordered by rank. Parents are read either as the immediate level,
 * grouped by the parent's subtype name, or as the full ancestry by walking upward. Methods that
 * fill these shared caches lazily are synchronized on the instance.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.assetapi.util.Util;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents an assets data. It provides access to the assets type
 * and {@link AssetId ID}, all attributes and their data, and all of the assets
 * associations.
 */
@Exported
public class AssetDataImpl implements MutableAssetData {
	/**
	 * Null until supplied or resolved by getAssetTypeDef, which also refreshes _isFlex from it.
	 */
	private AssetTypeDef _assettype = null;
	private List<AttributeData> _attributes = new ArrayList<AttributeData>();
	/**
	 * Association name to ordered ids; null means not loaded yet, so the first getAssociatedAssets
	 * call queries storage for every association.
	 */
	private Map<String, List<AssetId>> _assocations = null;
	/**
	 * Flat list of parents; when loaded lazily it holds the whole ancestry, not only the immediate
	 * level.
	 */
	private List<AssetId> _parents = null;

	/**
	 * Immediate parents keyed by the subtype name of each parent, which must match a parent
	 * definition name of this type.
	 */
	private Map<String, List<AssetId>> _groupedImmediateParents = null;

	private AssetId _assetId = null;
	/**
	 * Starts true so lazy parent loading still runs when no type definition was given; it is
	 * overwritten once the definition is known.
	 */
	private boolean _isFlex = true;
	/**
	 * Only stored and returned here; no other method of this class reads it.
	 */
	private AssetId _treeNodeParentAssetId = null;

	final private static Log _logger = LogFactory
			.getLog("oracle.wcsites.assetapi");

	public AssetDataImpl(AssetId id) {
		this(null, id);
	}

	/**
	 * A null assettype is allowed; it is then resolved on the first getAssetTypeDef call.
	 */
	public AssetDataImpl(AssetTypeDef assettype, AssetId id) {
		this._assettype = assettype;
		this._assetId = id;
		if (null != assettype) {
			_isFlex = _assettype.getProperties().getIsFlexAsset();
		}
	}

	/**
	 * Copy constructor.
	 * 
	 * @param copy
	 * @throws AssetAccessException
	 */
	protected AssetDataImpl(AssetData copy) throws AssetAccessException {
		this(null, copy.getAssetId());

		// setAttributeData keeps the given list object itself rather than building a new one.
		setAttributeData(copy.getAttributeData());
		try {
			// _assettype is still null here, so the validation inside setParents resolves the type
			// from the asset id; a failure is printed and construction goes on.
			setParents(copy.getParents());
		} catch (AssetAccessException e) {
			e.printStackTrace();
		}
		_assettype = copy.getAssetTypeDef();
		// Only associations declared by the type are copied, each through addAssociation, so one
		// that fails validation is logged and left out.
		List<AssetAssociationDef> assocations = _assettype.getAssociations();
		for (AssetAssociationDef def : assocations) {
			addAssociation(def.getName(), copy.getAssociatedAssets(def
					.getName()));
		}
	}

	@Override
	public void setAttributeData(List<AttributeData> data) {
		// Later addAttributeData and removeAttributeData calls change this same list object.
		this._attributes = data;
	}

	@Override
	public void addAttributeData(AttributeData data) {
		if (null == _attributes)
			_attributes = new ArrayList<AttributeData>();

		_attributes.add(data);
	}

	@Override
	public void removeAttributeData(String attributeName) {
		if (null == _attributes)
			return;

		// Removing through the iterator deletes every entry with that name in one pass without a
		// ConcurrentModificationException.
		Iterator<AttributeData> iter = _attributes.iterator();
		while (iter.hasNext()) {
			if (iter.next().getAttributeName().equals(attributeName)) {
				iter.remove();
			}
		}

	}

	@Override
	public synchronized void setParents(List<AssetId> id)
			throws AssetAccessException {
		if (null == _parents)
			_parents = new ArrayList<AssetId>();
		// Both caches are cleared before filling, so the call replaces earlier parents instead of
		// adding to them.
		_parents.clear();
		if (null != id)
			_parents.addAll(id);
		if (null == _groupedImmediateParents)
			_groupedImmediateParents = new HashMap<String, List<AssetId>>();
		_groupedImmediateParents.clear();
		AssetTypeDef def = getAssetTypeDef();
		List<AttributeDef> parents = def.getParentDefs();
		// Every given parent must be of the one parent type looked up for this asset's type.
		String parenttype = AssetUtil.getParentAssetType(getICS(),
				getAssetId().getType());
		if (null != id) {
			for (AssetId p : id) {
				if (!p.getType().equals(parenttype)) {
					throw new AssetAccessException("Asset " + p
							+ " can not be set to be a legal parent of asset "
							+ getAssetId());
				}
				// The subtype is both the key for the grouping map and the name that must match
				// one of the type's parent definitions.
				String defName = AssetUtil.getSubtype(getICS(), p);
				AttributeDef parentDef = _getParentDef(parents, defName);

				if (null == parentDef)
					throw new AssetAccessException(
							"Asset "
									+ p
									+ " can not be set to be a legal parent of asset "
									+ getAssetId());

				if (null == _groupedImmediateParents.get(defName)) {
					_groupedImmediateParents.put(defName,
							new ArrayList<AssetId>());
				}
				_groupedImmediateParents.get(defName).add(p);
				// SINGLE and SINGLEUNIQUE definitions take one parent each; for example two
				// parents of the same subtype throw when the second is grouped. If any check
				// throws, _parents already holds the whole new list while the grouping map holds
				// only the parents checked so far.
				if ((AttributeDefProperties.ValueCount.SINGLE.equals(parentDef
						.getProperties().getValueCount()) || AttributeDefProperties.ValueCount.SINGLEUNIQUE
						.equals(parentDef.getProperties().getValueCount()))
						&& (_groupedImmediateParents.get(defName).size() > 1)) {
					throw new AssetAccessException(
							"You can not set more than one assets to the parent type "
									+ defName
									+ ", it is defined as single valued ");

				}
			}
		}
	}

	/**
	 * Linear search by name; returns null when no definition matches (a parent that does not exist
	 * has no definition name).
	 */
	private AttributeDef _getParentDef(List<AttributeDef> parents,
			String defName) {
		for (AttributeDef def : parents) {
			if (def.getName().equals(defName)) {
				return def;
			}
		}
		return null;
	}

	/**
	 * Returns null when Factory.newCS throws.
	 */
	private ICS getICS() {
		ICS ics = null;
		try {
			ics = Factory.newCS();
		} catch (Exception e) {

		}
		return ics;
	}

	@Override
	public synchronized void addAssociation(String associationName,
			List<AssetId> assets) {
		if (null == this._assocations)
			this._assocations = new HashMap<String, List<AssetId>>();

		// New ids go after any already stored, and the combined list is what gets validated, so a
		// single-valued association rejects a second asset added by a later call.
		List<AssetId> assoc = _assocations.get(associationName);
		if (null == assoc) {
			assoc = new ArrayList<AssetId>();
			assoc.addAll(assets);
		} else {
			assoc.addAll(assets);
		}
		try {
			// A rejected association is only logged, at debug for the name "empty" and at warn
			// otherwise; the caller gets no exception.
			_checkMultipleAssociation(associationName, assoc);
		} catch (AssetAccessException e) {
			// log and skip invalid associations
			if ("empty".equalsIgnoreCase(associationName))
				_logger.debug(e);
			else
				_logger.warn(e);
			return;
		}

		_assocations.put(associationName, assoc);

	}

	@Override
	public synchronized void setAssociation(String associationName,
			List<AssetId> assets) {
		try {
			// Unlike addAssociation, this replaces the stored list with a fresh list of the given
			// ids.
			_checkMultipleAssociation(associationName, assets);
		} catch (AssetAccessException e) {
			_logger.warn(e);
			return;
		}
		if (null == _assocations)
			_assocations = new HashMap<String, List<AssetId>>();

		List<AssetId> assocs = new ArrayList<AssetId>();
		assocs.addAll(assets);
		_assocations.put(associationName, assocs);

	}

	/**
	 * Enforces three rules from the type definition: the name must be declared, a non-multiple
	 * association takes at most one asset, and each asset's type must equal the declared child
	 * type unless that is null or "*".
	 */
	private void _checkMultipleAssociation(String associationName,
			List<AssetId> assets) throws AssetAccessException {
		AssetTypeDef assettypedef = getAssetTypeDef();
		List<AssetAssociationDef> associationDef = assettypedef
				.getAssociations();
		AssetAssociationDef def = null;
		for (AssetAssociationDef d : associationDef) {
			if (d.getName().equals(associationName)) {
				def = d;
				break;
			}
		}
		if (null == def) {
			throw new AssetAccessException("Association " + associationName
					+ " does not exist for this asset type " + _assetId.getType());
		}

		if (!(def.isMultiple()) && (null != assets) && assets.size() > 1) {
			throw new AssetAccessException(
					"Can not add more than one associated assets to a single valued association "
							+ associationName);
		}

		// check child asset types
		String aType = def.getChildAssetType();
		for (AssetId asset : assets) {
			if ((null != aType) && !aType.equals("*")
					&& !aType.equals(asset.getType()))
				throw new AssetAccessException("Can not add asset " + asset
						+ " association " + associationName
						+ " as it is not the defined type");

		}

	}

	@Override
	public AssetId getAssetId() {
		return _assetId;
	}

	@Override
	public void setAssetId(AssetId assetId) {
		_assetId = assetId;
	}

	@Override
	public List<String> getAttributeNames() {
		List<String> ret = new ArrayList<String>();
		if (null != _attributes) {
			for (AttributeData data : _attributes) {
				ret.add(data.getAttributeName());
			}
		}
		return ret;
	}

	@Override
	public AssetTypeDef getAssetTypeDef() {

		// Resolved on first use and cached; if resolution fails with an AssetAccessException it is
		// logged, the field stays null, and the next call tries again.
		if (null == _assettype) {
			ICS ics = Util.getICS();
			AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);

			try {
				if (!(AssetUtil.assetExists(ics, _assetId.getType(), _assetId
						.getId()))) {
					throw new AssetNotExistException("Asset " + _assetId
							+ " can not be found in Content Server");
				}
				String subtype = AssetUtil.getSubtype(ics, _assetId);

				// When the asset has no recorded subtype, the template id held in the
				// flextemplateid or flexgrouptemplateid attribute (whose data is cast to AssetId)
				// gives the subtype name.
				if (null == subtype) {
					AttributeData d = getAttributeData("flextemplateid");
					if (null == d) {
						d = getAttributeData("flexgrouptemplateid");
					}
					if (null != d) {
						subtype = AssetUtil.getSubtypeNameWithid(ics,
								_assetId.getType(), (AssetId) d.getData());
					} 
				}
				_assettype = atdm.findByName(_assetId.getType(), subtype);
				_isFlex = _assettype.getProperties().getIsFlexAsset();
			} catch (AssetAccessException e) {
				_logger.error(e);
			}

		}
		return _assettype;
	}

	/**
	 * Null entries are skipped and null is returned when nothing matches. For example, entries
	 * [metadata "name", non-metadata "name"] return the second one.
	 */
	@Override
	public synchronized AttributeData getAttributeData(String attributeName) {
		AttributeData ret = null;
		if (null != _attributes) {
			for (AttributeData data : _attributes) {
				// the first match is kept unless a later one with the same
				// name is not a metadata attribute
				if ((null != data)
						&& data.getAttributeName().equals(attributeName)) {
					if (null == ret) {
						ret = data;

					} else if (!data.getAttributeDef().isMetaDataAttribute()) {
						ret = data;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Both the name and the metadata flag must match; the first such entry is returned.
	 */
	@Override
	public AttributeData getAttributeData(String attributeName,
			boolean isMetaDataAttribute) {
		AttributeData ret = null;
		if (null == _attributes)
			return ret;
		for (AttributeData data : _attributes) {
			if (data.getAttributeName().equals(attributeName)
					&& data.getAttributeDef().isMetaDataAttribute() == isMetaDataAttribute) {
				ret = data;
				break;
			}
		}
		return ret;
	}

	@Override
	public List<AttributeData> getAttributeData() {
		// Returns the stored list itself, which is null after setAttributeData(null).
		return _attributes;
	}

	@Override
	public synchronized List<AssetId> getAssociatedAssets(String name) {
		// The first call loads every association no matter which name was asked for; later calls
		// only read the map.
		if (null == _assocations) {
			_assocations = new HashMap<String, List<AssetId>>();

			IAsset asset = (IAsset) Asset.Load(Util.getICS(), new Long(
					_assetId.getId()), null, false, _assetId.getType(), null, 1);
			if (null != asset) {
				IAssetAssociation[] assocs = asset.GetAssetAssociations();
				if ((null != assocs) && (assocs.length > 0)) {
					// typed out the assocations, put them in the _assocations
					Map<String, List<IAssetAssociation>> typedAssociations = new HashMap<String, List<IAssetAssociation>>();
					// Groups the stored associations by their code, which becomes the association
					// name.
					for (IAssetAssociation assoc : assocs) {
						List<IAssetAssociation> temp = typedAssociations
								.get(assoc.getCode());
						if (null == temp) {
							temp = new ArrayList<IAssetAssociation>();
							typedAssociations.put(assoc.getCode(), temp);
						}
						temp.add(assoc);
					}
					// sort by rank
					Set<String> keys = typedAssociations.keySet();
					for (String key : keys) {
						List<AssetId> ids = _sortByRank(typedAssociations
								.get(key));
						// Each group passes through addAssociation, so codes the type does not
						// declare are logged and dropped.
						addAssociation(key, ids);
					}

				}
			}
		}

		List<AssetId> ret = _assocations.get(name);
		// An unknown name yields an immutable empty list; a known name returns the stored list
		// itself.
		return (null == ret) ? Collections.<AssetId> emptyList() : ret;
	}

	private List<AssetId> _sortByRank(List<IAssetAssociation> iAssetAssociations) {
		List<AssetId> ret = new ArrayList<AssetId>();

		Collections.sort(iAssetAssociations, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				IAssetAssociation a1 = (IAssetAssociation) o1;
				IAssetAssociation a2 = (IAssetAssociation) o2;
				int r1 = a1.getRank();
				int r2 = a2.getRank();
				// Ascending by rank, so ranks 3, 1, 2 come out as 1, 2, 3; Collections.sort is
				// stable, so equal ranks keep their loaded order.
				return r1 - r2;
			}

		});

		for (IAssetAssociation a : iAssetAssociations) {
			ret.add(new AssetIdImpl(a.getChildType(), a.getChildId().longValue()));
		}

		return ret;
	}

	/*
	 * lazy initialization of the grouped immediate parents
	 */
	@Override
	public List<AssetId> getImmediateParents() throws AssetAccessException {
		// Only flex assets load from storage; otherwise, with nothing set, the map stays null and
		// an empty list comes back. For a Page the map is left empty but not null, so later calls
		// do not query again.
		if ((null == _groupedImmediateParents) && _isFlex) {
			_groupedImmediateParents = new HashMap<String, List<AssetId>>();
			String assettype = getAssetTypeDef().getName();

			if ("Page".equalsIgnoreCase(assettype))
				return Collections.emptyList();

			ICS ics = Util.getICS();
			_getImmediateParents(ics, assettype, _assetId,
					_groupedImmediateParents);
		}
		// A new list made by joining the groups in HashMap iteration order, so the order between
		// subtypes is not fixed.
		List<AssetId> ret = new ArrayList<AssetId>();
		if (null != _groupedImmediateParents) {
			for (String key : _groupedImmediateParents.keySet()) {
				ret.addAll(_groupedImmediateParents.get(key));
			}
		}
		return ret;
	}

	private void _getImmediateParents(ICS ics, String assettype,
			AssetId assetId, Map<String, List<AssetId>> groupedImmediateParents)
			throws AssetAccessException {

		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		try {
			// Asks the manager of the given type for parent ids, passing a one-row list whose
			// assetid column holds this asset's id.
			IGroupableAssetManager manager = (IGroupableAssetManager) atm.locateAssetManager(assettype);
			ListObject list = new ListObject();
			list.setColumns("assetid");
			list.startNewRow();
			list.setColumnValue(0, String.valueOf(assetId.getId()));

			IList parentids = manager.getImmediateParentIdentifiers(list
					.getList());

			String parenttype = manager.getParentType(); // parent type name
			for (int i = 0; i < parentids.numRows(); i++) {
				// IList rows are 1-based, so row i + 1 is read for loop index i.
				parentids.moveTo(i + 1); // indices are 1-based
				String id = parentids.getValue("parentid");
				AssetId parent = new AssetIdImpl(parenttype, Long
						.parseLong(id));
				String defName = AssetUtil.getSubtype(ics, parent);
				List<AssetId> idList = groupedImmediateParents.get(defName);
				if (null == idList) {
					idList = new ArrayList<AssetId>();
					groupedImmediateParents.put(defName, idList);
				}
				idList.add(parent);
			}
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}catch (NoSuchFieldException e) {
			throw new AssetAccessException(e);
		}

		
	}

	@Override
	public synchronized List<AssetId> getParents() throws AssetAccessException {
		// Full ancestry, loaded once for flex assets; a Page gets an empty list that stays cached.
		if ((null == _parents) && _isFlex) {
			_parents = new ArrayList<AssetId>();
			String assettype = getAssetTypeDef().getName();
			// page should not have any parent!
			if ("Page".equalsIgnoreCase(assettype)) {
				return _parents;
			}

			ICS ics = Util.getICS();

			// Depth first: asset A with parent P whose parent is G gives [P, G]; an ancestor
			// reachable by two paths is added twice.
			_getRecursiveParents(ics, _assetId, _parents);

		}
		if (null == _parents) {
			// Non-flex assets with nothing set get an immutable empty list, cached for later
			// calls.
			_parents = Collections.emptyList();
		}
		return _parents;
	}

	private void _getRecursiveParents(ICS ics, AssetId assetId,
			List<AssetId> parents) throws AssetAccessException {
		Map<String, List<AssetId>> immediateParents = new HashMap<String, List<AssetId>>();
		// Each level is queried with the current asset's own type, and the walk stops at assets
		// with no parents.
		_getImmediateParents(ics, assetId.getType(), assetId, immediateParents);

		Set<String> keys = immediateParents.keySet();
		for (String key : keys) {

			List<AssetId> assetIds = immediateParents.get(key);
			if ((null != assetIds) && (assetIds.size() > 0)) {
				parents.addAll(assetIds);
				for (AssetId id : assetIds) {
					_getRecursiveParents(ics, id, parents);
				}

			}
		}

	}

	@Override
	public List<AssetId> getImmediateParents(String parentDefName)
			throws AssetAccessException {
		// Triggers the lazy load when nothing is cached yet.
		if ((null == _groupedImmediateParents) && _isFlex) {
			getImmediateParents();
		}
		if (null == _groupedImmediateParents) {
			_groupedImmediateParents = new HashMap<String, List<AssetId>>();
		}
		List<AssetId> ret = _groupedImmediateParents.get(parentDefName);
		if (null == ret) {
			// An unknown name gets an empty list stored under it, and the stored list is what is
			// returned, so changes by the caller go into the cache.
			_groupedImmediateParents.put(parentDefName,
					new ArrayList<AssetId>());
		}
		return _groupedImmediateParents.get(parentDefName);
	}

	synchronized public Iterable<String> getAssociationNames() {
		if (null == _assocations) {
			// The empty name only triggers loading of all associations; its result is discarded.
			getAssociatedAssets(""); // load all the associations
		}
		return _assocations.keySet();
	}

	public void setAssociationsLoaded() {
		// Installs an empty map so getAssociatedAssets treats associations as loaded and never
		// queries storage.
		if (null == _assocations)
			_assocations = new HashMap<String, List<AssetId>>();
	}

	public AssetId getTreeNodeParentAssetId() {
		return _treeNodeParentAssetId;
	}

	public void setTreeNodeParentAssetId(AssetId treeNodeparentAssetId) {
		this._treeNodeParentAssetId = treeNodeparentAssetId;
	}
}

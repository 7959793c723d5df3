/*
 * Creates, updates and voids content assets through the ICS interface, turning each AssetData into
 * a live IAsset and saving it. A write builds and populates every instance first (getInstances,
 * getInstance, _populate). It then groups the instances by storage type and saves each group,
 * checking tracked assets out before the save and back in after it, and finally copies the
 * resulting ids back into the input. delete first checks that no asset outside the batch refers to
 * any asset in it, and only then closes workflow assignments and voids each asset. All calls share
 * the one ICS handle and a per-instance cache of type definitions, and nothing is synchronized.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.DimensionAssetInstance;
import com.zalralix.xcelerate.asset.WebReferenceHelper;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.site.Publication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.ralbevex.api.ExtensibleAMAssetManager;
import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Basic implements for Asset Write Strategy. This class is not thread safe.
 *
 */
@Exported
public class BasicAssetDataWriteStrategy implements AssetDataWriteStrategy {
	/**
	 * Site id string with special handling in populatePublist: it is always removed when sites are
	 * reset, and when it appears in the requested list it is added and the rest of the list is
	 * ignored.
	 */
	private final static String ZERO = "0";
	/**
	 * Argument names and values passed in the FTValList given to the CloseAssignments element in
	 * delete.
	 */
	static final private String ASSET_TYPE = "AssetType";
	static final private String ASSET_ID = "id";
	static final private String ASSET_VARIABLE_NAME = "assetVariableName";
	static final private String THE_CURRENT_ASSET = "theCurrentAsset";

	@Concealed
	protected static final Log _logger = LogFactory.getLog("oracle.wcsites.assetapi");

	/**
	 * Attribute names that _populate skips when filterNoSetAttributes is true. When the flag is
	 * false, only id and fw_uid are skipped, so status, created and updated fields can be written.
	 */
	private static List<String> noSetAttributes = Arrays.asList("id", "createdby", "createddate", "updatedby", "updateddate", "status", "fw_uid");
	@Concealed
	protected ICS _ics;

	/**
	 * Keyed by asset type, or by type plus "_" plus subtype, and filled lazily by
	 * _getAssetTypeDef. It lives as long as this strategy, and a plain HashMap is used because the
	 * class is not thread safe.
	 */
	private Map<String, AssetTypeDef> _assetTypeDefCache = new HashMap<String, AssetTypeDef>();

	@Concealed
	BasicAssetDataWriteStrategy(ICS ics) {
		// Every database, element and asset call in this class goes through this handle.
		_ics = ics;
	}

	/*
	 * void the asset.
	 *
	 * @see com.ralbevex.assetapi.data.AssetDataWriteStrategy#delete(java.util.List)
	 */
	@Override
	public void delete(List<AssetId> data) throws AssetAccessException {
		// A null or empty list returns without doing anything.
		if (null == data || data.size() == 0)
			return;
		// This first pass only validates. Every id is checked before anything is voided, so one
		// asset referenced from outside the batch aborts the whole call with nothing changed.
		for (AssetId id : data) {
			/* Check for reverse asset associations */
			FTValList emptyList = new FTValList();
			// The full asset type list is fetched again for each id and passed on, so referrers of
			// every type are searched.
			IList allAssetTypes = AssetType.List(_ics, emptyList, null);

			FTValList assetList = new FTValList();

			// A single entry maps the id string to its type, which is the shape
			// NotifyGetReferringToAssets takes. Referring assets come back in assetList, keyed by
			// id with the type as value.
			Hashtable assets = new Hashtable();
			assets.put(Long.toString(id.getId()), id.getType());
			int result = Asset.NotifyGetReferringToAssets(_ics, allAssetTypes, assets, assetList);

			// A negative result skips the reference check for this id instead of failing.
			if (result >= 0 && !assetList.isEmpty()) {
				Enumeration referers = assetList.keys();
				while (referers.hasMoreElements()) {
					String assetid = (String) referers.nextElement();
					String assettype = assetList.getValString(assetid);
					// Referrers that are also in the batch are allowed. With A referred to by B,
					// deleting [A, B] passes this check, while deleting [A] alone throws. The test
					// relies on data.contains matching a new AssetIdImpl built from the referrer.
					if (!data.contains(new AssetIdImpl(assettype, Long.parseLong(assetid))))
						throw new AssetAccessException("Asset is referenced by " + assettype + ":" + assetid);
				}
			}
		}

		// For each asset in turn: close its workflow assignments, load it, check it out if
		// tracked, void it, and check it back in. A failure stops the loop, and assets voided
		// earlier stay voided.
		for (AssetId id : data) {
			FTValList args = new FTValList();
			args.setValString(ASSET_TYPE, id.getType());
			args.setValString(ASSET_ID, String.valueOf(id.getId()));
			args.setValString(ASSET_VARIABLE_NAME, THE_CURRENT_ASSET);

			_ics.CallElement("OpenMarket/Xcelerate/Actions/Workflow/CloseAssignments", args);

			int errno = _ics.GetErrno();
			// Both 0 and -16 count as success here. Any other errno throws, using the errdetail1
			// variable.
			if (errno != 0 && errno != -16)
				throw new AssetAccessException(_ics.GetVar("errdetail1") + " Errno :" + errno);

			boolean tracked = _ics.IsTracked(id.getType());
			IAsset instance = (IAsset) Asset.Load(_ics, Long.valueOf(id.getId()), null, false, id.getType(), Integer.valueOf(2), 1);

			// Guards against Load returning a different object than the one requested; in that
			// case nothing is voided.
			if (!instance.GetObjectId().equals(id.getId()))
				throw new AssetAccessException("The requested update asset does not exist in Content Server.");

			if (tracked) {
				// Tracked types must be checked out around the void and checked in afterwards.
				_checkOut(_ics, id.getType(), Arrays.asList(instance));
			}

			errno = instance.Void(_ics);

			// On failure the checkout is undone so the asset is not left checked out, and then the
			// error is raised.
			if (errno < 0) {
				/* In case of error, undo checkout. */
				if (tracked)
					instance.UndoCheckOut(_ics, true);

				_ics.SetErrno(errno);
				throw new AssetAccessException("Error voiding asset " + id + " with errno number is: " + errno);
			}

			if (tracked) {
				_checkin(_ics, id.getType(), Arrays.asList(instance));
			}
		}
	}

	/*
	 * Create or update assets.
	 *
	 * @see com.ralbevex.assetapi.data.AssetDataWriteStrategy#write(java.util.List
	 * , com.ralbevex.assetapi.data.AssetDataWriteStrategy.AssetActionType)
	 */
	@Override
	public void write(List<AssetData> data, AssetActionType type) throws AssetAccessException {
		// Passes keepCheckedOut false, so tracked assets are checked back in after saving.
		write(data, type, false);
	}

	/*
	 * Create or update assets.
	 *
	 * @see com.ralbevex.assetapi.data.AssetDataWriteStrategy#write(java.util.List
	 * , com.ralbevex.assetapi.data.AssetDataWriteStrategy.AssetActionType, boolean)
	 */
	@Override
	public void write(List<AssetData> data, AssetActionType type, boolean keepCheckedOut) throws AssetAccessException {
		// Only NEW creates instances; every other action type loads existing assets and updates
		// them.
		boolean insert = AssetActionType.NEW.equals(type);
		// All instances are built and populated before anything is saved, so a bad attribute value
		// fails the call before any write.
		List<IAsset> instances = getInstances(data, type, Collections.<String> emptyList(), insert);
		_save(instances, insert, keepCheckedOut);
		// instances is index-aligned with data. Ids are written back after the save so callers
		// learn the id of each saved instance, including NEW assets whose AssetId carried 0.
		for (int i = 0; i < data.size(); i++) {
			Long id = instances.get(i).GetObjectId();
			data.get(i).setAssetId(new AssetIdImpl(instances.get(i).getAssetType(_ics).getStorageName(), id.longValue()));
		}
	}

	@Concealed
	protected void _save(List<IAsset> instances, boolean insert, boolean keepCheckedOut) throws AssetAccessException {
		// Groups by storage name. Order is kept within each type, but the HashMap gives no
		// particular order between types.
		Map<String, List<IAsset>> typed = new HashMap<String, List<IAsset>>();

		for (IAsset asset : instances) {
			String type = asset.getAssetType(_ics).getStorageName();
			List<IAsset> oneType = typed.get(type);
			if (null == oneType) {
				oneType = new ArrayList<IAsset>();
				typed.put(type, oneType);
			}
			oneType.add(asset);
		}

		/* save the assets grouped by asset type */
		Set<String> assettypes = typed.keySet();
		for (String assettype : assettypes) {
			// Groups are saved one after another. An exception in one type leaves the groups
			// already saved in place.
			_saveOneAssetType(assettype, typed.get(assettype), insert, keepCheckedOut);
		}
	}

	/**
	 * Tries to check in every asset before reporting. Errno -10012 is tolerated, and any other
	 * negative result is collected and reported in one exception afterwards.
	 */
	private void _checkin(ICS ics, String assettype, List<IAsset> assetsToSave) throws AssetAccessException {
		List<AssetId> failed = new ArrayList<AssetId>();
		int errno = 0;
		for (IAsset asset : assetsToSave) {
			errno = asset.CheckIn(ics, "Saved by Asset API", false);
			if ((errno < 0) && (errno != -10012)) {
				failed.add(new AssetIdImpl(assettype, asset.GetObjectId().longValue()));
			}
		}
		if (failed.size() > 0) {
			throw new AssetAccessException("Error checking in assets: " + failed + ". Error detail " + ics.GetVar("errdetail1"));
		}
	}

	// do checkout
	private boolean _checkOut(ICS ics, String assetType, List<IAsset> assetsToSave) throws AssetAccessException {
		// The result is true whenever the method returns without throwing.
		boolean ret = true;
		List<IAsset> checkedoutAssets = new ArrayList<IAsset>();
		// Only assets whose row already exists are checked out, so new rows in the list are
		// skipped.
		for (IAsset asset : assetsToSave) {
			if (_exist(ics, assetType, asset.GetObjectId())) {// update
				int errno = Asset.callCheckOut(ics, assetType, asset.GetObjectId(), null);
				// On a failing checkout, the checkouts this call already made are undone before
				// throwing. Errno -10014 is accepted like success.
				if ((errno < 0) && (errno != -10014)) {// roll back the checkout, if asset checked out failed
					for (IAsset checkedout : checkedoutAssets) {
						checkedout.UndoCheckOut(ics, true);
					}
					throw new AssetAccessException("Asset checkout failed for asset  " + assetType + ":" + asset.GetObjectId() + ", with error number " + errno);
				} else {
					checkedoutAssets.add(asset);
				}
			}
		}

		return ret;
	}

	private void _saveOneAssetType(String assettype, List<IAsset> iAssets, boolean insert, boolean keepCheckedOut) throws AssetAccessException {

		// New assets are never checked out, even when their type is tracked.
		boolean tracked = _ics.IsTracked(assettype) && !insert;
		boolean complexAsset = false;

		if (iAssets.size() < 1) {
			return;
		}
		// The first instance decides the save path for the whole group. Complex assets go through
		// one SaveAll call, and all others are saved one by one.
		if (iAssets.get(0) instanceof ComplexAsset)
			complexAsset = true;

		if (complexAsset) {
			int errno = 0;
			try {
				if (tracked)
					_checkOut(_ics, assettype, iAssets);
				// save
				errno = Asset.SaveAll(_ics, assettype, iAssets.toArray(new IAsset[iAssets.size()]), false);
			} finally {
				// Runs whether or not the try body threw. A negative SaveAll errno is thrown
				// before the check-in step.
				if (errno < 0) {
					throw new AssetAccessException("Error met whiling saving assets " + iAssets + " and the error number is " + errno
							+ ". Error detail " + _ics.GetVar("errdetail1"));
				}
				// keepCheckedOut leaves the assets checked out for the caller to check in.
				if (tracked && !keepCheckedOut) {
					_checkin(_ics, assettype, iAssets);
				}
			}
		} else {

			// Each asset is checked out, saved and checked in before the next one starts. A
			// failure leaves the earlier assets in the group saved.
			for (IAsset iAsset : iAssets) {
				int errno = 0;
				int checkouterrno = 0;

				try {
					// checkout
					if (tracked && _exist(_ics, assettype, iAsset.GetObjectId())) {
						checkouterrno = Asset.callCheckOut(_ics, assettype, iAsset.GetObjectId(), null);
						if (checkouterrno < 0) {
							if (-10014 != checkouterrno) {
								throw new AssetAccessException("Error checking out asset " + assettype + ":" + iAsset.GetObjectId() + " with errno " + checkouterrno + ". "
										+ _ics.GetVar("errdetail1"));
							} else {
								// Resetting -10014 to 0 lets the check-in step in finally still
								// run for this asset.
								checkouterrno = 0;
							}
						}
					}
					// save
					errno = iAsset.Save(_ics);
				} finally {
					// A failed save undoes the checkout when the type is tracked, then throws with
					// errdetail1.
					if (errno < 0) {
						// revert checkout
						if (tracked)
							iAsset.UndoCheckOut(_ics, true);

						_ics.SetErrno(errno); // the save's errno, which its later steps may have changed
						throw new AssetAccessException("Asset save failed for asset " + assettype + ":" + iAsset.GetObjectId() + " with errno " + errno + ". "
								+ _ics.GetVar("errdetail1"));
					}

					// checkouterrno is also 0 when no checkout was attempted, so check-in runs for
					// every tracked asset that saved successfully. Errno -10012 is ignored.
					if (tracked && checkouterrno == 0 && !keepCheckedOut) {
						// checkin
						errno = iAsset.CheckIn(_ics, "Saved by Asset API", false);
						if ((errno < 0) && (errno != -10012)) {// no update to be committed, doesn't matter.
							throw new AssetAccessException("Error checkin asset " + assettype + ":" + iAsset.GetObjectId() + "with error " + errno + ". "
									+ _ics.GetVar("errdetail1"));
						}
					}
				}
			}
		}
	}

	protected List<IAsset> getInstances(List<AssetData> data, AssetActionType type, List<String> ignoreAttributes, boolean insert) throws AssetAccessException {
		// One instance per input, in input order, so write can match result i with data i.
		List<IAsset> ret = new ArrayList<IAsset>();
		for (AssetData d : data) {
			IAsset asset = getInstance(d, type, ignoreAttributes, insert);
			ret.add(asset);
		}

		return ret;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralbevex.assetapi.data.AssetDataWriteStrategy#populateInstance
	 * (com.zalralix.xcelerate.interfaces.IAsset,
	 * com.ralbevex.assetapi.data.AssetData)
	 */
	@Override
	public void populateInstance(IAsset asset, AssetData data) throws AssetAccessException {
		// Defaults to filtering the no-set attributes. verifyReferences is given as true here but
		// is not used further down.
		populateInstance(asset, data, true, true);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ralbevex.assetapi.data.AssetDataWriteStrategy#populateInstance
	 * (com.zalralix.xcelerate.interfaces.IAsset,
	 * com.ralbevex.assetapi.data.AssetData, boolean, boolean)
	 */
	@Override
	public void populateInstance(IAsset asset, AssetData data, boolean filterNoSetAttributes, boolean verifyReferences) throws AssetAccessException {
		// Forwards an empty ignore list, so only the filter flag limits which attributes are
		// written.
		_populate(asset, data, filterNoSetAttributes, Collections.EMPTY_LIST);
	}

	protected IAsset getInstance(AssetData data, AssetActionType type, List<String> ignoreAttributes, boolean insert) throws AssetAccessException {
		IAsset ret;
		if (AssetActionType.NEW.equals(type)) {
			AssetId id = data.getAssetId();
			// An id of 0 passes null, so the instance is created without a preset id.
			ret = Asset.CreateIAsset(_ics, id.getType(), (id.getId() == 0 ? null : Long.valueOf(id.getId())));
			// Status is set before populating. With filtering on, _populate skips "status", so
			// this value is the one that is saved.
			ret.Set("status", "PL");
		} else {
			ret = (IAsset) Asset.Load(_ics, Long.valueOf(data.getAssetId().getId()), null, false, data.getAssetId().getType(), Integer.valueOf(2), 1);

			// A mismatch means the requested asset was not loaded, so an update to a missing asset
			// fails here.
			if (!ret.GetObjectId().equals(data.getAssetId().getId()))
				throw new AssetAccessException("The requested update asset does not exist in Content Server.");

			ret.Set("status", "ED");
		}

		// Filtering is always on for write, and ignoreAttributes comes from the caller.
		_populate(ret, data, true, ignoreAttributes);

		return ret;
	}

	private void _populate(IAsset asset, AssetData data, boolean filterNoSetAttributes, List<String> ignoreAttributes) throws AssetAccessException {
		AssetTypeDef adef = data.getAssetTypeDef();
		List<AttributeDef> attributes;
		// The definition carried by the AssetData is preferred. Otherwise the cached definition
		// for the type and subtype is used.
		if (null != adef) {
			attributes = adef.getAttributeDefs();
		} else {
			attributes = _getAssetTypeDef(data.getAssetId().getType(), AssetUtil.getSubtype(_ics, data.getAssetId())).getAttributeDefs();
		}

		// For flex types, only metadata attributes get past the check below.
		boolean isFlex = AssetUtil.isFlexAsset(_ics, data.getAssetId().getType());
		/* set attribute */
		for (AttributeDef def : attributes) {
			String name = def.getName();
			boolean required = def.isDataMandatory();

			// Example: "status" is skipped when filterNoSetAttributes is true and written when it
			// is false, while "id" and "fw_uid" are always skipped. Names in ignoreAttributes are
			// skipped either way.
			if ((!filterNoSetAttributes ? ("id".equals(name) || "fw_uid".equals(name)) : noSetAttributes.contains(name)) || ignoreAttributes.contains(name)) {
				continue;
			}

			if (isFlex && !def.isMetaDataAttribute())
				continue; // flex assets system-defined part is not to be
							// populated

			if ("Publist".equals(name)) {
				populatePublist(asset, data);
				continue;
			}

			// dimension
			if ("Dimension".equals(name)) {
				// The cast requires the asset to implement DimensionableAssetInstance.
				DimensionableAssetInstance dimAsset = (DimensionableAssetInstance) asset;

				Object attributeData = data.getAttributeData("Dimension").getData();
				List<Dimension> dimensions = new ArrayList<Dimension>();
				// Missing data becomes an empty list, so the dimensions are cleared instead of
				// left as they were.
				Object _dimensions = (null == attributeData ? Collections.<Dimension> emptyList() : attributeData);

				// Each incoming dimension is rebuilt as a new Dimension created from its id, then
				// given the same name and group. A single Dimension is handled the same way, and
				// any other data type yields an empty list.
				if (_dimensions instanceof Collections || _dimensions instanceof Collection) {
					for (Dimension ahDimension : (Collection<Dimension>) _dimensions) {
						Dimension dimension = (Dimension) DimensionAssetInstance.Create(_ics, "Dimension", ahDimension.getId().getId());
						dimension.setName(ahDimension.getName());
						dimension.setGroup(ahDimension.getGroup());
						dimensions.add(dimension);
					}
				} else if (_dimensions instanceof Dimension) {
					Dimension ahDimension = (Dimension) _dimensions;

					Dimension dimension = (Dimension) DimensionAssetInstance.Create(_ics, "Dimension", ahDimension.getId().getId());

					dimension.setName(ahDimension.getName());
					dimension.setGroup(ahDimension.getGroup());
					dimensions.add(dimension);
				}
				dimAsset.setDimensions(dimensions);
				continue;
			}
			if ("Dimension-parent".equals(name)) {
				DimensionableAssetInstance dimAsset = (DimensionableAssetInstance) asset;

				Collection<DimensionableAssetInstance.DimensionParentRelationship> ahParents = (Collection<DimensionableAssetInstance.DimensionParentRelationship>) data.getAttributeData("Dimension-parent").getData();
				// Null data clears the parents. Otherwise each relationship is copied into a new
				// DimParentRelationshipImpl held in a HashSet.
				if (ahParents == null) {
					dimAsset.setDimensionableAssetParents(Collections.<DimensionableAssetInstance.DimensionParentRelationship> emptyList());
					continue;
				}
				Collection<DimensionableAssetInstance.DimensionParentRelationship> parents = new HashSet<DimensionableAssetInstance.DimensionParentRelationship>();
				for (DimensionableAssetInstance.DimensionParentRelationship ahParent : ahParents) {
					DimensionableAssetInstance.DimensionParentRelationship parent = new DimParentRelationshipImpl(ahParent.getGroup(), ahParent.getParent());
					parents.add(parent);
				}

				dimAsset.setDimensionableAssetParents(parents);
				continue;
			}

			// flex assets system-part attributes:
			// fwtags,website-reference,segmentation rating
			if ("SegRating".equalsIgnoreCase(name)) {
				AttributeData aData = data.getAttributeData(name);
				List<AssetRatingValues.AssetRating> arl = new ArrayList<AssetRatingValues.AssetRating>();
				if (null != aData) {
					// Each list entry must be a map with SegId, inRating and outRating entries.
					// When there is no data, an empty rating list is set, which clears the
					// ratings.
					List<AttributeData> structureMapping = aData.getDataAsList();
					if (null != structureMapping) {
						for (AttributeData mappingData : structureMapping) {
							Map<String, AttributeData> m = (Map) mappingData.getData();

							String key = (String) m.get("SegId").getData();
							String in = (String) m.get("inRating").getData();
							String out = (String) m.get("outRating").getData();

							arl.add((new AssetRatingValues()).new AssetRating(key, in, out));
						}
					}
				}

				((Asset) asset).setRatings(arl);
				continue;
			}

			if ("fwtags".equalsIgnoreCase(name)) {
				AttributeData tags = data.getAttributeData("fwtags");
				Asset theAsset = (Asset) asset;

				// An absent or empty list, or a list holding just one empty string, clears the
				// tags. For example, [""] sets no tags, while ["a"] sets one.
				if (tags != null && !tags.getDataAsList().isEmpty() && !(tags.getDataAsList().size() == 1 && "".equals(tags.getDataAsList().get(0)))) {
					theAsset.setTags(tags.getDataAsList());
				} else {
					theAsset.setTags(Collections.EMPTY_LIST);
				}
				continue;
			}
			if ("Webreference".equalsIgnoreCase(name)) {
				AttributeData references = data.getAttributeData("Webreference");
				Asset theAsset = (Asset) asset;
				// A null attribute leaves the existing web references untouched. Otherwise they
				// are replaced by the entries that have a template and no pattern id.
				if (references != null) {
					List<WebReferencesBean> beans = new ArrayList<WebReferencesBean>();

					List<WebReference> apiwebrefs = (List<WebReference>) references.getDataAsList();

					for (WebReference ref : apiwebrefs) {
						if (StringUtils.isBlank(ref.getTemplate())) {
							continue;// must have a template
						}
						// A pattern id of null or 0 means a manually defined reference, and only
						// those are kept.
						if (null != ref.getPatternid() && ref.getPatternid() != 0) {
							_logger.debug("Ignoring the pattern based web references from input. Pattern based URL will be generated in the framework");
							continue;
						}
						WebReferencesBean bean = WebReferenceHelper.getInstance().toWebReferencesBean(ref);
						// Each bean is tied to the id and type taken from the AssetData.
						bean.setAssetid(String.valueOf(data.getAssetId().getId()));
						bean.setAssettype(data.getAssetId().getType());
						beans.add(bean);
					}

					theAsset.setWebReferences(beans);
				}

				continue;
			}

			if ("flextemplateid".equalsIgnoreCase(name) || "flexgrouptemplateid".equalsIgnoreCase(name)) {
				AttributeData aData = data.getAttributeData(name);
				// Data for this attribute is expected to be present. A non-null value must be an
				// AssetId, and only its numeric id is stored.
				Object value = aData.getData();
				if (null != value) {
					asset.Set(name, Long.toString(((AssetId) value).getId()));
				}

				continue;
			}
			if (isFlex && "Relationships".equals(name) && def.isMetaDataAttribute()) {
				_populateRelationShips(data.getAttributeData(name), (BaseFlexInstance) asset);
				continue;
			}

			/* extended attributes */
			if (def.getProperties().isExtendedAttribute()) {
				AttributeData aData = data.getAttributeData(name);
				// The value is stored only when the asset supports extended attributes; otherwise
				// it is dropped.
				if (null != aData && asset instanceof ExtensibleAMAssetManager) {
					((ExtensibleAMAssetManager) asset).getExtendedAttributes().put(def.getName(), aData.getData());
				}
				continue;
			}

			AttributeData aData = data.getAttributeData(name);

			// No AttributeData leaves the field unchanged, whereas AttributeData holding null
			// clears it further down.
			if (null == aData) {
				continue;
			}

			Object value = aData.getData();
			String sValue = null;

			if (null != value) {
				// Single-valued attributes are converted according to their type. Multi-valued
				// ones are joined into one string below.
				if (def.getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLE)
						|| def.getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLEUNIQUE)) {
					if (def.getType().equals(AttributeTypeEnum.DATE)) {
						sValue = Util.formatJdbcDate((Date) value);
						asset.Set(name, sValue);
					} else if (def.getType().equals(AttributeTypeEnum.URL) || def.getType().equals(AttributeTypeEnum.BLOB)) {
						/* blob, url */
						BlobObject b = null;

						if (value instanceof BlobObject) {
							b = (BlobObject) value;
						} else {
							// A value that is not already a blob becomes a new blob with a
							// generated ".txt" name in the BLOB directory, holding the value's
							// toString bytes.
							String filename = _ics.genID(true) + ".txt";
							b = new BlobObjectImpl(filename, Utilities.getBLOBDir(filename), value.toString().getBytes());
						}

						/* web reference */
						List<WebReference> refs = b.getWebReferences();
						// The blob's web references are appended to the asset's list, tagged with
						// this field name and index "1". Pattern-based references are skipped with
						// a warning.
						if (null != refs && refs.size() > 0) {
							for (WebReference ref : refs) {
								Asset theAsset = (Asset) asset;
								if (null != ref.getPatternid() && ref.getPatternid() != 0) {
									_logger.warn("Unable to edit auto generated web references");
									continue;
								}
								WebReferencesBean bean = WebReferenceHelper.getInstance().toWebReferencesBean(ref);
								bean.setAssetid(String.valueOf(data.getAssetId().getId()));
								bean.setAssettype(data.getAssetId().getType());
								bean.setField(name);
								bean.setFieldIndex("1");

								theAsset.getWebReferences().add(bean);
							}
						}

						try {
							InputStream s = b.getBinaryStream();
							if (null != s) {
								// The buffer size comes from available(). The field gets the
								// bytes, and the _file and _folder fields come from the blob's
								// filename.
								byte[] bytes = new byte[s.available()];
								s.read(bytes, 0, bytes.length);
								asset.Set(name, bytes);
								asset.Set(name + "_file", Utilities.fileFromSpec(b.getFilename()));
								asset.Set(name + "_folder", Utilities.pathFromSpec(b.getFilename()));
								s.close();
							} else if (null != b.getFilename()) {
								asset.Set(name, "");
								asset.Set(name + "_file", Utilities.fileFromSpec(b.getFilename()));
								asset.Set(name + "_folder", Utilities.pathFromSpec(b.getFilename()));
							}
						} catch (IOException e) {
							throw new AssetAccessException("Error reading binary data for attribute " + name);
						}
					} else if (def.getType().equals(AttributeTypeEnum.ASSET)) {
						// Asset-typed attributes store the referenced asset's id as a Long.
						asset.Set(name, null == value ? null : Long.valueOf(((AssetId) value).getId()));
					} else {
						sValue = value.toString();
						asset.Set(name, sValue);
					}
				} else { /* multiple values */

					List values = aData.getDataAsList();
					// An empty required list fails unless the IsRevision variable is "true".
					if (required && (null == values || values.size() == 0) && !"true".equals(_ics.GetVar("IsRevision"))) {
						_ics.SetErrno(-10004);
						throw new AssetAccessException("Field " + name + " is required for AssetType " + data.getAssetId().getType() + " and can not be null");
					}

					if (def.getType().equals(AttributeTypeEnum.DATE)) {
						// Values are joined with commas and the trailing comma is removed. For
						// example, [a, b] becomes "a,b", and an empty list leaves sValue null.
						StringBuilder builder = new StringBuilder();
						for (Object v : values) {
							builder.append(com.ralbevex.cs.core.db.Util.formatJdbcDate((Date) v)).append(",");
						}

						if (builder.length() > 0) {
							builder.deleteCharAt(builder.length() - 1);
							sValue = builder.toString();
						}

					} else {
						StringBuilder builder = new StringBuilder();
						for (Object v : values) {
							builder.append(v.toString()).append(",");
						}

						if (builder.length() > 0) {
							builder.deleteCharAt(builder.length() - 1);
							sValue = builder.toString();
						}
					}
					asset.Set(name, sValue);
				}
			} else {
				// A null value fails for required fields unless IsRevision is "true". Otherwise
				// the field is cleared to "".
				if (required && !"true".equals(_ics.GetVar("IsRevision"))) {
					_ics.SetErrno(-10004);
					throw new AssetAccessException("Field " + name + " is required for AssetType " + data.getAssetId().getType() + " and can not be null");
				}
				asset.Set(name, "");
			}
		}

		// Associations are applied after all attributes, whatever filter or ignore list was used.
		populateAssociations(asset, data);
	}

	private void _populateRelationShips(AttributeData attributeData, BaseFlexInstance baseFlexInstance) {
		// Each list entry is a map with confidence, asset and relid entries, and an entry missing
		// any of them is skipped.
		if (null == attributeData)
			return;

		List<AttributeData> data = (List<AttributeData>) attributeData.getData();
		for (AttributeData d : data) {
			Map<String, AttributeData> structDatas = (Map<String, AttributeData>) d.getData();

			AttributeData confidence = structDatas.get("confidence");
			if (null == confidence)
				continue;
			Double c = (Double) confidence.getData();

			AttributeData asset = structDatas.get("asset");
			if (null == asset)
				continue;
			AssetId a = (AssetId) asset.getData();

			AttributeData relid = structDatas.get("relid");
			if (null == relid)
				continue;
			AssetId r = (AssetId) relid.getData();

			// Adds the relationship using the relid id, the target asset's type and id, and the
			// confidence.
			baseFlexInstance.addRelationship(Long.toString(r.getId()), a.getType(), Long.toString(a.getId()), c);

		}
	}

	private void populateAssociations(IAsset asset, AssetData data) throws AssetAccessException {
		AssetTypeDef def = data.getAssetTypeDef();
		// Associations come from the AssetData's own definition, not the cached one.
		List<AssetAssociationDef> assocDefs = def.getAssociations();

		if (null == assocDefs)
			return;

		for (AssetAssociationDef adef : assocDefs) {
			List<AssetId> ids = data.getAssociatedAssets(adef.getName());

			// Existing children are cleared first, so the list replaces them. Ranks follow list
			// order: three ids get ranks 1, 2 and 3.
			int rank = 1;// ranking starts from 1
			asset.clearChildren(_ics, adef.getName());

			for (AssetId id : ids) {
				asset.addChild(_ics, id.getType(), Long.valueOf(id.getId()), adef.getName(), Integer.valueOf(rank++));
			}
		}
	}

	private void populatePublist(IAsset asset, AssetData data) throws AssetAccessException {
		// reset pubs
		String[] pubnames = asset.getSiteNames(_ics);

		// Removes the special site and then every current site, looking each site's id up by its
		// name.
		if (null != pubnames && pubnames.length > 0) {
			asset.RemoveSite(_ics, ZERO);
			for (String pubname : pubnames) {
				FTValList where = new FTValList();
				where.setValString("name", pubname);
				IList pubs = Publication.List(_ics, where, null);
				if (pubs != null && pubs.hasData()) {
					try {
						asset.RemoveSite(_ics, pubs.getValue("id"));
					} catch (NoSuchFieldException e) {
						// A site row without an id field is skipped.
						;
					}
				}
			}
		}
		// end reset pubs

		List<String> pubids = (List<String>) data.getAttributeData("Publist").getData();

		// Entries are site names. The special value is added and ends the loop, so ["A", "0", "B"]
		// adds A and 0 but not B.
		for (String pubid : pubids) {
			if (ZERO.equals(pubid)) {
				asset.AddSite(_ics, ZERO);
				break;
			} else {
				Publication p = Publication.Load(_ics, "name", pubid);
				// An unknown site name throws, and sites added before it stay on the instance.
				if (null == p) {
					throw new AssetAccessException("Can not find site named " + pubid + " in Content Server");
				}
				asset.AddSite(_ics, p.Get("id"));
			}
		}
	}

	private void populateDimension(IAsset asset, AssetData data) {

		// Sets the parents and dimensions straight from the attribute data, with no copying or
		// null handling.
		DimensionableAssetInstance dimAsset = (DimensionableAssetInstance) asset;

		Collection<DimensionableAssetInstance.DimensionParentRelationship> parents = (Collection<DimensionableAssetInstance.DimensionParentRelationship>) data.getAttributeData("Dimension-parent").getData();
		Collection<Dimension> dimensions = (Collection<Dimension>) data.getAttributeData("Dimension");

		dimAsset.setDimensionableAssetParents(parents);
		dimAsset.setDimensions(dimensions);
	}

	@Concealed
	protected AssetTypeDef _getAssetTypeDef(String assettype, String subtype) throws AssetAccessException {
		// Example: type T with subtype S uses the key "T_S", and a null subtype uses just "T".
		String key = assettype;
		if (null != subtype)
			key += "_" + subtype;
		AssetTypeDef ret = _assetTypeDefCache.get(key);
		if (null == ret) {
			AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(_ics);
			ret = atdm.findByName(assettype, subtype);

			// Only hits are cached, so a failed lookup is repeated on the next call and returns
			// null.
			if (null != ret)
				_assetTypeDefCache.put(key, ret);
			else {
				_logger.error("can not find AssetTypeDef for asset type " + assettype + " and subtype " + subtype);
			}
		}
		return ret;
	}

	/**
	 * Returns true when the table named after the asset type has a row with this id. The type is
	 * put into the SQL text, and the id is bound as a parameter.
	 */
	private static boolean _exist(ICS ics, String sAssetType, Long aLong) {
		boolean ret = false;
		String query = "select id from " + sAssetType + " where id=?";
		PreparedStmt ps = new PreparedStmt(query, java.util.Arrays.asList(new String[] { sAssetType }));
		ps.setElement(0, sAssetType, "id");

		StatementParam param = ps.newParam();
		param.setLong(0, aLong.longValue());
		IList results = ics.SQL(ps, param, true);
		if (null != results && results.hasData())
			ret = true;

		return ret;
	}
}

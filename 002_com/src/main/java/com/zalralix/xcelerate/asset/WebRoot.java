/*
 * Manages WebRoot assets on top of AMAsset. The static Create and Load factories look up the asset
 * type by name and return null when it is unknown. The id-based Load tries the asset cache first.
 * Only on a miss does it read from storage, run cache post-processing and attach tags from the
 * "fwtags" variable. The name-based Load reads through an FTValList of one field/value pair, plus
 * an optional site. Save rejects a name already used by another WebRoot, ignoring case, and both
 * Save overloads call ShareSubRoutine with "0" after the superclass save.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.Arrays;
import java.util.Collections;

/**
 * The WebRoot Asset Management class.
 */
public class WebRoot extends AMAsset {
	/**
	 * The AssetType string for this class.
	 */
	public static final String ASSETTYPE = "WebRoot";

	/**
	 * Constructor
	 * 
	 * @param ics
	 *            the passed in ICS object
	 * @param at
	 *            the passed in AssetType object
	 */
	protected WebRoot(ICS ics, AssetType at) {
		// Passes a null object id on to the three-argument constructor.
		this(ics, at, null);
	}

	/**
	 * Constructor
	 * 
	 * @param ics
	 *            the passed in ICS object
	 * @param at
	 *            the passed in AssetType property
	 * @param lObjectId
	 *            the passed in Object Id for this asset
	 */
	protected WebRoot(ICS ics, AssetType at, Long lObjectId) {
		super(ics, at, lObjectId);
	}

	/**
	 * Factory Creating Method - Creates an empty asset of the passed in type
	 * 
	 * @param ics
	 *            the passed in ICS object
	 * @param sAssetType
	 *            the string asset type name
	 * @return IAbstractBase - the newly created WebRoot object
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType) {
		// Forwards a null object id to the three-argument factory.
		return Create(ics, sAssetType, null);
	}

	/**
	 * Factory Creating Method - Creates an empty asset of the passed in type
	 * 
	 * @param ics
	 *            the passed in ICS object
	 * @param sAssetType
	 *            the string asset type name
	 * @param lObjectId
	 *            the Asset Id for the new asset
	 * @return IAbstractBase - the newly created WebRoot object
	 */
	public static IAbstractBase Create(ICS ics, String sAssetType, Long lObjectId) {
		// An unknown type name yields null rather than an exception, so callers must check the
		// result.
		AssetType at = LookupAssetType(ics, sAssetType);
		if (at == null)
			return null;
		return new WebRoot(ics, at, lObjectId);
	}

	// ///////////////////////////////////////////////////////
	//
	// Static Read Methods
	//
	// ///////////////////////////////////////////////////////

	/**
	 * Loads the asset into memory specified by the id and version.
	 * 
	 * @param ics
	 *            the ICS object for the currently executing user
	 * @param lObjectId
	 *            the asset id of the asset to load
	 * @param iObjectVersion
	 *            the asset version of the asset to load
	 * @param bLock
	 *            the boolean flag: true to lock, false to not lock.
	 * @param sAssetType
	 *            the string asset type name
	 * @return the in memory asset or null if not found
	 */
	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
		// Fills in the defaults used throughout this class: dependency type -1 and load option 2.
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
	}

	/**
	 * Loads the asset into memory specified by the id and version.
	 * 
	 * @param ics
	 *            the ICS object for the currently executing user
	 * @param lObjectId
	 *            the asset id of the asset to load
	 * @param iObjectVersion
	 *            the asset version of the asset to load
	 * @param bLock
	 *            the boolean flag: true to lock, false to not lock.
	 * @param sAssetType
	 *            the string asset type name
	 * @param iDepType
	 *            provides the type of dependent on this asset
	 * @param iLoadOption
	 *            provides the type of load
	 * @return the in memory asset or null if not found
	 */
	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType, int iLoadOption) {
		// The cache is keyed by type name and id; lObjectId must be non-null because longValue()
		// is called on it.
		IAsset at = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId.longValue()), iLoadOption, iObjectVersion);
		if (null == at) {
			// When the asset cache is available for this type, the ICS variable is set before the
			// read and is not reset afterwards.
			if(isAssetCacheAvailable(ics, sAssetType)){
				ics.SetVar( "forceUseRealFileName", "true" );
			}
			AssetType assetType = LookupAssetType(ics, sAssetType);
			if (assetType == null) {
				return null;
			}
			at = new WebRoot(ics, assetType);
			// iDepType must be non-null here because intValue() is called on it. Any non-zero Read
			// result counts as failure, and the method then returns null.
			if (at.Read(ics, lObjectId, iObjectVersion, bLock, iDepType.intValue(), iLoadOption) != 0) {
				at = null;
			} else {
				// Cache post-processing runs only when the loaded asset's id matches the requested
				// one.
				if (at.GetObjectId().equals(lObjectId)) {
					int depType = iDepType == null ? -1 : iDepType.intValue();
					Asset.handleCachePostRead(ics, at, iLoadOption, iObjectVersion, depType);
				}
				// "fwtags" is split on semicolons, so "a;b" becomes [a, b]. A missing or empty
				// variable gives an empty tag list.
				String tags = ics.GetVar("fwtags");
				if (tags != null && tags.length() > 0) {
					String[] tagArray = tags.split(";");
					((AMAsset) at).setTags(Arrays.asList(tagArray));
				} else {
					((AMAsset) at).setTags(Collections.EMPTY_LIST);
				}
			}
		}else{
			// On a cache hit no read happens, but the cached asset is still recorded as a
			// dependency of the given type.
			int depType = iDepType == null ? -1 : iDepType.intValue();
			at.trackCachedDependencies(ics, depType);
		}
		return at;
	}
	
	/**
	 * Loads the asset into memory specified by the name
	 * 
	 * @param ics
	 *            the ICS object for the currently executing user
	 * @param sField
	 *            the string field name
	 * @param sValue
	 *            the string field value
	 * @param sAssetType
	 *            the string asset type name
	 * @return the in memory asset or null if not found
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
		// Uses the same defaults as the id-based Load: dependency type -1, load option 2 and no
		// site.
		return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
	}

	/**
	 * Loads the asset into memory. Read options are by FTValList list. For
	 * example, if you're looking for the asset by name instead of id, call
	 * this method and it returns a asset.
	 * 
	 * @param ics
	 *            the ICS object for the currently executing user
	 * @param sField
	 *            the string field name
	 * @param sValue
	 *            the string field value
	 * @param sTypeName
	 *            the string asset type name
	 * @param iDepType
	 *            provides the type of dependent on this asset
	 * @param site
	 *            name of the site that this load process will take place in
	 * @return the in memory asset or null if not found
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sTypeName, Integer iDepType, String site) {
		return Load(ics, sField, sValue, sTypeName, iDepType, 2, site);
	}

	/**
	 * Loads the asset into memory. Read options are by FTValList list. For
	 * example, if you're looking for the asset by name instead of id, call
	 * this method and it returns a asset.
	 * 
	 * @param ics
	 *            the ICS object for the currently executing user
	 * @param sField
	 *            the string field name
	 * @param sValue
	 *            the string field value
	 * @param sTypeName
	 *            the string asset type name
	 * @param iDepType
	 *            provides the type of dependent on this asset
	 * @param iLoadOption
	 *            provides the type of load
	 * @param site
	 *            name of the site that this load process will take place in
	 * @return the in memory asset or null if not found
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sTypeName, Integer iDepType, int iLoadOption, String site) {
		AssetType at = LookupAssetType(ics, sTypeName);
		if (at == null) {
			return null;
		}

		// The read uses one criterion keyed by the caller's field name, plus "site" only when a
		// site is given. iDepType must be non-null.
		WebRoot cxt = new WebRoot(ics, at);
		FTValList list = new FTValList();
		if (site != null) {
			list.setValString("site", site);
		}

		list.setValString(sField, sValue);
		if (cxt.Read(ics, list, iDepType.intValue(), iLoadOption) != 0) {
			cxt = null;
		}

		return cxt;
	}

	/**
	 * Delegates to Asset with no WebRoot-specific behaviour.
	 */
	public static void getPubDepsAll(ICS ics, String type, IAsset[] items, AssetList pubDeps, String site) {
		Asset.getPubDepsAll(ics, type, items, pubDeps, site);
	}

	/**
	 * Delegates to Asset; ids is a list split by the given delimiter.
	 */
	public static void getPubDepsAll(ICS ics, String type, String ids, char delimiter, AssetList pubDeps, String site) {
		Asset.getPubDepsAll(ics, type, ids, delimiter, pubDeps, site);
	}

	/**
	 * Delegates to Asset.
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String sAssetType) {
		return Asset.createAssetTypeDescriptor(ics, sAssetType);
	}

	/**
	 * Starts from the generic AMAsset properties and overrides them. The type is marked core and
	 * not flex, with no preview, no template rendering, no subtypes and no editing of the asset
	 * type.
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
		IAssetTypeProperties atProps = AMAsset.getAssetTypeProperties(ics, sAssetType);
		atProps.setIsCoreAssetType(true);
		atProps.setIsFlexAsset(false);
		atProps.setCanPreview(false);
		atProps.setRenderUsingTemplate(false);
		atProps.setCanAddSubtypes(false);
		atProps.setCanEditAssetType(false);
		return atProps;
	}

	@Override
	public int Save(ICS ics, boolean shell) {
		
		// With no id, any row with the same name blocks the save. With an id, only a same-named
		// row with a different id blocks it, so re-saving an asset under its own name passes. The
		// name must be set, since equalsIgnoreCase is called on it.
		AssetId assetId = getId();
		String webRootName = (String) this.GetValList().get("name");
		final String listName = "WebRoot";
		// Refuse to save when another WebRoot already uses the same name
		IList searchResults = Asset.List(ics, new FTValList(), null, listName);
		if (searchResults != null && searchResults.hasData()) {
			int rows = searchResults.numRows();
			int i = 1;
			// IList rows are 1-based; moveTo(i++) positions on row i and advances the counter.
			while (i <= rows) {
				searchResults.moveTo(i++);
				try {
					if (assetId == null) {
						// The comparison ignores case, so a stored "main" blocks saving "Main".
						if (webRootName.equalsIgnoreCase(searchResults.getValue("name"))) {
							getLog().error("An asset of type Webroot already exists using the name " + webRootName.toLowerCase());
							// Returns the error code before super.Save, so nothing is stored and
							// ShareSubRoutine is not called.
							return -12075;
						}
					} else {
						if (webRootName.equalsIgnoreCase(searchResults.getValue("name"))
								&& assetId.getId() != Long.valueOf(searchResults.getValue("id")).longValue()) {
							getLog().error("An asset of type Webroot already exists using the name " + webRootName.toLowerCase());
							return -12075;
						}
					}

				} catch (NoSuchFieldException e) {
					// A row missing a column is printed and skipped; it does not block the save.
					e.printStackTrace();
				}
			}

		}
		// ShareSubRoutine runs whatever super.Save returned.
		int ret = super.Save(ics, shell);

		ShareSubRoutine(ics, "0");

		return ret;
	}

	@Override
	public int Save(ICS ics) {
		// This overload skips the duplicate-name check and only shares after saving.
		int ret = super.Save(ics);
		ShareSubRoutine(ics, "0");
		return ret;
	}

}

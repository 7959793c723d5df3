/*
 * Extends the asset-maker asset class and hands reading, saving, serialization, attribute
 * definitions and publish dependencies to an AMAssetDelegate chosen for each asset type. Each
 * instance resolves its delegate when it is constructed, from the type's "delegate" property, and
 * falls back to DefaultAMAssetDelegate. Asset state moves between the IAsset form and AssetData in
 * two directions. getAssetData converts this object for the delegate on save and for dependency
 * lookup, and _getIAsset copies the delegate's AssetData back in after a read. Static Create and
 * Load methods build instances, with Load checking the asset cache first, and the static
 * type-level helpers build a new delegate on every call.
 */
package oracle.ralbevex.api;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataReadStrategy;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetDataWriteStrategy;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.assetmaker.asset.AMAsset;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.DependentAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.publish.Render;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtensibleAMAssetManager extends AMAsset {

	private static final long serialVersionUID = 2362533829868053888L;

	/**
	 * Marked transient, so default Java serialization leaves it out; trackRenderDependencies is
	 * the only instance method that reads this field, and the other methods use their ics
	 * parameter.
	 */
	private final transient ICS ics;

	/**
	 * The delegate for this asset's type; every read, save, serialization and dependency call is
	 * forwarded to it.
	 */
	private AMAssetDelegate delegation = null;

	/**
	 * Exposed through the getter and setter below; the setter replaces the reference, so callers
	 * share the map they pass in.
	 */
	private Map<String,Object> extendedAttributes = new HashMap<String,Object>();

	/**
	 * Shared definition of the "loadoption" integer attribute, which getAssetData adds to each
	 * AssetData and _getIAsset reads back into the asset.
	 */
	private static final AttributeDef loadOptionDef = new AttributeDefImpl("loadoption",AttributeTypeEnum.INT);
	static {
		// a single value, as its data is read
		loadOptionDef.setProperties(new AttributeDefProperties());
	}
	
	public ExtensibleAMAssetManager(final ICS ics, final AssetType type) {
		super(ics, type);
		this.ics = ics;
		this.delegation = _getDelegation(ics, type);
	}

	/**
	 * Reads a class name from the type's "delegate" field and creates it with its no-argument
	 * constructor. If the field is empty, or the class cannot be found, instantiated or accessed,
	 * the default delegate is kept and the exception is only logged. Both paths reach init with
	 * the type's storage name, so every caller gets a delegate that has already been initialized.
	 */
	private static AMAssetDelegate _getDelegation(final ICS ics, final AssetType type){
		AMAssetDelegate ret = new DefaultAMAssetDelegate();
		if (Utilities.goodString(type.Get("delegate"))) {
			String delegationLogic = type.Get("delegate");
			try {
				final Class delegateClass = Class.forName(delegationLogic);
				ret = (AMAssetDelegate) delegateClass.newInstance();
				
			
			} catch (ClassNotFoundException e) {
				getLog().error(e);
			} catch (InstantiationException e) {
				getLog().error(e);
			} catch (IllegalAccessException e) {
				getLog().error(e);
			}
		}
		ret.init(ics,type.getStorageName());
		return ret;
	}

	public ExtensibleAMAssetManager(final ICS ics, final AssetType type, final Long id) {
		// Passes the existing id to the superclass; the delegate is resolved the same way as in
		// the other constructor.
		super(ics, type, id);
		this.ics = ics;
		this.delegation = _getDelegation(ics, type);
	}

	@Override
	public void writeBinaryObject(ObjectOutputStream x) throws IOException {
		// The superclass state is written first and the delegate appends after it; the read
		// methods below use the same order, because the stream is read sequentially.
		super.writeBinaryObject(x);
		delegation.writeBinaryObject(x, this);
	}

	@Override
	public void readBinaryObject(ObjectInputStream x) throws Exception {
		super.readBinaryObject(x);
		delegation.readBinaryObject(x, this);
	}

	@Override
	public void writeBinaryObject(ObjectOutputStream x, boolean fileNameOnly) throws IOException {
		super.writeBinaryObject(x, fileNameOnly);
		delegation.writeBinaryObject(x, this, fileNameOnly);
	}

	@Override
	public void readBinaryObject(ObjectInputStream x, boolean fileNameOnly) throws Exception {
		super.readBinaryObject(x, fileNameOnly);
		// Mirrors the write order: the superclass reads its part before the delegate reads the
		// rest.
		delegation.readBinaryObject(x, this, fileNameOnly);
	}

	/**
	 * Returns the AssetData object for the IAsset object specified
	 *
	 * @param ics COM.AldeNo.Interfaces.ICS
	 * @param asset com.zalralix.xcelerate.interfaces.IAsset
	 * @return com.ralbevex.assetapi.data.AssetData
	 */
	public AssetData getAssetData(ICS ics, IAsset asset) {
		// Converts the asset through the read strategy for its storage type, then adds the
		// delegate's load option as the "loadoption" attribute. If the asset has no object id, one
		// is generated and set first, so the AssetIdImpl below uses it; the fallback inside the
		// ternary runs only if the id still reads null. On AssetAccessException the error is
		// logged and null is returned.
		AssetData ret = null;
		try {
			// create an ObjectId
			if (null == asset.GetObjectId()) {
				asset.Set("id", ics.genID(true));
			}
			final AssetDataReadStrategy s = AssetDataStrategyFactory.getReadStrategy(ics, asset.getAssetType(ics).getStorageName(), false);
			ret = s.read(asset, new AssetIdImpl(asset.getAssetType(ics).getStorageName(), (null != asset.GetObjectId())?asset.GetObjectId().longValue():Long.parseLong(ics.genID(true))));
			// The load option comes from the delegate, not from this asset, so each delegate
			// decides what value is stored with the data.
			int loadOption = delegation.getLoadOption(ret);
			((MutableAssetData)ret).addAttributeData(
					new AttributeDataImpl(loadOptionDef, "loadoption", AttributeTypeEnum.INT, Integer.valueOf(loadOption))
					);
		}
		catch (final AssetAccessException e) {
			getLog().error(e);
		}
		return ret;
	}

	/**
	 * For each id, looks up the asset's row with Asset.List and records a render dependency from
	 * that row's "updateddate" and "status"; ids with no row are skipped without a log entry.
	 */
	public void trackRenderDependencies(List<AssetId> assetIds, int dependencyType){
		for(AssetId assetId:assetIds){
			final IList list = Asset.List(ics, assetId.getType(), assetId.getId(), -1);
			if(null != list && list.hasData()){
				// IList rows are numbered from 1, so this moves to the first row.
				list.moveTo(1);
				try {
					Render.TrackDependencies(ics, dependencyType, assetId.getType(), assetId.getId(), -1, list.getValue("updateddate"), list.getValue("status"));
				} catch (NoSuchFieldException e) {
					getLog().error(e);
				}
			}
		}
	}

	/**
	 * Returns an integer that indicates the success or failure of saving the asset to the CMS system
	 *
	 * @param ics COM.AldeNo.Interfaces.ICS
	 * @param saveAfterPublish boolean
	 * @return int
	 */
	@Override
	public int Save(ICS ics, boolean saveAfterPublish) {
		// Converts this asset to AssetData and hands it to the delegate. The method returns 0 on
		// success; on AssetAccessException it returns the exception message parsed as an int, so
		// delegates report failures as numeric messages.
		AssetData data = getAssetData(ics, this);
		int ret = 0;
		try {
			delegation.save(data, saveAfterPublish);
		} catch (AssetAccessException e) {
			ret = Integer.parseInt(e.getMessage());
		}
		return ret;
	}

	/**
	 * Populates the asset from the given AssetData.
	 *
	 * @param ics
	 * @param asset
	 * @param data
	 */
	public static void _getIAsset(ICS ics, IAsset asset, AssetData data) {
		try {
			// this pulls all the static data from AssetData
			final AssetDataWriteStrategy s = AssetDataStrategyFactory.getWriteStrategy(ics, data.getAssetId().getType(), false);
			//populateInstance makes this call to see if it's supposed to populate associations
			((AssetDataImpl)data).setAssociationsLoaded();
			s.populateInstance(asset, data);
			
			// populateInstance does not put things like createdby, createddate,
			// etc. into the object, so we set what's available manually
			asset.Set("id", Long.valueOf(data.getAssetId().getId()));
			// The six audit fields are copied only when "createddate" has data, and the other four
			// are then read without their own checks (fw_uid when the type has it), so AssetData that carries createddate is
			// expected to carry all of them. Dates are turned into JDBC-format strings before they
			// are set.
			if (null != data.getAttributeData("createddate") && null != data.getAttributeData("createddate").getData()) {
				asset.Set("createddate", Util.formatJdbcDate((java.util.Date)data.getAttributeData("createddate").getData()));
				asset.Set("createdby", (String)data.getAttributeData("createdby").getData());
				asset.Set("updateddate", Util.formatJdbcDate((java.util.Date)data.getAttributeData("updateddate").getData()));
				asset.Set("updatedby", (String)data.getAttributeData("updatedby").getData());
				asset.Set("status", (String)data.getAttributeData("status").getData());
				// a type whose table has no fw_uid column has no such attribute
				if (null != data.getAttributeData("fw_uid"))
					asset.Set("fw_uid", (String)data.getAttributeData("fw_uid").getData());
			}
			// load loadOption back from AssetData
			// into the Asset
			if(null != data.getAttributeData("loadoption") && null != data.getAttributeData("loadoption").getData()) {
				// Restores the value that getAssetData stored; the asset is cast to Asset, so this
				// path needs an Asset instance.
				int loadOption = ((Integer)data.getAttributeData("loadoption").getData()).intValue(); 
				Asset a = (Asset)asset;
				a.setLoadoption(loadOption);
			}
		} catch (AssetAccessException e) {
			getLog().error(e);
		}
	}

	@Override
	public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption) {
		// The id is set on this object before the delegate reads. The result is 0, or the numeric
		// message of the AssetAccessException, and the data read is then copied into this object
		// through _getIAsset.
		int ret = 0;
		Set("id", Long.toString(lObjectId.longValue()));
		AssetData data = null;
		try {
			data = delegation.read(new AssetIdImpl(GetObjectType(), lObjectId.longValue()), iObjectVersion, bLock, deptype, loadoption);
		} catch (AssetAccessException e) {
			ret = Integer.parseInt(e.getMessage());
		}
		// a failed read has no data to copy
		if (null != data)
			_getIAsset(ics, this, data);
		return ret;
	} // Read

	@Override
	public void getPubDependencies(ICS ics, AssetList list) {
		super.getPubDependencies(ics, list);
		// The superclass adds its dependencies first, then the delegate's extra dependencies go
		// into the same list; getAssetData may assign an id if this asset has none yet.
		Collection<DependentAsset> dependentAssets = delegation.getPubDependencies(getAssetData(ics, this));
		for(DependentAsset dependentAsset : dependentAssets){
			list.add(dependentAsset);
		}
	}

	@Override
	public List<AttributeDef> getAttributeDefs(final ICS ics) {
		// Attribute definitions come only from the delegate, looked up by this type's storage
		// name.
		return delegation.getAttributeDefs(this.getAssetType(ics).getStorageName());
	}


	/**
	 * Creates an object of this asset maker type.
	 *
	 * @param ics        The ICS context for creating the object.
	 * @param typeName   Name of the asset maker type for this object.
	 * @return Created object, or null if error
	 */
	public static IAbstractBase Create(ICS ics, String typeName) {
		// Same as the three-argument Create with a null id.
		return Create(ics, typeName, null);
	} // Create


	/**
	 * Creates an object of this asset maker type.
	 *
	 * @param ics        The ICS context for creating the object.
	 * @param typeName   Name of the asset maker type for this object.
	 * @param assetId    the id for the asset
	 * @return Created object, or null if error
	 *
	 */
	public static IAbstractBase Create(ICS ics, String typeName, Long assetId) {
		Asset result = null;
		AssetType at;

		// Returns null when the type name does not resolve; otherwise the new instance is created
		// with the given id.
		if ((at = AMAsset.LookupAssetType(ics, typeName)) != null) {
			result = new ExtensibleAMAssetManager(ics, at, assetId);
		}
		return result;
	}

	/**
	 * Loads an asset maker object, specifying the object's type and id.
	 *
	 * @param ics             The ICS context for creating the object.
	 * @param lObjectId       ObjectId of the object to be loaded.
	 * @param iObjectVersion  Version of the object to be loaded, or null for latest version.
	 * @param bLock           True to lock the object while it is loaded.
	 * @param sAssetType      Type of the object to be loaded.
	 * @return Loaded object, or null if error
	 */
	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
		// Delegates with dependency type -1 and load option 2.
		return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, new Integer(-1), 2);
	} // Load

	/**
	 * Loads an asset maker object from the cache, or reads it if not cached.
	 *
	 * @param ics
	 * @param lObjectId
	 * @param iObjectVersion
	 * @param bLock
	 * @param sAssetType
	 * @param iDepType
	 * @param loadoption
	 * @return Loaded object, or null if error
	 */
	public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType, Integer iDepType, int loadoption) {
		// A cache hit only records cached dependencies and returns the cached object. On a miss,
		// the type is looked up, a new manager reads the asset, and any nonzero Read result gives
		// null. After a successful read, the cache post-read hook runs only if the id read back
		// equals the requested one, and tags are then attached.
		IAsset result = getFromCache( ics, new AssetIdImpl(sAssetType, lObjectId.longValue()), loadoption, iObjectVersion);
		if (null == result) {
			if(isAssetCacheAvailable(ics, sAssetType)) {
				// Set on the shared ICS variables before the read, and only when the type's asset
				// cache is available; this method never clears it.
				ics.SetVar("forceUseRealFileName", "true");
			}
			final AssetType at = AMAsset.LookupAssetType(ics, sAssetType);
			if (at == null) {
				return null;
			}
			else {
				result = new ExtensibleAMAssetManager(ics, at);
			}
			// A null iDepType is passed as -1, here and in the cache branches.
			if (result.Read(ics, lObjectId, iObjectVersion, bLock, iDepType == null ? -1 : iDepType.intValue(), loadoption) != 0) {
				result = null;
			}
			else {
				if (result.GetObjectId().equals(lObjectId)) {
					int depType = iDepType == null ? -1 : iDepType.intValue();
					Asset.handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
				}
				final String tags = ics.GetVar("fwtags");

				if (tags != null && tags.length() > 0) {
					// "fwtags" is split on semicolons, so "news;sports" gives the tags [news,
					// sports]; an unset or empty variable gives an empty tag list.
					final String[] tagArray = tags.split(";");
					((AMAsset)result).setTags(Arrays.asList(tagArray));
				} else {
					((AMAsset)result).setTags(Collections.EMPTY_LIST);
				}
			}
		}
		else {
			int depType = (iDepType == null) ? -1 : iDepType.intValue();
			result.trackCachedDependencies(ics, depType);
		}
		return (IAbstractBase)result;
	} // Load

	/**
	 * Loads an asset maker object by a field value.
	 *
	 * @param ics
	 * @param sField
	 * @param sValue
	 * @param sAssetType
	 * @return Loaded object, or null if error
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
		// Delegates with dependency type -1, load option 2 and no site restriction.
		return Load(ics, sField, sValue, sAssetType, new Integer(-1), 2, null);
	} // Load

	/**
	 * Loads an asset maker object by a field value, optionally limited to a site.
	 *
	 * @param ics
	 * @param sField
	 * @param sValue
	 * @param sAssetType
	 * @param iDepType
	 * @param site
	 * @return Loaded object, or null if error
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
		return Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
	}


	/**
	 * Loads an asset maker object by a field value, optionally limited to a site.
	 *
	 * @param ics
	 * @param sField
	 * @param sValue
	 * @param sAssetType
	 * @param iDepType
	 * @param loadoption
	 * @param site
	 * @return Loaded object, or null if error
	 */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, int loadoption, String site) {
		// Builds a value list with the optional "site" and the single field=value pair, and reads
		// through the superclass's list-based Read. iDepType is unboxed here, so it must not be
		// null.
		final AssetType at = AMAsset.LookupAssetType(ics, sAssetType);
		if (at == null) {
			return null;
		}
		ExtensibleAMAssetManager result = new ExtensibleAMAssetManager(ics, at);
		FTValList list = new FTValList();
		if(site != null){
			list.setValString("site", site);				
		}
		list.setValString(sField, sValue);
		// Any nonzero Read result is reported to the caller as null.
		if (result.Read(ics, list, iDepType.intValue(), loadoption) != 0) {
			result = null;
		}
		return result;
	} // Load


	/**
	 * Passes the publishing dependency lookup for the given assets to the type's delegate.
	 * @param assetType
	 * @param assets
	 * @param list
	 * @param listname
	 */
	public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
		// Type-level helper with no instance: it loads the AssetType and builds a new delegate on
		// every call, then passes the arguments through unchanged.
		AMAssetDelegate amAssetDelegate = _getDelegation(ics, AssetType.Load(ics, assetType));
		amAssetDelegate.getPubDepsAll(assetType, assets, list, listname);
	}

	/**
	 * Passes the publishing dependency lookup for the delimited ids to the type's delegate.
	 * @param assetType
	 * @param ids
	 * @param delim
	 * @param list
	 * @param listname
	 */
	public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
		// Same as the array variant, with the ids given as one string split by delim.
		AMAssetDelegate amAssetDelegate = _getDelegation(ics, AssetType.Load(ics, assetType));
		amAssetDelegate.getPubDepsAll(assetType, ids, delim, list, listname);
	}

	/**
	 * creates a new asset type descriptor
	 * @param ics
	 * @param typeName
	 * @return the descriptor from Asset.createAssetTypeDescriptor
	 */
	public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
		// Forwards to Asset without involving a delegate.
		return Asset.createAssetTypeDescriptor(ics, typeName);
	}


	/**
	 * Returns the asset type properties supplied by the type's delegate
	 */
	public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
		// Builds a new delegate for the type on each call, so the properties are not cached here.
		AMAssetDelegate amAssetDelegate = _getDelegation(ics, AssetType.Load(ics, sAssetType));
		IAssetTypeProperties props = amAssetDelegate.getAssetTypeProperties(sAssetType);
		return props;
	}


	/**
	 * returns the extended attribute map
	 * @return the extended attribute map
	 */
	public Map<String, Object> getExtendedAttributes() {
		return this.extendedAttributes;
	}

	/**
	 * sets the extended attribute map
	 */
	public void setExtendedAttributes(Map<String, Object> extendedAttributes) {
		this.extendedAttributes = extendedAttributes;
	}
	
	/**
	 * The base class is notified first, then the delegate for mainAssetType, not assetType, gets
	 * the same arguments.
	 */
	public static void notifyOfGetReferring(ICS ics, String assetType, Long id, String mainAssetType, FTValList referringAssets) {
		AMAsset.notifyOfGetReferring(ics, assetType, id, mainAssetType, referringAssets);
		AMAssetDelegate amAssetDelegate = _getDelegation(ics, AssetType.Load(ics, mainAssetType));
		amAssetDelegate.notifyOfGetReferring(assetType, id, mainAssetType, referringAssets);
	}
}
